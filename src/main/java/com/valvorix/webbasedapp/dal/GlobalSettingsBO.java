package com.valvorix.webbasedapp.dal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valvorix.webbasedapp.data.LanguageData;
import com.valvorix.webbasedapp.utils.Log;

import java.util.Locale;

/**
 * BO class for Setting screen
 */
class GlobalSettingsBO extends BaseBO implements IGlobalSettingsBO
{
	/**
	 * Preference keys, which must stay stable so saved values keep being read.
	 */
	public static final String KEY_LANGUAGE = "lang";
	public static final String KEY_DEBUG = "enable_debug";
	public static final String KEY_PUSH = "enable_push";
	public static final String KEY_PUSH_SENDER_ID = "push_sender_id";

	GlobalSettingsBO()
	{
		
	}
	
	
	/* ----- IGlobalSettingsBO interface methods ----- */
	/**
	 * Gets currently selected language's id
	 */
	@Override
	public String getSelectedLanguageId()
	{
		// Falls back to "en-us" when nothing has been saved.
		String ret = getSharedPreferences().getString(KEY_LANGUAGE, "en-us");
		return ret;
	}

	@Override
	public LanguageData getSelectedLanguage() 
	{
		// Returns null when the saved id is not in the supported list.
		LanguageData ret = null;
		String id = getSharedPreferences().getString(KEY_LANGUAGE, "en-us");
		for(LanguageData l : getSupportedLanguages()) {
			if(l.getId().equals(id)) {
				ret = l;
				break;
			}
		}
		return ret;
	}
	
	
	/**
	 * sets currently selected language id.
	 * @param langId the id of the language you want to set.
	 */
	@Override
	public void setLanguageId(String langId)
	{
		// set the locale to the new value
		Resources res = mContext.getApplicationContext().getResources();
		Configuration config = res.getConfiguration();
		// The locale is applied even when the id is unchanged, so the resources always match the
		// id. An id such as "en-us" is a language code and a region.
		String[] codes = langId.split("-");
		config.locale = new Locale(codes[0], codes.length > 1 ? codes[1] : "");
		res.updateConfiguration(config, res.getDisplayMetrics());
		
		// update if there are changes
		boolean isChanged = !langId.equals(getSelectedLanguageId());
		// The restart below happens only when the stored id actually changes.
		if(isChanged) {
			// set and save preferences
			SharedPreferences.Editor p = getSharedPreferencesEditor();
			p.putString(KEY_LANGUAGE, langId);
			// commit writes synchronously, so the new id is saved before the activity restarts.
			p.commit();
			
			// re-start current activity so that the app will be re-drawn with new locale
			try {
				// current app must implement IBaseActivity
				IBaseActivity act = (IBaseActivity)mContext;
				// This only works when the BO context is the activity itself, not the application
				// context.
				act.finish();
				
				// re-create an activity for current class
				Intent it = new Intent();
				// The same activity class is restarted so that it redraws with the new locale.
				it.setClassName(mContext.getPackageName(), act.getClass().getName());
				mContext.startActivity(it);
			}
			catch(Exception ex) {
				// current app isn't implemented IBaseActivity
			}
		}
	}
	
	
	@Override
	public void setLanguage(LanguageData language)
	{
		// A null language throws here.
		setLanguageId(language.getId());
	}
	

	
	/**
	 * checks if current debug mode is enabled or not.
	 * @return current debug mode
	 */
	@Override
	public boolean isDebugModeEnabled()
	{
		boolean ret;
		
		SharedPreferences p = getSharedPreferences();
		// Defaults to the current Log.DEBUG value when no preference is stored.
		ret = p.getBoolean(KEY_DEBUG, Log.DEBUG);
		
		return ret;
	}
	
	
	/**
	 * updates new debug mode 
	 * @param enabled debug mode
	 */
	@Override
	public void setDebugModeEnabled(boolean enabled)
	{
		SharedPreferences.Editor p = getSharedPreferencesEditor();
		p.putBoolean(KEY_DEBUG, enabled);
		p.commit();
		
		// in order to change debug mode without re-start app
		Log.DEBUG = enabled;
	}
	
	
	/**
	 * checks if whether or not currently allow Push Notification
	 * @return is enabled or not.
	 */
	@Override
	public boolean isC2DMMessagingAllowed()
	{
		boolean ret;
				
		SharedPreferences p = getSharedPreferences();
		// Push messaging is allowed by default.
		ret = p.getBoolean(KEY_PUSH, true);
		
		return ret;
	}
	
	
	/**
	 * updates the new state of Push Notification's enable mode.
	 * @param allowed enabled or not
	 */
	@Override
	public void setC2DMMessagingAllowed(boolean allowed)
	{
		SharedPreferences.Editor p = getSharedPreferencesEditor();
		p.putBoolean(KEY_PUSH, allowed);
		p.commit();
	}
	
	
	/**
	 * gets the current Email of sender for c2dm push notification.
	 * @return current sender Email
	 */
	@Override
	public String getC2DMEmailOfSender()
	{
		String ret;
		
		SharedPreferences p = getSharedPreferences();
		// Returns null until a sender id has been stored.
		ret = p.getString(KEY_PUSH_SENDER_ID, null);
		return ret;
	}
	
	
	/**
	 * updates new email of sender for c2dm
	 * @param email new email of sender
	 */
	@Override
	public void setC2DMEmailOfSender(String email)
	{
		SharedPreferences.Editor p = getSharedPreferencesEditor();
		p.putString(KEY_PUSH_SENDER_ID, email);
		p.commit();
	}
	
	/* ----- end of IGlobalSettingsBO interface methods ----- */
}
