/*
 * Stand-in for the Facebook SDK's Graph object (Graph service, not rebuilt here).
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	public JSONObject getInnerJSONObject();
}
