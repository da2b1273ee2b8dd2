/*
 * Parses a product-details JSON string and keeps only its productId, which optString makes empty
 * when the key is missing; malformed JSON throws JSONException.
 */
package com.valvorix.giablib;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private String mSku;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mSku = new JSONObject(jsonSkuDetails).optString("productId");
	}

	public String getSku() {
		return mSku;
	}
}
