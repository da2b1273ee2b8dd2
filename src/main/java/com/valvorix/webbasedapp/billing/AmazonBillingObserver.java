/*
 * Maps Amazon in-app purchasing callbacks onto a smaller set of abstract hooks for subclasses. A
 * user id response starts a purchase-updates request from that user's offset, which comes from the
 * subclass or, if it has none, from a SharedPreferences file for that user. Each updates response
 * reports revoked and purchased SKUs, saves the new offset in the same two ways and asks for more
 * while isMore is set. User id, update and purchase responses each run on a new thread that reads
 * and writes mCurrentUserId. Callbacks named on... are posted to the handler, while handle...
 * hooks run on those worker threads.
 */
package com.valvorix.webbasedapp.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.valvorix.webbasedapp.utils.Log;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * The AmazonBillingObserver class is derived from the BasePurchasingObserver class that observes
 * transaction information from the Amazon App Store. Responses are processed on background
 * threads and results are delivered to subclasses through the given handler where needed.
 */
public abstract class AmazonBillingObserver extends BasePurchasingObserver
{
    private final String TAG = "AmazonBillingObserver";
    /**
     * Id of the user whose offsets are read and stored; it is null until the first user id or
     * purchase response.
     */
    private String mCurrentUserId;
    private Context mContext;
    /**
     * Hooks that report user id changes, errors and item data are posted here, so they run on this
     * handler's thread.
     */
    private Handler mHandler;

    public AmazonBillingObserver(Context context, Handler handler)
    {
        super(context);
        mContext = context;
        mHandler = handler;
    }

