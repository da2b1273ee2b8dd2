/*
 * Base activity that shows a full-screen WebView, with an optional bottom menu, and routes page
 * navigation through overridable hooks. The inner WebViewClient checks connectivity before each
 * URL override, shows a loading dialog from page start to page finish, and turns load errors into
 * a retry dialog; a hook returning true skips that default behaviour. The back key walks WebView
 * history and asks for confirmation before closing. When BaseApplication has published a C2DM
 * sender email, the activity registers for push messages on creation.
 */
package com.valvorix.webbasedapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valvorix.webbasedapp.dal.BOFactory;
import com.valvorix.webbasedapp.dal.IGlobalSettingsBO;
import com.valvorix.webbasedapp.data.DisplayInfo;
import com.valvorix.webbasedapp.utils.AppVersionInfo;
import com.valvorix.webbasedapp.utils.ClientInfo;
import com.valvorix.webbasedapp.utils.Utils;
import com.google.android.c2dm.C2DMessaging;

import java.util.Map;

public abstract class BaseMainWebViewActivity extends BaseActivity {
	public static final String EXTRA_URL = "link";

	private AITWebViewClient mWVClient = new AITWebViewClient();

	protected WebView mWebView;
	private LinearLayout lnBottomMenu;
	
	protected WebView getWebView(){
		return this.mWebView;
	}
	
