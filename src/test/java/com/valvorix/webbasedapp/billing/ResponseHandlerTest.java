/*
 * Tests how ResponseHandler hands billing responses to a registered PurchaseObserver. No callback
 * runs while the responses are being sent. Each callback arrives, in call order, only once the
 * main looper is idled. The buy page's PendingIntent is started through the observer's activity,
 * and an unregistered observer gets nothing more.
 */
package com.valvorix.webbasedapp.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valvorix.webbasedapp.data.DeliveryResult;
import com.valvorix.webbasedapp.data.PurchaseData;
import com.valvorix.webbasedapp.data.VerificationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import steam.phatau.Host;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {
	/**
	 * Records each callback as a string holding its arguments, so one equality check on events
	 * proves which callbacks ran, with what values and in what order.
	 */
	static class Observer extends PurchaseObserver {
		final List<String> events = new ArrayList<String>();

		Observer(Activity activity) {
			// The test expects every callback to be delivered through this main-looper Handler,
			// which is why Host.idle must run before any event appears.
			super(activity, new Handler(Looper.getMainLooper()));
		}

		public void onBillingSupported(boolean supported, String receiptType) {
			events.add("supported " + supported + " " + receiptType);
		}

		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				BillingConsts.ResponseCode responseCode) {
			events.add("purchase " + request.mProductId + " " + responseCode);
		}

		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				BillingConsts.ResponseCode responseCode) {
			events.add("restore " + responseCode);
		}

		public void onResponseCodeReceived(BillingConsts.ResponseCode responseCode) {
			events.add("code " + responseCode);
		}

		public void onPurchaseStateChange(PurchaseData order) {
			events.add("state " + order.itemId + " " + order.purchaseState);
		}

		public void onVerifyResponse(PurchaseData order, VerificationResult result) {
			events.add("verified " + order.itemId + " " + result.status);
		}

		public void onDeliveryResponse(PurchaseData order, DeliveryResult result) {
			events.add("delivered " + order.itemId + " " + result.message);
		}
	}

	@Test
	public void registeredObserverGetsEachResponseOnItsHandler() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Observer observer = new Observer(activity);
		ResponseHandler.register(observer);
		// Of this order, only the item id gem and the PURCHASED state appear in the expected event
		// strings.
		PurchaseData order = new PurchaseData("gem", "inapp", "", 1, 2, "o1", "n1", 3,
				BillingConsts.PurchaseState.PURCHASED, "t1", "steam.phatau");
		ResponseHandler.checkBillingSupportedResponse(true, "inapp");
		ResponseHandler.responseCodeReceived(activity, new BillingService.RequestPurchase("gem"),
				BillingConsts.ResponseCode.RESULT_OK);
		ResponseHandler.responseCodeReceived(activity, new BillingService.RestoreTransactions(),
				BillingConsts.ResponseCode.RESULT_ERROR);
		ResponseHandler.responseCodeReceived(activity, BillingConsts.ResponseCode.RESULT_USER_CANCELED);
		ResponseHandler.purchaseStateChanged(order);
		ResponseHandler.verificationReturned(order, new VerificationResult(true, "ok", order));
		ResponseHandler.purchaseDelivered(order, new DeliveryResult(false, "later", order));
		// Nothing may be recorded yet: every ResponseHandler call above must defer its callback
		// rather than call the observer on the calling thread.
		assertTrue(observer.events.isEmpty());
		Host.idle();
		assertEquals(Arrays.asList("supported true inapp", "purchase gem RESULT_OK",
				"restore RESULT_ERROR", "code RESULT_USER_CANCELED", "state gem PURCHASED",
				"verified gem true", "delivered gem later"), observer.events);

		// buyPageIntentResponse is expected to start this PendingIntent from the observer's
		// activity. Robolectric records that as an intent-sender request, and sending it starts an
		// activity whose action must be buy.
		PendingIntent buyPage = PendingIntent.getActivity(activity, 0, new Intent("buy"), 0);
		ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
		shadowOf(activity).getLastIntentSenderRequest().send();
		assertEquals("buy", shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

		// After unregistering, two more responses plus an idle must leave the count at the earlier
		// seven, including callbacks posted after the unregister.
		ResponseHandler.unregister(observer);
		ResponseHandler.checkBillingSupportedResponse(false, "inapp");
		ResponseHandler.purchaseStateChanged(order);
		Host.idle();
		assertEquals(7, observer.events.size());
	}
}
