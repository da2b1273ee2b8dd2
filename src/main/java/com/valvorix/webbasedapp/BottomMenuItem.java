/*
 * Data for one bottom menu button: an icon, a label and either a URL to load or a click listener.
 * getView returns null here, so BottomMenu inflates its standard item layout unless a subclass
 * overrides it.
 */
package com.valvorix.webbasedapp;

import android.view.View;
import android.view.View.OnClickListener;

public class BottomMenuItem {
	public int iconResourceId;
	public String label;
	public String mappedUrl;
	OnClickListener onClickListener = null;

	public BottomMenuItem(int iconResourceId, String label, String mappedUrl) {
		this.iconResourceId = iconResourceId;
		this.label = label;
		this.mappedUrl = mappedUrl;
	}
	public BottomMenuItem(int iconResourceId, String label, OnClickListener onClick) {
		this.iconResourceId = iconResourceId;
		this.label = label;
		this.onClickListener = onClick;
	}
	protected View getView(){
		return null; 
	}
 
}
