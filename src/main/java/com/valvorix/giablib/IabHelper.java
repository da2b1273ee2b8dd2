/*
 * Wraps the store's billing service, version 3, for in-app items. startSetup binds to the service
 * and keeps its interface in mService, which launchPurchaseFlow, queryInventoryAsync, consume and
 * consumeAsync call through; dispose unbinds. A purchase runs in two halves: launchPurchaseFlow
 * stores the request code, item type and listener, and handleActivityResult, fed from the
 * activity's onActivityResult, matches them and reports a Purchase or a failure code. Inventory
 * and consume work run on new threads and report through a handler on the main looper.
 */
package com.valvorix.giablib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (API 3). Only one purchase flow runs at a time;
 * the caller ends it with flagEndAsync once the purchase is handled.
 */
public class IabHelper {
	/**
	 * Billing API version passed on every service call.
	 */
	static final int API_VERSION = 3;
	/**
	 * Store code for billing unavailable; also used here when binding is refused or when consume
	 * finds no service.
	 */
	static final int BILLING_UNAVAILABLE = 3;
	/**
	 * -1001 to -1005 are this helper's own codes for failures on this side of the service,
	 * reported in IabResult like store codes.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;

	private Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Handler on the main looper, so listener callbacks queued from worker threads run on the main
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guard for one purchase flow at a time; set by flagStartAsync and cleared only by
	 * flagEndAsync, with mAsyncOperation naming the running flow for the error message.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";

	/**
	 * Set by launchPurchaseFlow just before the store screen starts, and read by
	 * handleActivityResult to match and label the result.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The key is kept by BillingService, which verifies signatures itself.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		// Only the application context is kept, so the helper holds no reference to a passed
		// activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Reports through the listener immediately when already bound or when binding is refused,
	 * otherwise later from onServiceConnected.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		if (mService != null) {
			listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A lost connection leaves later calls without a service until startSetup binds
				// again.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as unavailable so a null interface from asInterface is reported as code
				// 3.
				int response = BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION,
								mContext.getPackageName(), "inapp");
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any non-zero answer drops the service, so consume then reports billing not set
				// up and a later startSetup tries again.
				if (response != 0) {
					mService = null;
				}
				listener.onIabSetupFinished(new IabResult(response,
						response == 0 ? "Setup successful." : "Billing service unavailable."));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the bind intent explicit, which bindService needs on newer
		// Android versions, and limits the bind to the store's own app.
		serviceIntent.setPackage("com.android.vending");
		// When the bind is refused the connection is cleared, so dispose does not unbind something
		// never bound, and the listener hears code 3 at once.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Unbinds only when a connection object exists.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// Dropping the listener makes a late store result fall through handleActivityResult as
		// false.
		mPurchaseListener = null;
	}

	/**
	 * Only launchPurchaseFlow takes this guard; the inventory and consume calls run without it.
	 */
	void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation(" + mAsyncOperation
					+ ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	/**
	 * No method here calls this, so every purchase outcome, including failures reported from
	 * launchPurchaseFlow itself, must be followed by the caller's flagEndAsync, or the next
	 * launchPurchaseFlow throws IllegalStateException.
	 */
	public void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Throws before contacting the store when a flow is already marked running; startSetup
		// must have succeeded, since mService is used directly.
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION,
					mContext.getPackageName(), sku, itemType, extraData);
			// 0 means the store will sell; any other code goes to the listener with a null
			// purchase.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mPurchasingItemType = itemType;
			// The store screen's result comes back to this activity's onActivityResult with
			// requestCode, which must pass it on to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
					"Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the store screen's result; returns false when no purchase flow waits for it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// The listener is taken and cleared before any callback, so each flow reports once and a
		// repeated result returns false.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
					"Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as 0, so the outcome then rests on resultCode and the
		// purchase data.
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// The store answers 1 when the user backs out of its screen.
		if (resultCode == Activity.RESULT_CANCELED || responseCode == 1) {
			// Cancellation wins over the response code: RESULT_CANCELED with code 0 still reports
			// -1005.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
					"User canceled."), null);
		} else if (responseCode != 0) {
			// Any other non-zero store code is passed on unchanged.
			listener.onIabPurchaseFinished(new IabResult(responseCode,
					"Problem purchasing item."), null);
		} else if (purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
					"No purchase data in IAB result"), null);
		} else {
			try {
				// The item type is the one stored by launchPurchaseFlow.
				Purchase purchase = new Purchase(mPurchasingItemType, purchaseData,
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
						"Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	/**
	 * Reads the owned purchases on a worker thread; the listener runs on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Each call starts its own thread and takes no async guard, so overlapping queries run in
		// parallel.
		new Thread() {
			public void run() {
				IabResult result = new IabResult(0, "Inventory refresh successful.");
				final Inventory inv = new Inventory(mContext);
				try {
					// Only the in-app item type is queried.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(),
							"inapp", null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response != 0) {
						result = new IabResult(response, "Error refreshing inventory.");
					} else {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Purchase data and signatures are paired by index.
						for (int i = 0; i < data.size(); i++) {
							inv.addPurchase(new Purchase("inapp", data.get(i), signatures.get(i)));
						}
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}.start();
	}

	/**
	 * Makes the remote call on the calling thread and reports each failure as an IabException
	 * carrying its code; it returns normally only on code 0.
	 */
	public void consume(Purchase itemInfo) throws IabException {
		if (mService == null) {
			throw new IabException(new IabResult(BILLING_UNAVAILABLE, "Billing is not set up."));
		}
		String token = itemInfo.getToken();
		// A null or empty token is refused with -1002 before any remote call.
		if (token == null || token.equals("")) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE,
					"Can't consume " + itemInfo.getSku() + ". No token."));
		}
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != 0) {
				throw new IabException(new IabResult(response,
						"Error consuming sku " + itemInfo.getSku()));
			}
			Log.d("IabHelper", "Successfully consumed sku: " + itemInfo.getSku());
		} catch (RemoteException e) {
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while consuming. PurchaseInfo: " + itemInfo));
		}
	}

	/**
	 * Runs consume on a new thread; the result starts as success and is replaced by the
	 * exception's result, then the listener is posted to the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread() {
			public void run() {
				IabResult result = new IabResult(0, "Successful consume of sku " + purchase.getSku());
				try {
					consume(purchase);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}.start();
	}
}
