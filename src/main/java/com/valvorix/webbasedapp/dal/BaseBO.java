/*
 * Shared base for BO implementations: it holds the caller's Context, which BOFactory sets right
 * after creating the instance, and a static language list that every BO shares.
 */
package com.valvorix.webbasedapp.dal;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvorix.webbasedapp.data.LanguageData;

import java.util.ArrayList;

/**
 * Abstract base class for BO classes
 *
 */
public abstract class BaseBO implements IBaseBO
{
	protected Context mContext;
	/**
	 * Null or empty means the default three languages are built on the next getSupportedLanguages
	 * call.
	 */
	private static ArrayList<LanguageData> SUPPORTED_LANGS;

	public BaseBO()
	{
	}

	public void setContext(Context ctx)
	{
		mContext = ctx;
	}
	
	public static void setSupportedLanguages(ArrayList<LanguageData> supportedLangs) {
		SUPPORTED_LANGS = supportedLangs;
	}
	
	/**
	 * Reads mContext, so setContext must run first.
	 */
	protected SharedPreferences getSharedPreferences()
	{
		// A private preferences file shared by all BOs.
		return mContext.getSharedPreferences("AITWebBasedAndroidApp", Context.MODE_PRIVATE);
	}
	
	protected SharedPreferences.Editor getSharedPreferencesEditor()
	{
		return getSharedPreferences().edit();
	}
	
	
	/* ----- IBaseBO interface methods ----- */
	@Override
	public ArrayList<LanguageData> getSupportedLanguages() 
	{
		if(SUPPORTED_LANGS == null || SUPPORTED_LANGS.size() == 0) {
			// default language list
			SUPPORTED_LANGS = new ArrayList<>();
			SUPPORTED_LANGS.add(new LanguageData("en-us", "English"));
			SUPPORTED_LANGS.add(new LanguageData("ja-jp", "Japanese"));
			SUPPORTED_LANGS.add(new LanguageData("vi-vn", "Vietnamese"));
		}
		// Returns the stored list itself, so a caller's changes reach every BO.
		return SUPPORTED_LANGS;
	}
	/* ----- end of IBaseBO interface methods ----- */
}
