/*
 * Robolectric tests for the more-apps dialog that GetSuggestApp builds for the game. Each test
 * clears the Facebook session, serves a catalog file from a local server and launches dino through
 * Host; the first test checks the grid's four entries, the new marks and where each click leads,
 * and the second checks the toasts with the server stopped or no network. The helpers load the
 * list on a separate thread as the engine does, then idle the main looper so posted work runs
 * before asserting.
 */
package ait.com.suggest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.facebook.Session;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import steam.phatau.Host;
import steam.phatau.R;
import steam.phatau.dino;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	private SuggestAppServer server;
	private dino game;
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Session.setActiveSession(null);
		server = new SuggestAppServer(new File("src/test/resources/catalog.json"));
		game = Host.launchGame(Host.registerStore());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void gridListsTheCatalogAndClicksOpenTheApps() throws Exception {
		// One-element array, so the anonymous listener can record the size it was given; -1 means
		// it never ran.
		final int[] loaded = { -1 };
		GridView grid = showMoreApps(new OnGetAppListener() {
			public void onGetAppInfoDone(int size) {
				loaded[0] = size;
			}
		});
		assertEquals(4, loaded[0]);
		assertEquals(4, grid.getAdapter().getCount());
		// Entry 0 starts with its new mark shown and loses it once clicked.
		assertEquals(View.VISIBLE, newMark(grid, 0));

		click(grid, 0);
		// An app not registered with the package manager opens its market details page.
		assertEquals("market://details?id=com.example.dinorun",
				shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals(View.INVISIBLE, newMark(grid, 0));

		// Registering a launcher activity for entry 3's package makes the click start that app
		// directly.
		ComponentName sky = new ComponentName("com.example.skyrace", "com.example.skyrace.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(sky);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(sky, launcher);
		click(grid, 3);
		assertEquals(sky, shadowOf(app).getNextStartedActivity().getComponent());

		// Entry 1 opens a web address, and entry 2 starts nothing.
		click(grid, 1);
		assertEquals("https://games.example.com/quiz",
				shadowOf(app).getNextStartedActivity().getDataString());
		click(grid, 2);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The back button closes the dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnBack).performClick();
		assertFalse(dialog.isShowing());

		// A fresh dialog still shows entry 0 unmarked, so the clicked state outlives the dialog.
		assertEquals(View.INVISIBLE, newMark(showMoreApps(null), 0));
	}

	@Test
	public void noServerOrNoNetworkTellsThePlayer() {
		// With the server stopped, the request fails and the player gets the connection toast.
		server.stop();
		GetSuggestApp suggestApp = new GetSuggestApp(game, true);
		suggestApp.url = server.getUrl();
		suggestApp.getSuggestApp();
		suggestApp.addDialog();
		Host.idle();
		assertEquals("Can not connect to Internet. Please try again.", ShadowToast.getTextOfLatestToast());

		// With no active network, dino.showMoreApps adds a second toast, and neither call has
		// shown a dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setDefaultNetworkActive(false);
		dino.showMoreApps();
		Host.idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Shows more apps as dino does, from the server stand-in, on the engine's own thread. */
	private GridView showMoreApps(OnGetAppListener listener) throws InterruptedException {
		final GetSuggestApp suggestApp = new GetSuggestApp(game, true);
		suggestApp.url = server.getUrl();
		suggestApp.setOnGetAppListener(listener);
		// join waits for the loading thread, then idle runs what it posted to the main looper, so
		// the dialog exists before it is looked up.
		Thread engine = new Thread(new Runnable() {
			public void run() {
				suggestApp.getSuggestApp();
				suggestApp.addDialog();
			}
		});
		engine.start();
		engine.join();
		Host.idle();
		return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
	}

	private static void click(GridView grid, int position) {
		// A freshly built view for the position is passed as the clicked view, and idle runs the
		// click's posted work.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Host.idle();
	}

	private static int newMark(GridView grid, int position) {
		// Reads the mark from a freshly built view, so it reflects the adapter's current state.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.new_image)
				.getVisibility();
	}
}
