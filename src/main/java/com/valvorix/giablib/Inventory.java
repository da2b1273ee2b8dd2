package com.valvorix.giablib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds SKU details and purchases keyed by SKU; a second entry for the same SKU replaces the
 * first.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	private Context mContext;

	Inventory(Context context) {
		mContext = context;
	}

	static SharedPreferences getUnfinishedSkuPrefs(Context context) {
		return context.getSharedPreferences("ufps", Context.MODE_PRIVATE);
	}

	static void markUnfinishedPurchase(Context context, Purchase p,
			boolean unfinished) {
		p.mMarkDeliveredLocally = unfinished;
		SharedPreferences prefs = getUnfinishedSkuPrefs(context);

		// The stored list always starts and ends with a comma, e.g. ",gold___true,gem___false,",
		// so every entry can be matched as ",entry,".
		String unfinishedSkus = prefs.getString("ufps", ",");
		// An entry is the SKU plus "___" plus the consumable flag, so one SKU can be listed twice
		// if it was marked with both flag values.
		String theSku = p.mSku + "___" + p.mIsConsumable;

		if (unfinished) {
			if (!unfinishedSkus.contains("," + theSku + ",")) {
				// need to add it
				unfinishedSkus += theSku + ",";
				prefs.edit().putString("ufps", unfinishedSkus).commit();
			}
		} else {
			if (unfinishedSkus.contains("," + theSku + ",")) {
				// need to remove it
				unfinishedSkus = unfinishedSkus.replace("," + theSku + ",", ",");
				prefs.edit().putString("ufps", unfinishedSkus).commit();
			}
		}
	}

	public static int getUnfinishedPurchaseCount(Context context) {
		String unfinishedSkus = getUnfinishedSkuPrefs(context).getString(
				"ufps", ",");
		// the stored list starts with a comma, so split yields a leading empty entry
		return unfinishedSkus.equals(",") ? 0 : unfinishedSkus.split(",").length - 1;
	}

	static boolean isUnfinishedPurchase(Context context, Purchase p) {
		// Matching only the SKU prefix finds an entry whatever its consumable flag is.
		String theSku = p.mSku + "___";
		String unfinishedSkus = getUnfinishedSkuPrefs(context).getString(
				"ufps", ",");
		return unfinishedSkus.contains("," + theSku);
	}

	static boolean isConsumablePurchase(Context context, Purchase p) {
		// This only reports true while the SKU is still in the unfinished list with the consumable
		// flag set.
		String theSku = p.mSku + "___" + true;
		String unfinishedSkus = getUnfinishedSkuPrefs(context).getString(
				"ufps", ",");
		return unfinishedSkus.contains("," + theSku + ",");
	}

	/** Returns the SkuDetails for sku or null if don't have */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** Returns the Purchase for sku or null if don't have */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * Returns whether we have a purchase of the given SKU. Note that this just
	 * checks whether we have a purchase in the inventory; it does not verify
	 * that the purchase is still valid.
	 */
	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	/** Return whether or not details about the requested skuKey we have. */
	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	/**
	 * Removes a sku from the purchase map.
	 */
	public void erasePurchase(String sku) {
		if (mPurchaseMap.containsKey(sku))
			mPurchaseMap.remove(sku);
	}

	/** Returns a list of all owned product IDs. */
	List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	/**
	 * Returns a list of all owned product IDs of a given type.
	 * 
	 * @param itemType
	 *            The item type of the products to return
	 */
	List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()) {
			if (p.getItemType().equals(itemType))
				result.add(p.getSku());
		}
		return result;
	}

	/** Returns a list of all purchases. */
	List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	/**
	 * Purchases that are in the unfinished list get their local delivered mark cleared and may
	 * have their consumable flag restored before they are stored.
	 */
	void addPurchase(Purchase p) {
		if (isUnfinishedPurchase(mContext, p))
			p.mMarkDeliveredLocally = false;
		if (isConsumablePurchase(mContext, p))
			p.mIsConsumable = true;
		mPurchaseMap.put(p.getSku(), p);
	}
}