	@Override
	public void onCreate(Bundle b) {
		// Must run before super.onCreate, since BaseActivity.onCreate sets the window's content
		// view and window features cannot be requested after that.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(b);
		// Goes through BaseActivity's override, so base_main is inflated into the base content
		// area and its views can then be found with findViewById.
		this.setContentView(R.layout.base_main);
		RelativeLayout lnW = (RelativeLayout) findViewById(R.id.lnWebView);
		this.lnBottomMenu = (LinearLayout) findViewById(R.id.lnBottomMenu);
		this.mWebView = new WebView(this); 
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lnW.addView(this.mWebView,params);

		WebSettings wConf = this.mWebView.getSettings();
		wConf.setJavaScriptEnabled(true);
		// Appends a marker to the default user agent so served pages can tell requests come from
		// this app.
		wConf.setUserAgentString(wConf.getUserAgentString() + " Webgame");
		wConf.setLoadWithOverviewMode(true); 
		
		this.mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
	    this.mWebView.setWebViewClient(mWVClient);
	    
	    // Render bottom menu (if any)
	    this.loadBottomMenu();
	    
	    boolean hasInternet = this.isInternetConnectionAvailable();
	    
	    // Being offline at start leaves the WebView invisible; the next URL override that finds a
	    // connection shows it again.
	    mWebView.setVisibility(hasInternet ? View.VISIBLE : View.INVISIBLE);
	    
	    // Do C2DM Register
	    String emailOfSender = BaseApplication.C2DM_EMAIL_OF_SENDER;
	    // Registration is skipped when the sender email is null or blank.
	    if (emailOfSender != null && emailOfSender.trim().length() > 0) {
	    	C2DMessaging.register(this, emailOfSender);
	    	IGlobalSettingsBO bo = BOFactory.getBO(this, IGlobalSettingsBO.class); 
	    	bo.setC2DMEmailOfSender(emailOfSender);
	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first steps through WebView history; only at its start does it ask before
			// finishing. The event is consumed either way.
			if (this.mWebView.canGoBack()) {
				this.mWebView.goBack();
			} else {
				Utils.createAlertDialog(this, R.string.app_name,
						R.string.base_confirm_exit_message,
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BaseMainWebViewActivity.this.finish();
							}
						}, null).show();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected String getCurrentUrl() {
		return this.mWebView.getUrl();
	}

	protected DisplayInfo getDeviceDisplayInfo() {
		DisplayInfo di = ClientInfo.getDisplayInfo(this);
		BottomMenu bm = this.getBottomMenu(); 
		if(bm != null){
			// Subtracts the bottom menu's height, e.g. a display height of 800 with a 60-high menu
			// gives 740; with no menu the height is unchanged.
			di.height -= bm.getHeight();
		}
		return di;
	}

	protected AppVersionInfo getAppVersionInfo() {
		return ClientInfo.getAppVersionInfo(this);
	}

	protected String getDeviceId_2() {
		return ClientInfo.getDeviceId(this);
	}

	protected boolean isWifiAvailable() {
		return ClientInfo.isWifiAvailable(this);
	}

	protected boolean isInternetConnectionAvailable() {
		return ClientInfo.isInternetAvailable(this); 
	}

	public void loadURL(String url) {
		this.mWebView.loadUrl(url);
	}
	public void loadURL(String url, Map<String, String> extraHeaders) {
		this.mWebView.loadUrl(url,extraHeaders);
	}

	protected void onInternetConnectionNotAvailable(final String retryUrl) {
		// Clears the current page before showing the dialog, whose positive button retries and
		// whose negative button finishes the activity.
		this.loadURL("about:blank"); 
		Utils.createAlertDialog(this, R.string.app_name,
				R.string.base_msg_internet_is_not_available,
				
				new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null retry URL restarts the main web view activity through its action,
						// limited to this package, and finishes this instance.
						if (retryUrl == null) {
							// Restart app
							dialog.dismiss();
							Intent it = new Intent(
									"com.valvorix.webbasedapp.MAIN_WEBVIEW");
							it.setPackage(getPackageName());
							BaseMainWebViewActivity.this
									.startActivity(it);
							BaseMainWebViewActivity.this.finish();
						} else {
							dialog
									.dismiss();
							BaseMainWebViewActivity.this
									.loadURL(retryUrl);
						}
					}
				 
				}, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseMainWebViewActivity.this.finish();
					}
				}).show();
	}

	/**
	 * Called for each URL the WebView is about to load while online; returning true tells the
	 * WebView not to load it.
	 */
	protected abstract boolean onUrlLoading(WebView view, String url);

	/**
	 * These default hooks return false so the client's own handling runs; subclasses return true
	 * to replace it.
	 */
	protected boolean onPageStartedLoading(WebView view, String url,
			Bitmap favicon) {
		return false;
	}
	protected boolean onPageFinishedLoading(WebView view, String url) {
		return false;
	}
	protected boolean onPageReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		return false;
	}
	/**
	 * Null by default, which hides the bottom menu container and leaves the reported display
	 * height unreduced.
	 */
	protected BottomMenu getBottomMenu(){
		return null;
	}
	
	private void loadBottomMenu(){
		BottomMenu menu = this.getBottomMenu();
		if(menu != null){ 
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			this.lnBottomMenu.addView(menu,params);
		}
		// GONE removes the empty container from layout instead of leaving blank space.
		this.lnBottomMenu.setVisibility(menu == null ? View.GONE : View.VISIBLE);
	}

	private class AITWebViewClient extends WebViewClient {

		/**
		 * Shared between onPageStarted and onPageFinished; a new dialog is created only when none
		 * is showing, so repeated page starts during one load do not stack dialogs.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			boolean hasInternet = BaseMainWebViewActivity.this
			.isInternetConnectionAvailable();
			BaseMainWebViewActivity.this.mWebView
					.setVisibility(hasInternet ? View.VISIBLE : View.INVISIBLE);

			boolean result = false;

			// Offline loads are cancelled and replaced by the retry dialog targeting the same URL.
			if (!hasInternet) {
				BaseMainWebViewActivity.this.onInternetConnectionNotAvailable(url);
				result = true;
			} else {
				result = BaseMainWebViewActivity.this.onUrlLoading(view, url);
			}
			return result; 
		}

		

		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			boolean specialHandling = BaseMainWebViewActivity.this
					.onPageStartedLoading(view, url, favicon);
			if (!specialHandling) {
				try {
					if (this.mProgressDialog == null
							|| !this.mProgressDialog.isShowing()) {
						this.mProgressDialog = ProgressDialog
								.show(
										BaseMainWebViewActivity.this,
										"",
										BaseMainWebViewActivity.this
												.getString(R.string.base_msg_loading));
					}
				} catch (Exception ex) {

				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			boolean specialHandling = BaseMainWebViewActivity.this.onPageFinishedLoading(view, url);
			
			if (!specialHandling) {
				if (this.mProgressDialog != null
						&& this.mProgressDialog.isShowing()) {
					try {
						this.mProgressDialog.dismiss();
					} catch (Exception ex) {

					}
				} 
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Unless the hook handles it, any load error is treated as a lost connection and
			// offers a retry of the failing URL.
			boolean specialHandling = BaseMainWebViewActivity.this.onPageReceivedError(view, errorCode, description, failingUrl);
			if (!specialHandling) {
				BaseMainWebViewActivity.this.onInternetConnectionNotAvailable(failingUrl);	
			}
		}
	}
}
