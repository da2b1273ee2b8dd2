/*
 * Plain holder pairing the app's numeric version code with its name.
 */
package com.valvorix.webbasedapp.utils;

public class AppVersionInfo {
	public int versionCode;
	public String versionName;
}
