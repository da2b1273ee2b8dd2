/*
 * Application base that, at process start, hands the subclass's supported languages to BaseBO and
 * publishes the C2DM sender email in a static field that BaseMainWebViewActivity reads when
 * registering.
 */
package com.valvorix.webbasedapp;

import android.app.Application;

import com.valvorix.webbasedapp.dal.BaseBO;
import com.valvorix.webbasedapp.data.LanguageData;

import java.util.ArrayList;

public abstract class BaseApplication extends Application {
	public static String C2DM_EMAIL_OF_SENDER; 
	
	@Override
	public void onCreate() {
		super.onCreate(); 
		
		BaseBO.setSupportedLanguages(this.getSupportedLanguages());		
		String emailOfSender = getC2DMEmailOfSender();
		BaseApplication.C2DM_EMAIL_OF_SENDER = emailOfSender;
		
	}
	
	protected abstract ArrayList<LanguageData> getSupportedLanguages();
	protected abstract String getC2DMEmailOfSender();

}
