/*
 * Stand-in for Amazon's in-app purchasing SDK and its appstore (Amazon appstore billing, not
 * rebuilt here). It answers unpaid: a purchase fails and no receipts exist, unless a run's own
 * call has granted the SKU. Answers reach the registered observer on the main thread. The store
 * sells what a run's own call adds, to the user a run's own call signs in.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static BasePurchasingObserver observer;
	private static String userId;
	private static int requests = 0;
	private static final Map<String, Item> catalog = new HashMap<String, Item>();
	private static final Set<String> granted = new HashSet<String>();
	private static final Map<String, List<Receipt>> receipts = new HashMap<String, List<Receipt>>();
	private static final Map<String, Set<String>> revoked = new HashMap<String, Set<String>>();

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		handler.post(new Runnable() {
			public void run() {
				// Always passes true for sandbox mode, whereas Amazon's SDK reports whether it
				// really runs in sandbox mode.
				purchasingObserver.onSdkAvailable(true);
			}
		});
	}

	public static synchronized String initiateGetUserIdRequest() {
		// Answers whatever setUserId stored, null if it was never called, instead of the signed-in
		// Amazon account.
		final GetUserIdResponse response = new GetUserIdResponse(userId);
		handler.post(new Runnable() {
			public void run() {
				observer.onGetUserIdResponse(response);
			}
		});
		return nextRequestId();
	}

	public static synchronized String initiateItemDataRequest(Set<String> skus) {
		Map<String, Item> items = new HashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus) {
			if (catalog.containsKey(sku)) {
				items.put(sku, catalog.get(sku));
			} else {
				unavailable.add(sku);
			}
		}
		final ItemDataResponse response = new ItemDataResponse(unavailable.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
				items, unavailable);
		handler.post(new Runnable() {
			public void run() {
				observer.onItemDataResponse(response);
			}
		});
		return nextRequestId();
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		String requestId = nextRequestId();
		Item item = catalog.get(sku);
		Receipt receipt = null;
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		if (item == null) {
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		} else if (item.getItemType() == Item.ItemType.ENTITLED && owns(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		} else if (granted.remove(sku)) {
			status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
			receipt = new Receipt(sku, item.getItemType(),
					item.getItemType() == Item.ItemType.SUBSCRIPTION ? new SubscriptionPeriod() : null);
			receiptsOf(userId).add(receipt);
			revokedOf(userId).remove(sku);
		}
		final PurchaseResponse response = new PurchaseResponse(requestId, userId, status, receipt);
		handler.post(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	/**
	 * Answers the receipts after the offset (a null offset is the beginning) and the refunded
	 * SKUs.
	 */
	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		List<Receipt> mine = receiptsOf(userId);
		int from = Math.min(offset == null ? 0 : offset.position, mine.size());
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(userId,
				PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
				new LinkedHashSet<Receipt>(mine.subList(from, mine.size())),
				new HashSet<String>(revokedOf(userId)), new Offset(mine.size()));
		handler.post(new Runnable() {
			public void run() {
				observer.onPurchaseUpdatesResponse(response);
			}
		});
		return nextRequestId();
	}

	/* ----- a run's own calls: the store's customer, catalog and payments ----- */

	public static synchronized void setUserId(String id) {
		userId = id;
	}

	public static synchronized void addItem(String sku, Item.ItemType itemType) {
		catalog.put(sku, new Item(itemType));
	}

	public static synchronized void grant(String sku) {
		granted.add(sku);
	}

	public static synchronized void refund(String sku) {
		revokedOf(userId).add(sku);
	}

	private static boolean owns(String sku) {
		for (Receipt receipt : receiptsOf(userId)) {
			if (receipt.getSku().equals(sku) && !revokedOf(userId).contains(sku)) {
				return true;
			}
		}
		return false;
	}

	private static Set<String> revokedOf(String user) {
		if (!revoked.containsKey(user)) {
			revoked.put(user, new HashSet<String>());
		}
		return revoked.get(user);
	}

	private static List<Receipt> receiptsOf(String user) {
		if (!receipts.containsKey(user)) {
			receipts.put(user, new ArrayList<Receipt>());
		}
		return receipts.get(user);
	}

	private static String nextRequestId() {
		return "request" + (++requests);
	}
}
