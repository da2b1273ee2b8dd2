/*
 * Tests buying levels through dino.buyItem against the Host store. Each test starts with no
 * Facebook session, a freshly bound store and a launched game that has already queried the
 * inventory once. payFor takes a paid purchase along its full path: it opens the store screen,
 * sends its intent and hands the started activity's intent back to onActivityResult. The outcome
 * is judged from toasts, dialogs and the encrypted unlock flags in DatabasePreferences.
 */
package steam.phatau;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.Session;
import com.valvorix.giablib.Inventory;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyLevelTest {
	private Host.Store store;
	private dino game;

	@Before
	public void launch() throws Exception {
		// Clearing the session first lets startWiresTheConnectorAndBilling prove that the game's
		// start opens a new one.
		Session.setActiveSession(null);
		store = Host.registerStore();
		game = Host.launchGame(store);
	}

	@Test
	public void startWiresTheConnectorAndBilling() {
		assertSame(game, dino.myDino);
		assertNotNull(game.facebookConnector);
		assertNotNull(Session.getActiveSession());
		assertTrue(ait.game.model.Utils.screenDimession.y > 0);
		// launchGame returns once the first getPurchases call arrives, so a count of exactly one
		// means start queried the inventory a single time.
		assertEquals(1, store.queries);
	}

	@Test
	public void unpaidPurchaseFailsAndUnlocksNothing() throws Exception {
		// setPaying was never called, so the store refuses the payment and the purchase fails.
		dino.buyItem(dino.SKU_DINO_LEVEL);
		waitForToast("Purchase failed: Unable to buy item");
		assertFalse(unlocked(dino.SKU_DINO_LEVEL));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void paidPurchaseIsDeliveredAndConsumed() throws Exception {
		payFor(dino.SKU_DINO_LEVEL);
		waitForToast("You have successfully bought 'Level Dinosaur'");
		assertTrue(unlocked(dino.SKU_DINO_LEVEL));
		assertTrue(DatabasePreferences.getInstance().getPurchaseState());
		Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertTrue(loading instanceof LoadingDialog);
		// Consumption runs on its own thread, so this waits until the store lists nothing owned
		// and Inventory has no unfinished purchase. Only then must the loading dialog be closed.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return owned().isEmpty()
						&& Inventory.getUnfinishedPurchaseCount(game) == 0;
			}
		});
		assertFalse(loading.isShowing());
	}

	@Test
	public void unsoldItemOffersRetryThatDeliversAgain() throws Exception {
		game.isInSelectCharacter = true;
		payFor("ait.dino.unknown");
		// The wait skips the LoadingDialog and ends on the first other dialog shown, the retry
		// prompt.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				return latest != null && latest.isShowing() && !(latest instanceof LoadingDialog);
			}
		});
		assertEquals("There was an error on transaction. Please restart your game to retry!",
				ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		Dialog retry = ShadowDialog.getLatestDialog();
		Host.click(retry.getWindow().getDecorView(), "Yes");
		// Clicking Yes must add exactly one toast and close the prompt, yet the unknown SKU still
		// stays locked.
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(retry.isShowing());
		assertFalse(unlocked("ait.dino.unknown"));
	}

	@Test
	public void storeScreenCancelBadDataAndASecondPurchaseUnlockNothing() throws Exception {
		store.setPaying(true);
		openStoreScreen(dino.SKU_ROBOT_LEVEL);
		dino.buyItem(dino.SKU_DINO_LEVEL);
		// The robot level's store screen is still open, so a second buyItem is rejected before
		// reaching the store.
		waitForToast("Purchase failed: IllegalStateException: Cannot start 2 purchases at the same time!");
		// A RESPONSE_CODE of 1 is reported as a cancel. The intent with no extras that follows
		// adds no toast, which keeps the count at two.
		game.onActivityResult(1583, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
		waitForToast("Purchase cancelled");
		game.onActivityResult(1583, Activity.RESULT_OK, new Intent());
		assertEquals(2, ShadowToast.shownToastCount());

		openStoreScreen(dino.SKU_DINO_LEVEL);
		// A purchase data string that is not valid JSON must end in the parse failure toast and
		// unlock neither level.
		game.onActivityResult(1583, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{"));
		waitForToast("Purchase failed: Failed to parse purchase data.");
		assertFalse(unlocked(dino.SKU_ROBOT_LEVEL) || unlocked(dino.SKU_DINO_LEVEL));
	}

	/** Makes the store pay, buys the item and hands the store screen's result to the game. */
	private void payFor(String sku) throws Exception {
		store.setPaying(true);
		ShadowActivity.IntentSenderRequest request = openStoreScreen(sku);
		request.send();
		// Sending the store screen's request starts an activity on the application; that
		// activity's intent carries the purchase result back to the game.
		Intent result = shadowOf(game.getApplication()).getNextStartedActivity();
		game.onActivityResult(request.requestCode, Activity.RESULT_OK, result);
	}

	/** Buys the item and waits until the store's screen is started for it. */
	private ShadowActivity.IntentSenderRequest openStoreScreen(String sku) throws Exception {
		// The earlier request is kept by identity, so the wait ends only when buyItem raises a new
		// request, not on a leftover one.
		final ShadowActivity.IntentSenderRequest before = shadowOf(game).getLastIntentSenderRequest();
		dino.buyItem(sku);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(game).getLastIntentSenderRequest() != before;
			}
		});
		return shadowOf(game).getLastIntentSenderRequest();
	}

	/**
	 * Also goes through Host.Store.getPurchases, so each call adds one to store.queries.
	 */
	private java.util.List<String> owned() {
		return store.getPurchases(3, game.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	/**
	 * Reads the encrypted unlock flag with the same key pair the game uses to write it.
	 */
	static boolean unlocked(String sku) {
		return DatabasePreferences.getInstance().getUnlockState(sku, dino.KEY_ENCRYPT,
				dino.KEY_DECRYPT);
	}

	static void waitForToast(final String text) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
