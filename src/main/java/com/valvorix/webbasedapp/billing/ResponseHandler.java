package com.valvorix.webbasedapp.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valvorix.webbasedapp.data.DeliveryResult;
import com.valvorix.webbasedapp.data.PurchaseData;
import com.valvorix.webbasedapp.data.VerificationResult;

/**
 * Handler to receive responses from Cloud.<br>
 * Basically, it will notify Activity/Fragment that responses have just been received. <br> 
 * This class is a singleton class.
 */
public class ResponseHandler 
{
	/**
	 * Log tag used only by the debug message when no observer is registered.
	 */
	private static final String TAG = "AITResponseHandler";

    /**
     * The Activity or Fragment to receive in-app billing updates.
     */
    private static PurchaseObserver sPurchaseObserver;
    
    /**
     * Registers an activity or fragment to receive billing updates.
     * @param observer the PurchaseObserver to register
     */
    public static synchronized void register(PurchaseObserver observer) {
        // Only one observer is held at a time, so registering replaces any previous one.
        sPurchaseObserver = observer;
    }

    /**
     * Unregisters an activity or fragment so that it will not receive billing
     * updates.
     * @param observer the PurchaseObserver to unregister
     */
    public static synchronized void unregister(PurchaseObserver observer) {
        // Clears the slot whatever observer is passed, so unregistering a stale observer also
        // drops a newer one.
        sPurchaseObserver = null;
    }


    /**
     * Notifies the associated {@link PurchaseObserver} (if that Activity/Fragment is still in memory) 
     * of the current state of in-app billing support.
     * @param supported true if the current device supports in-app billing or false
     *     otherwise.
     * @param receiptType specifies the purchase receipt type which will be received.
     */
    public static void checkBillingSupportedResponse(boolean supported, String receiptType) {
        // With no observer registered, the result is dropped and never replayed later.
        if (sPurchaseObserver != null) {
            // The read of the observer is not synchronized, so this may run against an observer
            // that is being unregistered at the same moment.
            sPurchaseObserver.postBillingSupported(supported, receiptType);
        }
    }
    

    /**
     * Handles a response code from requestPurchase and passes it to the associated {@link PurchaseObserver}.
     * @param context the context
     * @param request the purchase request
     * @param responseCode the response code from Google Play
     */
    public static void responseCodeReceived(Context context, BillingService.RequestPurchase request, BillingConsts.ResponseCode responseCode) {
        // Response codes for a purchase request are lost when no UI is registered.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseRequestResponse(request, responseCode);
        }
    }


    /**
     * Handles a response code from a RestoreTransactions request. Passes it to the associated {@link PurchaseObserver}.
     * @param context the context
     * @param request the RestoreTransations request
     * @param responseCode the response code from Google Play.
     */
    public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request, BillingConsts.ResponseCode responseCode) {
        // Same drop-on-null rule applies to restore responses.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
        }
    }


    /**
     * Handles a response code and passes it to the associated {@link PurchaseObserver}.
     * @param context the context
     * @param responseCode the response code
     */
    public static void responseCodeReceived(Context context, BillingConsts.ResponseCode responseCode) {
        // Generic response codes go through this overload when no request object applies.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postResponseCodeReceive(responseCode);
        }
    }
    
    
    /**
     * Updates the associated {@link PurchaseObserver} with the state of a purchase. This method is
     * used for both regular updates and restored transactions.
     * @param order the updated purchase state
     */
    public static void purchaseStateChanged(PurchaseData order) {
        // Both new purchases and restored transactions arrive here.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postPurchaseStateChange(order);
        }
    }

    
    /**
     * Updates the associated {@link PurchaseObserver} with the state of the receipt verification. If valid receipt is received, the result contains {@link PurchaseData} in <code>data</code>.
     */
    public static void verificationReturned(PurchaseData order, VerificationResult result) {
        // The result is passed through unchanged, including a failed status.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postVerifyResponse(order, result);
        }
    }
    
    
    /**
     * Updates the associated {@link PurchaseObserver} with the state of the delivery of the purchase.
     */
    public static void purchaseDelivered(PurchaseData order, DeliveryResult result) {
        // The delivery result follows the same drop-on-null rule as verification.
        if (sPurchaseObserver != null) {
            sPurchaseObserver.postDeliveryResponse(order, result);
        }
    }


    /**
     * Handles the intent to launch the purchase dialog. Passes the intent to running {@link PurchaseObserver} which will launch the purchase dialog.
     * @param purchaseIntent the intent that launches the purchase dialog
     * @param intent the result intent returned from Google Play.
     */
    public static void buyPageIntentResponse(PendingIntent purchaseIntent, Intent intent) {
        // Without a registered observer no activity exists to launch the buy page, so the intent
        // is discarded.
        if (sPurchaseObserver == null) {
            if (BillingConsts.DEBUG) {
                Log.d(TAG, "UI is not running");
            }
            return;
        }

        // The observer must start the pending intent itself, because this class holds no activity.
        sPurchaseObserver.startBuyPageActivity(purchaseIntent, intent);
    }
}
