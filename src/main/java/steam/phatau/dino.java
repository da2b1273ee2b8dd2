/*
 * Game activity whose onCreate stores itself in the static myDino, initializes DatabasePreferences
 * and wires up the Facebook connector and the billing service. Lifecycle and activity-result calls
 * are forwarded to both. A purchase starts at buyItem and passes through MyBillingService, whose
 * listener callbacks here show and drop the loading dialog and report failures; nativeAdd,
 * requestDeliverItem and requestGetDevPayload are instance methods the billing service can reach
 * through setMyDino.
 */
package steam.phatau;

import ait.com.suggest.GetSuggestApp;
import ait.game.model.FacebookConnector;
import ait.game.model.Utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valvorix.example.testgiab.MyBillingService;
import com.valvorix.giablib.BillingServiceListener;
import com.valvorix.giablib.IabResult;
import com.valvorix.giablib.Purchase;

/**
 * The game's start. The engine that draws the game is not part of this code; the static methods
 * below are the calls it makes into Java, each through myDino.
 */
public class dino extends Activity implements BillingServiceListener {
	public static final String SKU_DINO_LEVEL = "ait.dino.dinolevel";
	public static final String SKU_ROBOT_LEVEL = "ait.dino.robotlevel";
	// AES key and IV of the unlock states the engine reads back
	public static final String KEY_ENCRYPT = "phatau.unlock.k1";
	public static final String KEY_DECRYPT = "phatau.unlock.iv";

	/**
	 * Set in each onCreate, so the last created instance wins; every static method reads it and
	 * fails with NullPointerException before any activity has been created.
	 */
	public static dino myDino;
	public FacebookConnector facebookConnector;
	public boolean isInSelectCharacter = false;

	// Purchases need an Activity, so the game keeps its own billing service.
	private MyBillingService billingService;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myDino = this;
		// Initialized before the billing service starts, since nativeAdd and requestGetDevPayload
		// read these preferences.
		DatabasePreferences.getInstance().initialize(this);
		// Fills the shared Utils.screenDimession point with the display size for other code to
		// read.
		getWindowManager().getDefaultDisplay().getSize(Utils.screenDimession);

		facebookConnector = new FacebookConnector(this);
		facebookConnector.onCreate(savedInstanceState);

		// The dino and listener are set before handleUnfinishedPurchases, so anything it reports
		// already has somewhere to go.
		billingService = new MyBillingService(this);
		billingService.setMyDino(this);
		billingService.setBillingServiceListener(this);
		billingService.handleUnfinishedPurchases();
	}

	@Override
	protected void onStart() {
		super.onStart();
		facebookConnector.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		facebookConnector.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookConnector.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result reaches both handlers; the billing service gets only the data intent, not
		// the request or result code.
		facebookConnector.onActivityResult(requestCode, resultCode, data);
		billingService.handleOnActivityResult(data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Billing is disposed before the activity finishes tearing down.
		billingService.dispose();
		super.onDestroy();
	}

	public static void showRanking(int score) {
		Intent intent = new Intent(myDino, FbRanking.class);
		intent.putExtra("score", score);
		myDino.startActivity(intent);
	}

	/**
	 * One SendScore object is set as both the fetch and post callback on the connector before send
	 * starts; its listener toasts the new and old ranking and the player passed.
	 */
	public static void sendScore(int score) {
		SendScore sendScore = new SendScore()
				.setOnCompteteListener(new FacebookConnector.OnCompletePostListener() {
					@Override
					public void onCompletePostListener(String name, int score, int oldRanking,
							String passedName, int passedScore, int newRanking) {
						myDino.showToast(name + ", you are now number " + newRanking + " (was "
								+ oldRanking + "), ahead of " + passedName + " (" + passedScore
								+ ")");
					}
				});
		myDino.facebookConnector.setFetchUsersScoreCallback(sendScore);
		myDino.facebookConnector.setPostScoreCallback(sendScore);
		sendScore.send(score);
	}

	public static void postComment(final String comment, final String nameMonster) {
		final PostComment postComment = new PostComment()
				.setOnCompletePostCommentListener(new FacebookConnector.OnCompletePostCommentListener() {
					@Override
					public void onCompletePostCommentListener(String message, boolean state) {
						myDino.showToast(message);
					}
				});
		// The listener is set before posting so the connector has it when the comment completes.
		myDino.facebookConnector.setPostCommentListener(postComment);
		// the comment dialog needs the UI thread
		myDino.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				postComment.post(comment, nameMonster);
			}
		});
	}

	public static void buyItem(String sku) {
		myDino.billingService.requestPurchase(sku, true);
	}

	public static void showMoreApps() {
		GetSuggestApp suggestApp = new GetSuggestApp(myDino, true);
		suggestApp.getSuggestApp();
		suggestApp.addDialog();
	}

	/**
	 * True only for the two known SKUs; any other SKU, or a null one, gives false.
	 */
	public boolean requestDeliverItem(Purchase purchase) {
		String sku = purchase.getSku();
		return SKU_DINO_LEVEL.equals(sku) || SKU_ROBOT_LEVEL.equals(sku);
	}

	public void nativeAdd(String sku) {
		// Stores the unlock state as the text true, encrypted with the two constants, then updates
		// the saved purchase state.
		DatabasePreferences.getInstance().updateUnlockState(sku, "true", KEY_ENCRYPT, KEY_DECRYPT);
		DatabasePreferences.getInstance().updatePurchaseState();
	}

	public String requestGetDevPayload() {
		// The developer payload is the stored Facebook id.
		return DatabasePreferences.getInstance().getFbId();
	}

	public void showToast(final String msg) {
		// Posted to the UI thread, so showToast can be called from engine or worker threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(dino.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onStartHandlingPurchase(Purchase purchase) {
		loadingDialog = LoadingDialog.createAndShow(this);
	}

	@Override
	public void onPurchaseSucceed(Purchase purchase) {
		dismissLoadingDialog();
	}

	@Override
	public void onPurchaseFailed(IabResult result, Purchase purchase) {
		dismissLoadingDialog();
		// Code 1001 offers a retry dialog; every other failure code only shows a toast with the
		// result's message.
		if (result.getResponse() == 1001) {
			billingService.showRetryDialogue();
		} else {
			showToast("Purchase failed: " + result.getMessage());
		}
	}

	@Override
	public void onPurchaseCancelled(IabResult result) {
		dismissLoadingDialog();
		showToast("Purchase cancelled");
	}

	@Override
	public void onGoogleInAppBillingSetupFailed(IabResult result) {
		showToast("In-app billing is not available: " + result.getMessage());
	}

	private void dismissLoadingDialog() {
		// Guarded, so a second dismissal, or one with no dialog shown, does nothing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
