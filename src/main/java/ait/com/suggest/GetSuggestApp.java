/*
 * Fetches a list of suggested apps from a server by form POST, keeps each as an AppDetail with
 * index-aligned name, icon and NEW/NOT_NEW lists, and shows them in a full-screen grid dialog.
 * getSuggestApp must run first, off the main thread, since it probes the network and posts; it
 * sets isOnline, which addDialog checks. Clicking an item marks its app_id NOT_NEW in this
 * activity's preferences, refreshes the flags, then launches the app, opens its store page, or
 * opens a web link. An optional OnGetAppListener receives the entry count after parsing.
 */
package ait.com.suggest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.LazyAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import steam.phatau.R;

/**
 * Using example:
 * 
 * GetSuggestApp appGet = new GetSuggestApp(this, true);
 * 
 * appGet.getSuggestApp(); appGet.addDialog();
 * 
 */
public class GetSuggestApp {

	/**
	 * Receives the form fields store, os and code_version from getSuggestAppAction.
	 */
	String url = "http://suggest.example/suggest_app/suggest_app.php";
	String URL_PING = "http://google.com";
	String TAG = getClass().toString();
	ArrayList<AppDetail> listAppDetails = new ArrayList<AppDetail>();
	/**
	 * Prefix for per-app preference keys: app id 42 is stored under APP_ID_42.
	 */
	String KEY_APPID = "APP_ID_";
	/**
	 * Stays false until the network probe succeeds, so calling addDialog before getSuggestApp only
	 * shows the offline toast.
	 */
	private boolean isOnline = false;
	private boolean isRunOnUIThread = false;
	/**
	 * These three lists share indexes with listAppDetails, so a grid position picks the same app
	 * in each.
	 */
	private ArrayList<String> arrListName = new ArrayList<String>();
	private ArrayList<String> arrListURL = new ArrayList<String>();
	private ArrayList<String> arrListNewAppOrNot = new ArrayList<String>();

	public static final String NOT_NEW = "NOT_NEW";
	public static final String NEW = "NEW";

