/*
 * Maps each screen name to the ad type configured for it. The values come from a JSON object whose
 * keys are screen names and whose values are objects holding a "type" string. Callers run partInfo
 * first, then look a screen up with getTypeAds.
 */
package ait.game.model;

import java.util.HashMap;

import org.json.JSONObject;

import steam.phatau.Utilities;

public class AdsTypeInfo {
	public static final String TYPE_ADMOB = "ADMOB";
	public static final String TYPE_AIT = "AIT";
	public static String PAUSE = "PAUSE";
	public static String MAIN = "MAIN";
	public static String DEFAULT = "DEFAULT";
	public static String SETTING = "SETTING";
	public static String SELECT_CHARACTER = "SELECT_CHARACTER";
	boolean isAdsTurnOn;
	private String TAG = this.getClass().toString();
	private HashMap<String, String> sTypeAds = new HashMap<String, String>();

	public AdsTypeInfo() {

	}

	/**
	 * Reads PAUSE, MAIN, DEFAULT and SETTING in that order. A missing screen or a missing "type"
	 * throws, and the catch ends parsing. Screens read before the failure keep their entries and
	 * later ones stay unset. For example, if MAIN is absent, only PAUSE is stored.
	 */
	public void partInfo(JSONObject info) {
		Utilities.log("parse Ad iNfo " + info);
		JSONObject child;
		String keyType = "type";
		try {
			child = info.getJSONObject(PAUSE);
			String type = child.getString(keyType);
			sTypeAds.put(PAUSE, type);

			type = info.getJSONObject(MAIN).getString(keyType);
			sTypeAds.put(MAIN, type);

			type = info.getJSONObject(DEFAULT).getString(keyType);
			sTypeAds.put(DEFAULT, type);

			type = info.getJSONObject(SETTING).getString(keyType);
			sTypeAds.put(SETTING, type);

			// the character selection screen shares the setting screen's ad type
			sTypeAds.put(SELECT_CHARACTER, type);
		} catch (Exception e) {
			Utilities.log("error at " + TAG);
		}
	}

	/**
	 * Returns null for a screen that was never parsed, including any name other than the five
	 * screen constants.
	 */
	public String getTypeAds(String nameScreen) {
		return sTypeAds.get(nameScreen);
	}
}