    /**
     * Receives the currently signed in app's customer user ID.
     * Requests purchase updates starting at the stored offset and reports a changed user ID.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response)
    {
        super.onGetUserIdResponse(response);

        // Each response gets its own thread, and this callback returns right after start.
        Thread bgThread = new Thread()
        {
            @Override
            public void run()
            {
                String userId = response.getUserId();
                // Updates start from this user's stored offset.
                Offset offset = getOffsetFromUserId(userId);
                // A null means the subclass keeps no offset for this user, so the offset is read
                // from the "offset" key of that user's preferences file.
                if (offset == null)
                {
                    SharedPreferences prefs = getPrefs(userId);
                    offset = Offset.fromString(prefs.getString("offset", ""));
                }

                PurchasingManager.initiatePurchaseUpdatesRequest(offset);

                // On the first response mCurrentUserId is null, so onUserIdChanged(null, id) is
                // posted; a repeat of the same id posts nothing.
                if (mCurrentUserId == null || !mCurrentUserId.equals(userId))
                {
                    final String oldUserId = mCurrentUserId;
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs later on the handler's thread, so both ids are captured.
                            onUserIdChanged(oldUserId, userId);
                        }
                    });
                }
                // Set after the post, which is safe because the runnable uses the captured
                // oldUserId.
                mCurrentUserId = userId;
            }
        };
        bgThread.start();
    }

    /**
     * No-op hook, posted to the handler when an updates request fails.
     */
    protected void onPurchasingInformationUpdatingFailed()
    {
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
    {
        super.onPurchaseUpdatesResponse(response);

        Thread bgThread = new Thread()
        {
            @Override
            public void run()
            {
                // Revoked SKUs are handled before the status is checked, so they are processed
                // even when the request failed.
                Set<String> refundedItemIds = response.getRevokedSkus();
                for (String itemId : refundedItemIds)
                {
                    handleRefundedItem(itemId);
                }

                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus status = response
                        .getPurchaseUpdatesRequestStatus();
                if (status == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL)
                {
                    Set<Receipt> recs = response.getReceipts();
                    for (Receipt receipt : recs)
                    {
                        Item.ItemType type = receipt.getItemType();
                        SubscriptionPeriod period = null;
                        // Only subscriptions carry a period; for other item types the hook gets
                        // null.
                        if (type == Item.ItemType.SUBSCRIPTION)
                        {
                            period = receipt.getSubscriptionPeriod();
                        }
                        handleSuccessfullyPurchasedItem(receipt.getSku(), type, period);
                    }
                    Offset newOffset = response.getOffset();

                    // The subclass stores the offset first; when it returns false, the offset is
                    // committed to the preferences of the response's user id, synchronously on
                    // this worker thread.
                    if (!storeOffsetOfCurrentUserId(mCurrentUserId, newOffset))
                    {
                        SharedPreferences prefs = getPrefs(response.getUserId());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("offset", newOffset.toString());
                        editor.commit();
                    }

                    // Requests the next page from the new offset, which arrives as another call to
                    // this method.
                    if (response.isMore())
                    {
                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    }
                }
                else if (status == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED)
                {
                    // Only FAILED is reported; any other status besides SUCCESSFUL does nothing.
                    Log.e(TAG,
                            "onPurchaseUpdatesResponse: PurchaseUpdatesRequestStatus.FAILED");
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onPurchasingInformationUpdatingFailed();
                        }
                    });
                }
            }
        };
        bgThread.start();
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response)
    {
        super.onPurchaseResponse(response);
        Thread bgThread = new Thread()
        {
            @Override
            public void run()
            {

                String userId = response.getUserId();
                // A purchase by a different user switches mCurrentUserId and requests updates from
                // the subclass offset only, without the preferences fallback or onUserIdChanged.
                if (!userId.equals(mCurrentUserId))
                {
                    mCurrentUserId = userId;
                    PurchasingManager.initiatePurchaseUpdatesRequest(getOffsetFromUserId(userId));
                }

                final PurchaseResponse.PurchaseRequestStatus status = response.getPurchaseRequestStatus();

                if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL)
                {
                    Receipt rec = response.getReceipt();
                    Item.ItemType type = rec.getItemType();
                    SubscriptionPeriod period = null;
                    if (type == Item.ItemType.SUBSCRIPTION)
                    {
                        period = rec.getSubscriptionPeriod();
                    }
                    handleSuccessfullyPurchasedItem(rec.getSku(), type, period);
                }
                else if (status == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED)
                {
                    // Only the request id is passed, because this case is not given a receipt.
                    handleAlreadyPurchasedEntileItem(response.getRequestId());
                }
                else
                {
                    // Every other status is posted to the handler, with status captured as final
                    // for the runnable.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onPurchaseRequestError(status);
                        }
                    });
                }
            }
        };
        bgThread.start();
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode)
    {
        super.onSdkAvailable(isSandboxMode);
        Log.i(TAG, "Amazon SDK's available. SandboxMode = "
                + (isSandboxMode ? "true." : "false."));
    }

    /**
     * No-op hook that receives the available items and the unavailable SKUs.
     */
    protected void onPurchaseableItemsReturned(ArrayList<Item> purchaseableItems,
                                               ArrayList<String> unavailableItems)
    {

    }

    @Override
    public void onItemDataResponse(final ItemDataResponse response)
    {
        super.onItemDataResponse(response);
        // Unlike the other responses, item data is processed on the handler thread rather than a
        // new thread.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final ArrayList<Item> aItems = new ArrayList<Item>();
                final ArrayList<String> uItems = new ArrayList<String>();

                final ItemDataResponse.ItemDataRequestStatus status = response.getItemDataRequestStatus();

                switch (status)
                {
                    case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                        // Collect unavailable SKUs, then fall through to collect the items
                        for (final String s : response.getUnavailableSkus())
                        {
                            uItems.add(s);
                        }

                    case SUCCESSFUL:
                        // Collect all returned items
                        final Map<String, Item> items = response.getItemData();
                        for (final String key : items.keySet())
                        {
                            final Item i = items.get(key);
                            aItems.add(i);
                        }
                        break;

                    case FAILED:
                    // A failed or unknown status returns before the hook, so subclasses are not
                    // told about it.
                    default:
                        return;
                }

                // For example, SUCCESSFUL_WITH_UNAVAILABLE_SKUS with two items and one unknown SKU
                // gives lists of two and one; SUCCESSFUL always gives an empty unavailable list.
                onPurchaseableItemsReturned(aItems, uItems);
            }
        });
    }

    private SharedPreferences getPrefs(String userId)
    {
        // Each user id gets its own preferences file, opened in private mode.
        return mContext.getSharedPreferences(userId, Context.MODE_PRIVATE);
    }

    /**
     * Returning false makes the caller save the offset to that user's preferences file instead.
     */
    protected abstract boolean storeOffsetOfCurrentUserId(String currentUserId, Offset offset);

    /**
     * Returning null makes onGetUserIdResponse fall back to the preferences file;
     * onPurchaseResponse passes the value on as it is.
     */
    protected abstract Offset getOffsetFromUserId(String currentUserId);

    /**
     * Runs on the handler thread; oldUserId is null the first time.
     */
    protected abstract void onUserIdChanged(String oldUserId, String newUserId);

    /**
     * Runs on the handler thread for any purchase status other than SUCCESSFUL or
     * ALREADY_ENTITLED.
     */
    protected abstract void onPurchaseRequestError(PurchaseResponse.PurchaseRequestStatus status);

    protected abstract void handleAlreadyPurchasedEntileItem(String requestId);

    /**
     * Called on a worker thread for each receipt; period is null unless the item is a
     * subscription.
     */
    protected abstract void handleSuccessfullyPurchasedItem(String sku, Item.ItemType itemType,
                                                            SubscriptionPeriod period);

    /**
     * Called on a worker thread once for each revoked SKU in an updates response.
     */
    protected abstract void handleRefundedItem(String sku);
}
