package com.valvorix.giablib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it (its purchase JSON and signature), or one made up locally
 * for a purchase the store did not return.
 */
public class Purchase {
	String mItemType;
	String mSku;
	String mPackageName;
	String mToken;
	String mOriginalJson;
	String mSignature;
	boolean mIsConsumable;
	/**
	 * Set and cleared by Inventory; see isDelivered.
	 */
	boolean mMarkDeliveredLocally;

	/**
	 * Leaves every field null or false; code in this package fills the fields directly.
	 */
	public Purchase() {
	}

	public Purchase(String itemType, String jsonPurchaseInfo, String signature)
			throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		// Malformed JSON throws JSONException. Missing keys give "" through optString, never null.
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.optString("productId");
		mPackageName = o.optString("packageName");
		// Uses "token" if present, falling back to "purchaseToken", and "" when both are absent,
		// which consume rejects.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getToken() {
		return mToken;
	}

	public boolean isConsumable() {
		return mIsConsumable;
	}

	public boolean isDelivered() {
		return mMarkDeliveredLocally;
	}

	/**
	 * The millisecond timestamp keeps tokens for the same sku apart when calls fall in different
	 * milliseconds.
	 */
	void makeToken() {
		mToken = "local:" + mPackageName + ":" + mSku + ":" + System.currentTimeMillis();
	}
}
