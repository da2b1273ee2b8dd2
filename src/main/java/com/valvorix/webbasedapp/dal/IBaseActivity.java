/*
 * Lets GlobalSettingsBO finish its Context's activity before restarting it.
 */
package com.valvorix.webbasedapp.dal;

public interface IBaseActivity 
{
	public void finish();
}