	private Activity mContext;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public GetSuggestApp(Activity context, boolean isRunOnUIThread) {
		mContext = context;
		this.isRunOnUIThread = isRunOnUIThread;
		// These preferences belong to this one activity, so NEW/NOT_NEW marks are not shared with
		// other activities.
		prefs = mContext.getPreferences(Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.commit();
	}

	/**
	 * The network call runs on the caller's thread, never on the main thread, where it is not
	 * allowed; with isRunOnUIThread true only the toast and the dialog are posted to it.
	 */
	public void getSuggestApp() {
		getSuggestAppAction();
	}

	private void getSuggestAppAction() {
		String retVal = null;
		// A failed probe leaves retVal null, so nothing is parsed and the listener is not called.
		if (androidNetworkStatus(url)) {
			isOnline = true;
			try {
				retVal = doPost(url, "store", "googleplay", "os", "android",
						"code_version", "2");
			} catch (Exception e) {
			}

		}
		if (retVal != null) {
			// Every occurrence of this marker text is removed before the body is parsed as JSON.
			if (retVal.contains("hihi")) {
				retVal = retVal.replace("hihi", "");
			}
			try {
				// Get json obj from json string
				JSONObject obj1 = new JSONObject(retVal);
				// Get json array
				JSONArray listApp = obj1.getJSONArray("list_app");
				int size = listApp.length();
				for (int i = 0; i < size; i++) {
					// Each getString throws if its key is missing, which ends the loop there;
					// entries added before that stay in the lists.
					JSONObject child = listApp.getJSONObject(i);
					AppDetail appDetails = new AppDetail();
					appDetails.setIcon_small(child.getString("icon_small"));
					appDetails.setIcon_medium(child
							.getString("icon_small_installed"));
					appDetails.setName(child.getString("name"));
					appDetails.setLink_itunes(child.getString("link_itunes"));
					appDetails.setLink_google_play(child
							.getString("link_google_play"));
					appDetails.setApp_id(child.getString("app_id"));
					if (child.getString("package_name") != null) {
						appDetails.setPackage_name(child
								.getString("package_name"));
					} else {
						appDetails.setPackage_name("");
					}
					listAppDetails.add(appDetails);
					arrListName.add(appDetails.getName());
					arrListURL.add(appDetails.getIcon_medium());
					// An app reads NEW unless its id was clicked in an earlier session of this
					// activity.
					arrListNewAppOrNot.add(getDbInfo(appDetails.getApp_id()));
				}
			} catch (Exception e) {
			}
			// The lists are never cleared here, so a second call appends again and the count
			// includes the earlier entries.
			if (listener != null) {
				listener.onGetAppInfoDone(listAppDetails.size());
			}

		}
	}

	/**
	 * Kept so notifyChageData can redraw the grid once the dialog exists.
	 */
	private GridView gridView = null;

	/**
	 * When isRunOnUIThread is false the caller must already be on the main thread, because the
	 * dialog is built directly; offline with that flag false returns with no message.
	 */
	public void addDialog() {
		if (!isOnline) {

			if (isRunOnUIThread) {
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(
								mContext,
								"Can not connect to Internet. Please try again.",
								Toast.LENGTH_LONG).show();
					}
				});

			}
			return;
		}

		if (isRunOnUIThread) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					addDialogAction();
				}
			});
		} else {
			addDialogAction();
		}

	}

	private void addDialogAction() {

		final Dialog alert = new Dialog(mContext,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View myView = mContext.getLayoutInflater().inflate(
				R.layout.more_app, null);

		gridView = (GridView) myView.findViewById(R.id.list);

		// The adapter gets array copies taken now; later list changes reach it only through
		// notifyView.
		final LazyAdapter adapter = new LazyAdapter(mContext,
				array2String(arrListURL), array2String(arrListName),
				array2String(arrListNewAppOrNot));

		gridView.setAdapter(adapter);

		alert.setContentView(myView);
		alert.show();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {

				// Update preference
				updateDb(listAppDetails.get(position).getApp_id());

				// Rebuilds every flag from preferences so the item just marked shows NOT_NEW; the
				// click is handled before the app is launched.
				updateLastestDb();

				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter.notifyView(array2String(arrListNewAppOrNot));
					}
				});

				AppDetail appDetail = listAppDetails.get(position);
				String packageName = appDetail.getPackage_name();
				// An empty package name means the app is opened by its web link; otherwise it is
				// launched or looked up in the store.
				if (packageName.equals("")) {
					goToWebUrl(appDetail.getLink_itunes());
				} else {
					goToAnotherApp(packageName);
				}
			}
		});

		Button back = (Button) myView.findViewById(R.id.btnBack);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();
				// Flags are reread on close too, though the dialog is already gone.
				updateLastestDb();
			}
		});

		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

			// On Back Button pressed
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the hardware back key means the dialog closes only through the btnBack
				// button.
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					return true;
				}
				return false;
			}

		});

	}

	/**
	 * Replaces the flag list with a fresh one built in listAppDetails order, so its indexes stay
	 * aligned with the grid.
	 */
	protected void updateLastestDb() {
		// Get lastest Db information once item clicked
		arrListNewAppOrNot.clear();
		arrListNewAppOrNot = null;
		// Init list
		arrListNewAppOrNot = new ArrayList<String>();
		for (int i = 0; i < listAppDetails.size(); i++) {
			String infoUnlock = getDbInfo(listAppDetails.get(i).getApp_id());
			arrListNewAppOrNot.add(infoUnlock);
		}
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	protected boolean isOnline(Context context, String strUrl) {
		boolean retVal = false;
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * key_value holds alternating keys and values: store, googleplay, os, android becomes
	 * store=googleplay&os=android, form-encoded as UTF-8. An odd count throws before any request
	 * is made.
	 */
	protected String doPost(String url, String... key_value)
			throws ClientProtocolException, IOException {
		if (key_value.length % 2 != 0) {
			throw new IllegalArgumentException("Length of the array must be even");
		}
		String retVal = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (int i = 0; i < key_value.length / 2; i++) {
			nvps.add(new BasicNameValuePair(key_value[i * 2], key_value[i * 2
					+ 1]));
		}
		request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		try {
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				// Stays null when the response has no body.
				retVal = convertStreamToString(instream);
				instream.close();
			}
		} finally {
			// Runs even when execute throws, so the client's connections are released on every
			// path.
			httpclient.getConnectionManager().shutdown();
		}
		return retVal;
	}

	/**
	 * readLine drops line breaks, so a two-line body a and b comes back as ab; a read error
	 * returns whatever was read so far.
	 */
	protected String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	private String[] array2String(ArrayList<String> input) {
		return input.toArray(new String[input.size()]);
	}

	// Start another android app
	private void goToAnotherApp(String appId) {
		PackageManager pm = mContext.getPackageManager();
		// Returns null when the package is not installed, which leads to the store page instead.
		Intent intent = pm.getLaunchIntentForPackage(appId);
		if (intent == null) {
			Uri marketUri = new Uri.Builder().scheme("market")
					.authority("details").appendQueryParameter("id", appId)
					.build();
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
		} else {
			mContext.startActivity(intent);
		}
	}

	private void goToWebUrl(String url) {
		if (url == null) {
			return;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// Null, relative or non-web schemes are ignored rather than handed to an activity.
		if (scheme == null
				|| !(scheme.equalsIgnoreCase("http") || scheme
						.equalsIgnoreCase("https"))) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(uri);
		mContext.startActivity(i);
	}

	private void updateDb(String appId) {
		// Stored as NOT_NEW under the prefixed key, e.g. APP_ID_42.
		editor.putString(KEY_APPID + appId, NOT_NEW);
		editor.commit();
	}

	private String getDbInfo(String appId) {
		// Any id with no stored value counts as NEW.
		return prefs.getString(KEY_APPID + appId, NEW);
	}

	private OnGetAppListener listener;

	public void setOnGetAppListener(OnGetAppListener listener) {
		this.listener = listener;
	}

	/**
	 * Two stages: first any network in CONNECTED state, then, if hostURL is non-empty, a GET
	 * connection to it with a 3.5 s connect and 30 s read timeout. A null or empty hostURL makes
	 * the result depend on the first stage alone.
	 */
	public boolean androidNetworkStatus(String hostURL) {
		boolean connectionFound = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			final NetworkInfo[] info = connectivityManager
					.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						connectionFound = true;
						break;
					}
				}
			}
		}

		if (hostURL != null && !hostURL.equalsIgnoreCase("") && connectionFound) {
			// Reset so that an IOException from the connection attempt reports offline.
			connectionFound = false;
			try {
				final URL urlObject = new URL(hostURL);
				final HttpURLConnection conn = (HttpURLConnection) urlObject
						.openConnection();
				conn.setReadTimeout(30000);
				conn.setConnectTimeout(3500);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				// Only the connection is tested; no response is read.
				conn.disconnect();
				connectionFound = true;
			} catch (IOException e) {

			}
		}
		return connectionFound;
	}
	
	/**
	 * Only redraws the existing grid; adapter data changes go through notifyView.
	 */
	public void notifyChageData(){
		if (gridView != null) {
			gridView.invalidate();
		}
	}
}
