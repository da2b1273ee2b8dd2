/*
 * Stand-in for the Google Play store's billing service, which is not rebuilt here. It answers
 * unpaid: billing is supported, nothing is owned and a buy request is refused, unless a test's own
 * call to setPaying(true) makes it pay. Then the buy intent carries the result data that the
 * store's screen returns, and the item is owned until it is consumed. A run registers it for the
 * bind intent with the shadow application, as a device's store would answer.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private boolean mPaying = false;
	private int mOrders = 0;
	/** purchase token to purchase data, for each owned item */
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();

	public PlayStore(Context context) {
		mContext = context;
	}

	public void setPaying(boolean paying) {
		mPaying = paying;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
			String type, String developerPayload) {
		Bundle answer = new Bundle();
		if (!mPaying) {
			answer.putInt("RESPONSE_CODE", RESULT_ERROR);
			return answer;
		}
		for (JSONObject owned : mOwned.values()) {
			if (owned.optString("productId").equals(sku)) {
				answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return answer;
			}
		}
		mOrders++;
		String token = packageName + "." + sku + "." + mOrders;
		JSONObject data;
		try {
			data = new JSONObject().put("orderId", "order." + mOrders)
					.put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		// Owned as soon as the buy intent is made, not when the flow completes as in Google Play.
		mOwned.put(token, data);
		Intent result = new Intent();
		result.putExtra("RESPONSE_CODE", RESULT_OK);
		result.putExtra("INAPP_PURCHASE_DATA", data.toString());
		// Empty signature, where Google Play signs the purchase data.
		result.putExtra("INAPP_DATA_SIGNATURE", "");
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, mOrders, result, 0));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle answer = new Bundle();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		// The type is ignored, so a subs query also lists in-app items.
		for (JSONObject purchase : mOwned.values()) {
			data.add(purchase.toString());
			signatures.add("");
		}
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
