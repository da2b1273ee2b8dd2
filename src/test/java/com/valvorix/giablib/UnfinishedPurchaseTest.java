/*
 * Checks that consumable purchases marked unfinished in Inventory are delivered, unlocked and
 * consumed, through Host's in-process store and the game's MyBillingService. Each test buys items
 * with own, which goes through the store's buy intent and can mark the purchase unfinished. It
 * then waits with waitUntilOwned until the store's owned list and the unfinished count reach the
 * expected numbers. Unlock state is read from DatabasePreferences. The game is launched before own
 * when start-up handling must not see the items.
 */
package com.valvorix.giablib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.facebook.Session;
import com.valvorix.example.testgiab.MyBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import steam.phatau.DatabasePreferences;
import steam.phatau.Host;
import steam.phatau.dino;

@RunWith(RobolectricTestRunner.class)
public class UnfinishedPurchaseTest {
	private Host.Store store;

	@Before
	public void setUp() {
		// No Facebook session is left active from another test.
		Session.setActiveSession(null);
		store = Host.registerStore();
		store.setPaying(true);
	}

	@Test
	public void unfinishedPurchaseIsDeliveredAndConsumedAtStart() throws Exception {
		// The item is marked unfinished before the launch, so the game's start-up handling finds
		// it; 0 owned and 0 unfinished means it was consumed and its mark cleared.
		own(dino.SKU_ROBOT_LEVEL, true);
		Host.launchGame(store);
		waitUntilOwned(0, 0);
		assertTrue(unlocked(dino.SKU_ROBOT_LEVEL));
		assertEquals("You have successfully bought 'Level Robot'", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneUnfinishedItemIsHandledAlone() throws Exception {
		dino game = Host.launchGame(store);
		own(dino.SKU_DINO_LEVEL, true);
		own(dino.SKU_ROBOT_LEVEL, true);
		final List<String> events = new ArrayList<String>();
		billing(game).handleUnfinishedPurchase(dino.SKU_DINO_LEVEL, "inapp", true,
				new BillingService.HandleUnfinishedPurchaseResult() {
					public void onFailed(Purchase info) {
						events.add("failed " + info.getSku());
					}

					public void onSucceed(Purchase info) {
						events.add("succeed " + info.getSku());
					}

					public void onCompleteHandlingUnifinishedPurchases() {
						events.add("complete");
					}

					public void onStartHandlingUnfinishedPurchases() {
						events.add("start");
					}
				});
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events.contains("complete");
			}
		});
		// Only the named SKU is handled: robot stays locked, still owned and still marked, hence
		// the counts of 1 and 1 below.
		assertEquals(Arrays.asList("start", "succeed " + dino.SKU_DINO_LEVEL, "complete"), events);
		assertTrue(unlocked(dino.SKU_DINO_LEVEL));
		assertFalse(unlocked(dino.SKU_ROBOT_LEVEL));
		waitUntilOwned(1, 1);
	}

	@Test
	public void retryDeliversAgainAndConsumeItemConsumes() throws Exception {
		dino game = Host.launchGame(store);
		final MyBillingService billing = billing(game);
		own(dino.SKU_DINO_LEVEL, true);
		// retryHandlingItem needs the Purchase object, so it is taken from a fresh inventory
		// query.
		billing.getInventory(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				billing.retryHandlingItem(inv.getPurchase(dino.SKU_DINO_LEVEL));
			}
		});
		waitUntilOwned(0, 0);
		assertTrue(unlocked(dino.SKU_DINO_LEVEL));

		// Bought but not marked unfinished, so only the consumeItem call below removes it from the
		// store.
		own(dino.SKU_ROBOT_LEVEL, false);
		final IabResult[] consumed = new IabResult[1];
		billing.consumeItem(dino.SKU_ROBOT_LEVEL, new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				consumed[0] = result;
			}
		});
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return consumed[0] != null;
			}
		});
		assertTrue(consumed[0].isSuccess());
		assertEquals(0, owned().size());
	}

	/** The game's billing, made as dino makes its own. */
	private static MyBillingService billing(dino game) {
		MyBillingService billing = new MyBillingService(game);
		billing.setMyDino(game);
		return billing;
	}

	/** Buys the item in the store; unfinished marks it as a consumable the game has not finished. */
	private Purchase own(String sku, boolean unfinished) throws Exception {
		// API version 3 and the package name; the buy intent's saved intent holds the purchase
		// JSON under INAPP_PURCHASE_DATA, which Purchase parses with an empty signature.
		PendingIntent buy = store.getBuyIntent(3, "steam.phatau", sku, "inapp", "")
				.getParcelable("BUY_INTENT");
		Intent result = shadowOf(buy).getSavedIntent();
		Purchase purchase = new Purchase("inapp", result.getStringExtra("INAPP_PURCHASE_DATA"), "");
		// Flagged consumable, since each test expects the item to leave the store once handled.
		purchase.mIsConsumable = true;
		if (unfinished) {
			Inventory.markUnfinishedPurchase(RuntimeEnvironment.getApplication(), purchase, true);
		}
		return purchase;
	}

	private List<String> owned() {
		// Owned items are the store's purchase data list for inapp; a null continuation token asks
		// for the first page.
		return store.getPurchases(3, "steam.phatau", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	/**
	 * Polls until both counts match at the same time, so a consumed item whose unfinished mark is
	 * not yet cleared keeps the wait going.
	 */
	private void waitUntilOwned(final int owned, final int unfinished) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owned().size() == owned && Inventory.getUnfinishedPurchaseCount(
						RuntimeEnvironment.getApplication()) == unfinished;
			}
		});
	}

	private static boolean unlocked(String sku) {
		// Unlock state is read through the game's own key pair.
		return DatabasePreferences.getInstance().getUnlockState(sku, dino.KEY_ENCRYPT,
				dino.KEY_DECRYPT);
	}
}
