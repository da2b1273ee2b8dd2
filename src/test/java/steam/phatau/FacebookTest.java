/*
 * Tests the game's Facebook features against GraphStore's graph. Each test starts with no session,
 * the user Me and friends Ann 300, Bob 200 and Cid 50. The ranking screen lists everyone by score,
 * showing a badge for the top three and a number for the rest, and can open an invite dialog.
 * sendScore shows a toast only when a posted score improves the rank. postComment's feed dialog
 * reports success, reports failure when no one is signed in, and stays silent on cancel.
 */
package steam.phatau;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphStore;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private dino game;

	@Before
	public void launch() throws Exception {
		Session.setActiveSession(null);
		GraphStore.reset();
		GraphStore.setUser("1", "Me");
		GraphStore.addFriend("2", "Ann", 300);
		GraphStore.addFriend("3", "Bob", 200);
		GraphStore.addFriend("4", "Cid", 50);
		game = Host.launchGame(Host.registerStore());
	}

	@Test
	public void rankingShowsFriendsThenPostsAndRanksTheScore() throws Exception {
		// showRanking only requests FbRanking, so the test builds it from the recorded intent and
		// idles to let the friend list load.
		dino.showRanking(150);
		Intent intent = shadowOf(game).getNextStartedActivity();
		FbRanking ranking = Robolectric.buildActivity(FbRanking.class, intent).setup().get();
		Host.idle();

		assertEquals(View.GONE, ranking.findViewById(R.id.progressBar).getVisibility());
		assertEquals("Me", text(ranking.findViewById(R.id.usrName)));
		// 150 sits below Ann's 300 and Bob's 200 but above Cid's 50, so the user ranks third.
		assertEquals("3", text(ranking.findViewById(R.id.orderRanking)));
		ListView list = (ListView) ranking.findViewById(R.id.listViewFriend);
		// Rows go by score, highest first: Ann, Bob, Me, Cid. The first three show no rank text
		// over the nofb1 to nofb3 backgrounds, while the fourth shows 4 over avatar.
		String[] names = { "Ann", "Bob", "Me", "Cid" };
		int[] badges = { R.drawable.nofb1, R.drawable.nofb2, R.drawable.nofb3, R.drawable.avatar };
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row.findViewById(R.id.nameText)));
			TextView rank = (TextView) row.findViewById(R.id.rankingText);
			assertEquals(i < 3 ? "" : "4", rank.getText().toString());
			assertEquals(badges[i], shadowOf(rank.getBackground()).getCreatedFromResId());
		}
		// Row 2 is the user's own, holding the score passed to showRanking.
		assertEquals("150", text(list.getAdapter().getView(2, null, list).findViewById(R.id.scoreText)));

		ranking.findViewById(R.id.btnInvite).performClick();
		Dialog invite = ShadowDialog.getLatestDialog();
		assertTrue(invite instanceof WebDialog && invite.isShowing());
		assertEquals("apprequests", shadowOf(invite).getTitle());
		// Clicking Send in the apprequests dialog closes it.
		Host.click(invite.getWindow().getDecorView(), "Send");
		assertFalse(invite.isShowing());

		ranking.findViewById(R.id.btn_back_home).performClick();
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void sendScoreTellsOnlyAnImprovedRank() {
		// a declined score is not posted, so the next one has no earlier rank to improve on
		Session.declineNextRequestFor("publish_actions");
		dino.sendScore(10);
		Host.idle();
		dino.sendScore(250);
		Host.idle();
		// The 250 after the decline is posted but has no earlier rank, so no toast. The 10 that
		// follows ranks fourth, below Cid's 50, which is worse and so again gives no toast.
		assertEquals(0, ShadowToast.shownToastCount());

		dino.sendScore(10);
		Host.idle();
		assertEquals(0, ShadowToast.shownToastCount());

		dino.sendScore(250);
		Host.idle();
		// 250 beats Bob's 200 and is beaten only by Ann's 300, so the rank moves from 4 to 2. The
		// toast names the friend now just below.
		assertEquals("Me, you are now number 2 (was 4), ahead of Bob (200)",
				ShadowToast.getTextOfLatestToast());

		dino.sendScore(120);
		Host.idle();
		// 120 ranks third, behind 300 and 200, which is worse than 2, so the count stays at one.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void postCommentReportsPostErrorAndNothingOnCancel() {
		dino.postComment("I beat the T-Rex", "T-Rex");
		Host.idle();
		Dialog feed = ShadowDialog.getLatestDialog();
		assertEquals("feed", shadowOf(feed).getTitle());
		Host.click(feed.getWindow().getDecorView(), "Send");
		assertEquals("Post to facebook successful", ShadowToast.getTextOfLatestToast());

		dino.postComment("Again", "T-Rex");
		Host.idle();
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
		// Cancelling the feed dialog adds no toast.
		assertEquals(1, ShadowToast.shownToastCount());

		// Resetting the graph removes the signed-in user, so the post that follows fails.
		GraphStore.reset();
		dino.postComment("No one signed in", "T-Rex");
		Host.idle();
		Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Send");
		assertEquals("Post to facebook fail. Try again !", ShadowToast.getTextOfLatestToast());
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
