/*
 * Settings for language, debug mode, push permission and push sender id. GlobalSettingsBO keeps
 * them in shared preferences, and BOFactory.getBO builds it from this interface's name.
 */
package com.valvorix.webbasedapp.dal;

import com.valvorix.webbasedapp.data.LanguageData;

public interface IGlobalSettingsBO extends IBaseBO 
{
	public String getSelectedLanguageId();
	public LanguageData getSelectedLanguage();
	public void setLanguageId(String langId);
	public void setLanguage(LanguageData language);
	public boolean isDebugModeEnabled();
	public void setDebugModeEnabled(boolean enabled);
	public boolean isC2DMMessagingAllowed();
	public void setC2DMMessagingAllowed(boolean allowed);
	public String getC2DMEmailOfSender();
	public void setC2DMEmailOfSender(String email);
}
