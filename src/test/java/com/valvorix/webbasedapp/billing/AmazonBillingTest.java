/*
 * Runs AmazonBillingObserver's callbacks against PurchasingManager's in-process store and checks
 * what reaches a subclass. Observer records each callback as a text event. start registers a new
 * observer and asks for the user, as an app does on launch, and await polls for an event. Update
 * offsets are kept per user in shared preferences named after the user, under key offset, which
 * awaitOffset reads; a later observer resumes from there.
 */
package com.valvorix.webbasedapp.billing;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import steam.phatau.Host;

@RunWith(RobolectricTestRunner.class)
public class AmazonBillingTest {
	/** A caller's own observer, as an app writes it: it keeps no offsets of its own. */
	static class Observer extends AmazonBillingObserver {
		/**
		 * A synchronized list, since callbacks add to it while waitFor's predicates read it.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());

		Observer(Context context) {
			super(context, new Handler(Looper.getMainLooper()));
		}

		/**
		 * Keeps no offsets: the offsets checked below are the ones in shared preferences.
		 */
		protected boolean storeOffsetOfCurrentUserId(String currentUserId, Offset offset) {
			return false;
		}

		protected Offset getOffsetFromUserId(String currentUserId) {
			return null;
		}

		protected void onUserIdChanged(String oldUserId, String newUserId) {
			events.add("user " + oldUserId + ">" + newUserId);
		}

		protected void onPurchaseRequestError(PurchaseResponse.PurchaseRequestStatus status) {
			events.add("error " + status);
		}

		protected void handleAlreadyPurchasedEntileItem(String requestId) {
			events.add("entitled " + requestId);
		}

		protected void handleSuccessfullyPurchasedItem(String sku, Item.ItemType itemType,
				SubscriptionPeriod period) {
			// A non-null period marks a subscription purchase.
			events.add("bought " + sku + (period == null ? "" : " period"));
		}

		protected void handleRefundedItem(String sku) {
			events.add("refunded " + sku);
		}

		protected void onPurchaseableItemsReturned(ArrayList<Item> items, ArrayList<String> unavailable) {
			events.add("items " + items.size() + " unavailable " + unavailable);
		}
	}

	@Test
	public void purchasesUpdatesAndItemsReachTheSubclass() throws Exception {
		// One item of each type; coins is never granted, and its purchase request ends in FAILED.
		PurchasingManager.addItem("sword", Item.ItemType.ENTITLED);
		PurchasingManager.addItem("coins", Item.ItemType.CONSUMABLE);
		PurchasingManager.addItem("club", Item.ItemType.SUBSCRIPTION);
		PurchasingManager.setUserId("ann");
		Observer first = start("user null>ann");
		// The first update query leaves ann's offset at 0.
		awaitOffset("ann", "0");

		PurchasingManager.initiatePurchaseRequest("coins");
		await(first, "error FAILED");
		PurchasingManager.grant("sword");
		PurchasingManager.grant("club");
		PurchasingManager.initiatePurchaseRequest("sword");
		await(first, "bought sword");
		PurchasingManager.initiatePurchaseRequest("club");
		await(first, "bought club period");
		// Buying an entitlement that is already owned reports the request ID this call returns.
		String again = PurchasingManager.initiatePurchaseRequest("sword");
		await(first, "entitled " + again);

		// the app starts again: updates come from ann's stored offset
		Observer second = start("bought club period");
		assertTrue(second.events.contains("bought sword"));
		awaitOffset("ann", "2");
		// After the refund, a new observer sees the refund but not the sword purchase, and the
		// offset stays at 2.
		PurchasingManager.refund("sword");
		Observer third = start("refunded sword");
		awaitOffset("ann", "2");
		assertFalse(third.events.contains("bought sword"));

		// Switching user reports the change from ann to bob and starts bob at offset 0.
		PurchasingManager.setUserId("bob");
		PurchasingManager.initiateGetUserIdRequest();
		await(third, "user ann>bob");
		awaitOffset("bob", "0");

		// Of sword and axe only sword exists, so one item comes back and axe is listed as
		// unavailable.
		PurchasingManager.initiateItemDataRequest(new HashSet<String>(Arrays.asList("sword", "axe")));
		await(third, "items 1 unavailable [axe]");
	}

	/** Registers a new observer, as the app does when it starts, and asks for the user. */
	private static Observer start(String event) throws Exception {
		Observer observer = new Observer(RuntimeEnvironment.getApplication());
		PurchasingManager.registerObserver(observer);
		PurchasingManager.initiateGetUserIdRequest();
		// Returns once the observer has seen the given event.
		await(observer, event);
		return observer;
	}

	private static void awaitOffset(final String user, final String offset) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offset.equals(RuntimeEnvironment.getApplication().getSharedPreferences(user, 0)
						.getString("offset", null));
			}
		});
	}

	private static void await(final Observer observer, final String event) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return observer.events.contains(event);
			}
		});
	}
}
