/*
 * Process-wide singleton around the default shared preferences, storing a single Facebook id
 * string; initialize must be called with a context before getFbId or updateFbId, since both use
 * fields set only there.
 */
package ait.com.suggest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DatabasePreferences {
	private static DatabasePreferences instance;
	/**
	 * Save Shared Preferences's information
	 */
	public SharedPreferences sharedPref;
	public SharedPreferences.Editor editor;
	String loginFb = "facebookId";

	public static DatabasePreferences getInstance() {
		if (instance == null) {
			instance = new DatabasePreferences();
		}
		return instance;
	}

	public void initialize(Context context) {
		// load Shared Preferences.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPref.edit();
		editor.commit();
	}

	public String getFbId() {
		// Returns the empty string when no id has been stored yet.
		return sharedPref.getString(loginFb, "");
	}

	public void updateFbId(String Id) {
		editor.putString(loginFb, Id);
		// commit writes synchronously, so the id is on disk when this returns.
		editor.commit();
	}

}
