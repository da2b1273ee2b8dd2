/*
 * Base for whatever reacts to billing responses: subclasses implement the seven abstract
 * callbacks, and each post method queues one of them as a Runnable on the given handler and
 * returns at once, so callbacks run later, in posting order, never inside the post call.
 * startBuyPageActivity launches the store's buy page through the activity given at construction.
 */
package com.valvorix.webbasedapp.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.valvorix.webbasedapp.data.DeliveryResult;
import com.valvorix.webbasedapp.data.PurchaseData;
import com.valvorix.webbasedapp.data.VerificationResult;
import com.valvorix.webbasedapp.utils.Log;

/**
 * Receives ResponseHandler's responses; each post method hands its response to the matching
 * callback on the handler's thread.
 */
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";
	/**
	 * The activity is used only to start the buy page; the handler decides which thread every
	 * callback runs on.
	 */
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String receiptType);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			BillingConsts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			BillingConsts.ResponseCode responseCode);

	public abstract void onResponseCodeReceived(BillingConsts.ResponseCode responseCode);

	public abstract void onPurchaseStateChange(PurchaseData order);

	public abstract void onVerifyResponse(PurchaseData order, VerificationResult result);

	public abstract void onDeliveryResponse(PurchaseData order, DeliveryResult result);

	/**
	 * Starts the store's buy page from the observer's activity.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// Uses startIntentSender rather than the ForResult form, so no activity result comes
			// back for this launch; a send failure is only logged, and this Log writes only while
			// its DEBUG flag is on.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "error starting activity " + e);
		}
	}

	/**
	 * Arguments are captured as finals so the queued Runnable sees the values as they were when
	 * posted.
	 */
	void postBillingSupported(final boolean supported, final String receiptType) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported, receiptType);
			}
		});
	}

	void postPurchaseRequestResponse(final BillingService.RequestPurchase request,
			final BillingConsts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request,
			final BillingConsts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}

	void postResponseCodeReceive(final BillingConsts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onResponseCodeReceived(responseCode);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseData order) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(order);
			}
		});
	}

	void postVerifyResponse(final PurchaseData order, final VerificationResult result) {
		mHandler.post(new Runnable() {
			public void run() {
				onVerifyResponse(order, result);
			}
		});
	}

	void postDeliveryResponse(final PurchaseData order, final DeliveryResult result) {
		mHandler.post(new Runnable() {
			public void run() {
				onDeliveryResponse(order, result);
			}
		});
	}
}
