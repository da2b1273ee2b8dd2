package steam.phatau;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the tests: the store that answers the billing bind, the game's launch, and
 * waits for work that the code's own threads post to the main thread.
 */
public class Host {
	/** The store stand-in, counting the inventory queries that reach it. */
	public static class Store extends PlayStore {
		/**
		 * Volatile because the game's own threads call getPurchases while waitFor reads the count
		 * on the test thread.
		 */
		public volatile int queries = 0;

		Store() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
			// Counted only after the store has answered, so a query that throws is not counted.
			queries++;
			return answer;
		}
	}

	public static Store registerStore() {
		Store store = new Store();
		// The action and the package must match the game's bind intent; otherwise the bind finds
		// no service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND")
						.setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayStore"), store);
		return store;
	}

	/** Launches the game and waits until its start has read the store's inventory. */
	public static dino launchGame(final Store store) throws Exception {
		dino game = Robolectric.setupActivity(dino.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return store.queries > 0;
			}
		});
		// Runs whatever the inventory read posted, so its answers are handled before the game is
		// returned.
		idle();
		return game;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked after every idle, about every 10 ms. The test fails only after
		// a check made past the ten-second deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The pause gives the game's background threads time to post their work between looper
			// runs.
			Thread.sleep(10);
		}
	}

	/** Prints the views that the activity shows and saves its screen as a PNG. */
	public static void show(Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println(activity.getClass().getSimpleName() + " shows:");
		print(root, "  ");
		// At least 1 by 1, because Bitmap.createBitmap throws on a width or height of zero, as a
		// view that has not been laid out would give.
		Bitmap screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
				Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png);
	}

	private static void print(View view, String indent) {
		// Views that are not visible are left out, together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	/** Clicks the view under root that shows the text. */
	public static void click(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			fail("no view shows " + text);
		}
		view.performClick();
		// Runs the work the click posted, so the caller sees its effects straight away.
		idle();
	}

	private static View find(View view, String text) {
		// Depth-first search in child order; the first TextView whose whole text equals the given
		// text wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
