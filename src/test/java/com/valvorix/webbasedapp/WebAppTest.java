/*
 * Checks the web-app example under Robolectric from start to finish. It covers the splash's image,
 * ad area and delayed hand-off to the main view, then the main view's start URL, user agent, ads,
 * bottom menu, push registration and device answers. It also covers the back key, load and
 * connection errors, and the settings dialog. Device state such as permission, device ID and Wi-Fi
 * is set on shadows before the activity starts. Host.idle runs work posted by dialog buttons
 * before their effects are checked.
 */
package com.valvorix.webbasedapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.ads.AdView;
import com.google.android.c2dm.C2DMessaging;
import com.valvorix.webbasedapp.dal.BOFactory;
import com.valvorix.webbasedapp.dal.BaseBO;
import com.valvorix.webbasedapp.dal.IGlobalSettingsBO;
import com.valvorix.webbasedapp.data.DisplayInfo;
import com.valvorix.webbasedapp.example.ExampleApplication;
import com.valvorix.webbasedapp.example.ExampleMainActivity;
import com.valvorix.webbasedapp.example.ExampleSplashActivity;
import com.valvorix.webbasedapp.utils.Constants;
import com.valvorix.webbasedapp.utils.Log;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import steam.phatau.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class WebAppTest {
	/**
	 * The URL the example main view loads first; the error cases derive page URLs from it.
	 */
	private static final String START_URL = "http://www.example.com/";
	private Application app = RuntimeEnvironment.getApplication();

	/**
	 * A splash with image resource id 0, to check that the hand-off works without an image.
	 */
	public static class NoImageSplash extends ExampleSplashActivity {
		@Override
		protected int getSplashImageResourceId() {
			return 0;
		}
	}

	@Test
	public void splashShowsItsImageThenStartsTheMainView() throws Exception {
		ExampleSplashActivity splash = Robolectric.setupActivity(ExampleSplashActivity.class);
		ViewGroup content = (ViewGroup) splash.findViewById(android.R.id.content);
		// The last child of the content view carries the splash image as its background.
		assertNotNull(content.getChildAt(content.getChildCount() - 1).getBackground());
		assertEquals(View.GONE, splash.findViewById(R.id.lnBaseADMobContent).getVisibility());
		// Nothing is started yet, so the hand-off happens after a delay that the wait lets pass.
		assertNull(shadowOf(app).peekNextStartedActivity());
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		assertStartsMainView(splash);

		assertStartsMainView(Robolectric.setupActivity(NoImageSplash.class));
	}

	/**
	 * The next activity is found by action and resolved to ExampleMainActivity, and the activity
	 * that started it must be finishing.
	 */
	private void assertStartsMainView(android.app.Activity from) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Constants.ACTION_SHOW_MAIN_WEBVIEW_ACTIVITY, next.getAction());
		assertEquals(ExampleMainActivity.class.getName(),
				app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(from.isFinishing());
	}

	@Test
	public void mainViewLoadsAndAnswersFromTheDevice() {
		// The permission, device ID and Wi-Fi state are set before setupActivity so the activity
		// reads them.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("356938035643809");
		shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ExampleMainActivity main = Robolectric.setupActivity(ExampleMainActivity.class);
		WebView web = main.getWebView();
		assertEquals(START_URL, shadowOf(web).getLastLoadedUrl());
		// The example appends " Webgame" to the web view's user agent.
		assertTrue(web.getSettings().getUserAgentString().endsWith(" Webgame"));
		assertTrue(((ViewGroup) main.findViewById(R.id.lnBaseADMobContent)).getChildAt(0) instanceof AdView);

		BottomMenu menu = ((BaseMainWebViewActivity) main).getBottomMenu();
		// Three menu items: the second loads START_URL plus news, the third opens SettingsDialog.
		assertEquals(3, menu.getChildCount());
		menu.getChildAt(1).performClick();
		assertEquals("http://www.example.com/news", shadowOf(web).getLastLoadedUrl());
		menu.getChildAt(2).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SettingsDialog);

		// Start-up registers for C2DM with a sender address that is also stored in global
		// settings.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals(C2DMessaging.REQUEST_REGISTRATION_INTENT, register.getAction());
		assertEquals("push@example.com", register.getStringExtra("sender"));
		assertEquals("push@example.com", settings(main).getC2DMEmailOfSender());

		DisplayInfo display = main.getDeviceDisplayInfo();
		assertTrue(menu.getHeight() > 0);
		// The display info's height is the screen height less the menu's, so the menu must already
		// be laid out with a height above 0.
		assertEquals(main.getWindowManager().getDefaultDisplay().getHeight() - menu.getHeight(),
				display.height);
		assertEquals("1.0", main.getAppVersionInfo().versionName);
		assertTrue(main.isWifiAvailable());
		assertEquals("356938035643809", main.getDeviceId_2());
	}

	@Test
	public void backWalksTheHistoryThenAsksToExit() {
		ExampleMainActivity main = Robolectric.setupActivity(ExampleMainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowOf(main.getWebView()).setCanGoBack(true);
		// When the web view can go back, the back key navigates once and shows no dialog;
		// otherwise it asks to exit.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(main.getWebView()).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(main.getWebView()).setCanGoBack(false);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.base_confirm_exit_message), shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the button's posted work run before finishing is checked.
		Host.idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void loadErrorsAndNoConnectionBlankThePageAndOfferRetry() {
		ExampleMainActivity main = Robolectric.setupActivity(ExampleMainActivity.class);
		WebView web = main.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A started page shows a ProgressDialog and a finished page hides it.
		client.onPageStarted(web, START_URL, null);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		client.onPageFinished(web, START_URL);
		assertFalse(loading.isShowing());

		// A load error blanks the page and offers retry; positive reloads the URL that failed, not
		// START_URL.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "lookup", START_URL + "a");
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		retryDialog(main, DialogInterface.BUTTON_POSITIVE);
		assertEquals(START_URL + "a", shadowOf(web).getLastLoadedUrl());

		// With no active network, navigation is stopped (the call returns true) and the web view
		// is hidden; negative then finishes the activity.
		shadowOf(connectivity()).setDefaultNetworkActive(false);
		assertTrue(client.shouldOverrideUrlLoading(web, START_URL + "b"));
		assertEquals(View.INVISIBLE, web.getVisibility());
		retryDialog(main, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());

		ExampleMainActivity restarted = Robolectric.setupActivity(ExampleMainActivity.class);
		// From a fresh activity, positive in the no-connection dialog restarts the main view and
		// finishes this one.
		restarted.onInternetConnectionNotAvailable(null);
		retryDialog(restarted, DialogInterface.BUTTON_POSITIVE);
		assertStartsMainView(restarted);
	}

	private void retryDialog(ExampleMainActivity main, int button) {
		// Every retry path shows the same not-available message.
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.base_msg_internet_is_not_available),
				shadowOf(retry).getMessage());
		retry.getButton(button).performClick();
		Host.idle();
	}

	@Test
	public void settingsShowAndSaveTheirValues() {
		ExampleMainActivity main = Robolectric.setupActivity(ExampleMainActivity.class);
		// Drops the registration service started at launch, so the next started service comes from
		// the push box.
		shadowOf(app).clearStartedServices();
		shadowOf(main).clickMenuItem(BaseActivity.OPTION_MENU_SETTINGS_ID);
		SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
		// Runs work the dialog posted before its boxes are read.
		Host.idle();
		CheckBox debug = (CheckBox) dialog.findViewById(R.id.chkDebugMode);
		CheckBox push = (CheckBox) dialog.findViewById(R.id.chkEnablePushNotification);
		// Debug mode starts off and push starts on.
		assertFalse(debug.isChecked());
		assertTrue(push.isChecked());

		// Debug writes both the static Log.DEBUG and the stored setting; push off unregisters, and
		// push on registers again.
		debug.performClick();
		assertTrue(Log.DEBUG);
		assertTrue(settings(main).isDebugModeEnabled());
		push.performClick();
		assertFalse(settings(main).isC2DMMessagingAllowed());
		assertEquals(C2DMessaging.REQUEST_UNREGISTRATION_INTENT,
				shadowOf(app).getNextStartedService().getAction());
		push.performClick();
		assertEquals(C2DMessaging.REQUEST_REGISTRATION_INTENT,
				shadowOf(app).getNextStartedService().getAction());

		Spinner languages = (Spinner) dialog.findViewById(R.id.spnLanguage);
		// The example supports two languages, the second Vietnamese; choosing it stores vi-vn,
		// sets the locale to vi_VN and restarts the main activity.
		assertEquals(2, languages.getAdapter().getCount());
		assertEquals("Vietnamese", languages.getAdapter().getItem(1).toString());
		languages.setSelection(1);
		Host.idle();
		assertEquals("vi-vn", settings(main).getSelectedLanguageId());
		assertEquals(new Locale("vi", "VN"), app.getResources().getConfiguration().locale);
		assertTrue(main.isFinishing());
		assertEquals(ExampleMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// With no supported list, a new dialog shows three defaults with Japanese second, which
		// maps to ja_JP.
		BaseBO.setSupportedLanguages(null);
		Spinner defaults = (Spinner) new SettingsDialog(main).findViewById(R.id.spnLanguage);
		assertEquals(3, defaults.getAdapter().getCount());
		assertEquals("Japanese", defaults.getAdapter().getItem(1).toString());
		defaults.setSelection(1);
		Host.idle();
		assertEquals(new Locale("ja", "JP"), app.getResources().getConfiguration().locale);
		// Log.DEBUG is static and was set by the debug box, so it is turned back off here.
		Log.DEBUG = false;
	}

	/**
	 * Global settings as the app reads them through BOFactory.
	 */
	private static IGlobalSettingsBO settings(Context context) {
		return BOFactory.getBO(context, IGlobalSettingsBO.class);
	}

	private ConnectivityManager connectivity() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
