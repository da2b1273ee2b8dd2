/*
 * Example of the web-view activity base: on creation it loads the start address, returns false
 * from onUrlLoading for every URL, and supplies an ad unit name and a three-item bottom menu of
 * Home, News and Settings.
 */
package com.valvorix.webbasedapp.example;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valvorix.webbasedapp.BaseMainWebViewActivity;
import com.valvorix.webbasedapp.BottomMenu;
import com.valvorix.webbasedapp.BottomMenuItem;
import com.valvorix.webbasedapp.SettingsDialog;

import java.util.ArrayList;

public class ExampleMainActivity extends BaseMainWebViewActivity {
	static final String START_URL = "http://www.example.com/";
	static final String NEWS_URL = "http://www.example.com/news";

	private BottomMenu mBottomMenu;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		loadURL(START_URL);
	}

	@Override
	protected String getADMobUnitID() {
		return "example-ad-unit";
	}

	@Override
	protected boolean onUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	protected BottomMenu getBottomMenu() {
		// Built on first request and reused, so every call returns the same menu.
		if (mBottomMenu == null) {
			mBottomMenu = new ExampleBottomMenu(this);
		}
		return mBottomMenu;
	}

	private static class ExampleBottomMenu extends BottomMenu {
		ExampleBottomMenu(BaseMainWebViewActivity mainActivity) {
			super(mainActivity);
		}

		@Override
		protected ArrayList<BottomMenuItem> getMenuItems() {
			ArrayList<BottomMenuItem> items = new ArrayList<BottomMenuItem>();
			items.add(new BottomMenuItem(android.R.drawable.ic_menu_view, "Home", START_URL));
			items.add(new BottomMenuItem(android.R.drawable.ic_menu_agenda, "News", NEWS_URL));
			// Settings takes a click listener instead of a URL; each click opens a new
			// SettingsDialog on the menu's activity.
			items.add(new BottomMenuItem(android.R.drawable.ic_menu_preferences, "Settings",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new SettingsDialog(mMainActivity).show();
						}
					}));
			return items;
		}
	}
}
