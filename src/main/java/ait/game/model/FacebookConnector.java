/*
 * Wraps Facebook SDK session handling for the game's score board and feed posts. Each public
 * request records a pending action, then either runs it at once on an open active session or logs
 * in first. The session status callback runs that action once the session opens, and
 * handlePendingAction dispatches it to the matching Graph request or feed dialog. Results go back
 * through callback interfaces that the caller registers with setters. The host activity must
 * forward onCreate, onStart, onStop, onActivityResult and onSaveInstanceState so the active
 * session exists, receives the callback and survives restarts.
 */
package ait.game.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import steam.phatau.DatabasePreferences;
import steam.phatau.FbRanking;
import steam.phatau.Utilities;
import steam.phatau.dino;

public class FacebookConnector {
	/**
	 * Names the request to run once the session is usable. Only one can wait at a time, so a newer
	 * request replaces one that has not yet run.
	 */
	private enum PendingAction {
		NONE, LOGIN, FETCH_FRIENDS, FETCH_SCORES, POST_SCORE, FETCH_USR_INFO, POST_COMMENT
	}
	/**
	 * Needed before a score can be posted; postScoreAction asks for it when the session lacks it.
	 */
	private static final String PUBLISH_ACTIONS = "publish_actions";
	/**
	 * Needed before the score list can be read; fetchUserScoreAction asks for it when the session
	 * lacks it.
	 */
	private static final String FRIENDS_GAMES_ACTIVITY = "friends_games_activity";
	private static final String TAG = FacebookConnector.class.getSimpleName();
	private String subject;
	private String comment;
	public static final String URL_KINGFISHER = "https://play.google.com/store/apps/details?id=steam.phatau";
	public static final String FB_NAME_LINK = "Phá Tàu";
	/**
	 * postCommentAction picks one entry by index as the feed picture.
	 */
	public static final String[] URL_IMAGE = { "http://images.example/albums/game/icon_app.png" };

	/**
	 * Optional; when set, its progress bar is shown as the session opens and before a score is
	 * posted.
	 */
	FbRanking fbRaking = null;
	String URL_DOWNLOAD_GOOGLE_TEST = "https://play.google.com/store/apps/details?id=";

	/**
	 * Shared by the public entry points, the status callback and the request callbacks. It is
	 * reset to NONE when a request or dialog completes, or when the session reports an exception.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	private Activity mActivity;
	/**
	 * Fetched once, on the first open while still null. The id stored from it is the one
	 * postScoreAction posts under and the one fetchUserScoreAction matches to find the player.
	 */
	private GraphUser mUser;
	/**
	 * Set by postScore before any login, so the value survives until postScoreAction runs later.
	 */
	private int score;
	private FetchUsersScoreCallback fetchUsersScoreCallback = null;
	private FetchFriendsListCallback fetchFriendsCallback;
	private OnCompletePostCommentListener postCommentListener;
	private PostScoreCallback postScoreCallback;
	private FetchUserInfo fetchUserInfo;
	/**
	 * The player's own row from the latest score fetch, found by comparing ids with the stored
	 * Facebook id; used to compute the rank.
	 */
	private FacebookUser myFb;
	/**
	 * When true, a score fetch also reports the player's rank through fetchUserInfo. fetchUsrScore
	 * turns it on, and only the setter turns it off.
	 */
	private boolean isFetchUsrInfo = false;

	/**
	 * Runs the waiting action once the session opens. On the first open the current user is
	 * fetched first so the Facebook id is stored before scores are posted under it. A declined
	 * permission request comes back opened with an exception, and the waiting action is dropped
	 * rather than asked for again.
	 */
	Session.StatusCallback statusCallback = new Session.StatusCallback() {

		public void call(final Session session, final SessionState state,
				Exception exception) {
			if (exception != null) {
				pendingAction = PendingAction.NONE;
			} else if (state == SessionState.OPENED) {

				Utilities.log("state 1");
				if (fbRaking != null) {
					fbRaking.showProgressBar();
					Utilities.log("state 12");
				}
				if (mUser == null) {
					Utilities.log("state 123");
					Request.executeMeRequestAsync(session,
							new Request.GraphUserCallback() {

								public void onCompleted(GraphUser user,
										Response response) {
									Utilities.log("state 11");
									mUser = user;
									if (user != null) {
										DatabasePreferences.getInstance()
												.updateFbId(user.getId());
									}
									Utilities.log("mUser = user");
									handlePendingAction();
								}
							});
				} else {
					Utilities.log("state 2");
					handlePendingAction();
				}
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				Utilities.log("state 3");
				handlePendingAction();
			}
		}
	};

	/**
	 * The three dialog fields hold the open feed dialog, its action and its params; the completion
	 * listener clears them.
	 */
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;

	/**
	 * The activity is used for permission requests and for opening sessions; the feed dialog uses
	 * dino.myDino instead.
	 */
	public FacebookConnector(Activity activity) {
		mActivity = activity;
	}

	public void setFbRaking(FbRanking fbRaking) {
		this.fbRaking = fbRaking;
	}

	public void setFetchUsrInfo(boolean isFetchUsrInfo) {
		this.isFetchUsrInfo = isFetchUsrInfo;
	}

	public void setPostCommentListener(
			OnCompletePostCommentListener postCommentListener) {
		this.postCommentListener = postCommentListener;
	}

	public static interface OnCompletePostCommentListener {
		public void onCompletePostCommentListener(String message, boolean state);
	}

	public void setFetchUserInfo(FetchUserInfo fetchUserInfo) {
		this.fetchUserInfo = fetchUserInfo;
	}

	/**
	 * The third argument is the player's 1-based rank in the sorted score list, not the score
	 * value.
	 */
	public static interface FetchUserInfo {
		public void onFetchUserInfo(String id, String name, int score);
	}

	public static interface FetchFriendsListCallback {
		public void listFriends(List<FacebookUser> users);
	}

	public static interface FetchUsersScoreCallback {
		public void listUsersScore(List<FacebookUser> users);
	}

	public static interface PostScoreCallback {
		public void onCompleted(boolean posted);
	}

	public static interface OnCompletePostListener {
		public void onCompletePostListener(String msg, int dead, int bullet,
				String weapon, int score, int coins);
	}

	/**
	 * The action is recorded before login so the status callback can run it once the session
	 * opens. With an already open session it runs immediately.
	 */
	private void performPublish(PendingAction action) {
		pendingAction = action;
		Utilities.log("perform publish: " + action.toString());
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			handlePendingAction();
		} else {
			login();
		}
	}

	/**
	 * NONE and LOGIN fall through without doing anything; each other action maps to one method.
	 */
	private void handlePendingAction() {

		Utilities.log("handlePendingAction: " + pendingAction.toString());

		if (pendingAction == PendingAction.FETCH_FRIENDS) {
			fetchFriendsAction();
		} else if (pendingAction == PendingAction.FETCH_SCORES) {
			fetchUserScoreAction();
		} else if (pendingAction == PendingAction.POST_SCORE) {
			postScoreAction();
		} else if (pendingAction == PendingAction.FETCH_USR_INFO) {
			fetchUsrScore();
		} else if (pendingAction == PendingAction.POST_COMMENT) {
			postCommentAction();
		}
	}

	/**
	 * Turns on the rank flag and reuses the score fetch, whose callback then reports the rank. If
	 * read permission is still missing, the action left waiting is FETCH_SCORES, but the flag
	 * stays on, so the rank is still reported later.
	 */
	private void fetchUsrScore() {
		isFetchUsrInfo = true;
		fetchUserScoreAction();
	}

	/**
	 * Builds the feed story: the fixed name and link, the stored comment as the description, and
	 * one picture.
	 */
	private void postCommentAction() {
		Bundle params = new Bundle();
		int numLinks = URL_IMAGE.length;
		int random = Utilities.randInRange(numLinks - 1, 0);
		params.putString("name", FB_NAME_LINK);
		params.putString("description", comment);
		params.putString("picture", URL_IMAGE[random]);
		params.putString("link", URL_KINGFISHER);
		showDialogWithoutNotificationBar("feed", params);
	}

	/**
	 * Builds the web dialog for the active session and sets the fullscreen window flag before show
	 * so the status bar stays hidden. It keeps the action and params until the listener clears
	 * them.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
		dialog = new WebDialog.Builder(dino.myDino,
				Session.getActiveSession(), action, params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					public void onComplete(Bundle values,
							FacebookException error) {
						pendingAction = PendingAction.NONE;

						// A non-empty result bundle means the story was posted. A user cancel
						// arrives as FacebookOperationCanceledException and reports nothing to the
						// listener.
						if (values != null && values.size() > 0) {
							Utilities.log("complete post comment ");
							postCommentListener.onCompletePostCommentListener(
									"Post to facebook successful", true);
						}

						if (error != null
								&& !(error instanceof FacebookOperationCanceledException)) {
							Utilities.log("error post comment");
							postCommentListener
									.onCompletePostCommentListener(
											"Post to facebook fail. Try again !",
											false);
						}
						dialog = null;
						dialogAction = null;
						dialogParams = null;
					}

				}).build();
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogAction = action;
		dialogParams = params;
		dialog.show();
	}

	/**
	 * Posts the stored score for the player. The request needs the session's publish permission
	 * and uses the Facebook id saved when the session first opened.
	 */
	private void postScoreAction() {
		if (fbRaking != null) {
			fbRaking.showProgressBar();
		}

		Utilities.log("post Score ");
		Session session = Session.getActiveSession();
		// Without publish_actions, asks for it and leaves POST_SCORE waiting; the status callback
		// calls this method again once the token is updated.
		if (session.getPermissions().contains(PUBLISH_ACTIONS)) {
			Utilities.log("post Score 2");

			// The path is the stored id followed by /scores; for example, id 123 gives
			// "123/scores".
			String graphPath = String.format("%s/scores", DatabasePreferences
					.getInstance().getFbId());
			Bundle parameters = new Bundle();

			parameters.putString("score", String.valueOf(score));

			parameters.putString("access_token", session.getAccessToken());

			Request requestScore = new Request(session, graphPath, parameters,
					HttpMethod.POST, new Request.Callback() {

						public void onCompleted(Response response) {
							Utilities.log("post Score 3");
							pendingAction = PendingAction.NONE;
							boolean result = false;
							GraphObject graphObject = response.getGraphObject();
							JSONObject jsonObject = (null != graphObject) ? graphObject
									.getInnerJSONObject() : null;
							// result stays false when there is no graph object or when the key is
							// missing or not a boolean, so a failed post reports false.
							if (jsonObject != null) {
								try {
									result = jsonObject
											.getBoolean("FACEBOOK_NON_JSON_RESULT");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Called on failure as well as success, so a caller can hide its
							// progress on either outcome.
							if (postScoreCallback != null) {
								postScoreCallback.onCompleted(result);
							}
						}
					});

			Request.executeBatchAsync(requestScore);
		} else {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
					mActivity, Arrays.asList(PUBLISH_ACTIONS)));
			this.pendingAction = PendingAction.POST_SCORE;
			Utilities.log("post Score 4");
		}

	}

	/**
	 * Friends are wrapped with a score of 0. fUsers stays null when the request returned no users,
	 * and the callback still receives that null.
	 */
	private void fetchFriendsAction() {
		Utilities.log("fetchFriendsAction");
		Session session = Session.getActiveSession();
		Request.executeMyFriendsRequestAsync(session,
				new Request.GraphUserListCallback() {

					public void onCompleted(List<GraphUser> users,
							Response response) {
						pendingAction = PendingAction.NONE;
						List<FacebookUser> fUsers = null;
						if (users != null) {
							fUsers = new ArrayList<FacebookUser>();
							for (GraphUser user : users) {
								FacebookUser fUser = new FacebookUser(
										user.getName(), user.getId(), 0);
								fUsers.add(fUser);
							}

						}
						Utilities.log("fetchFriendsAction end");
						pendingAction = PendingAction.NONE;
						if (fetchFriendsCallback != null) {
							fetchFriendsCallback.listFriends(fUsers);
						}

					}
				});
	}

	/**
	 * Reads the scores list under the application id. When the read permission is missing, it asks
	 * for it and leaves FETCH_SCORES waiting for the status callback.
	 */
	public void fetchUserScoreAction() {
		Session session = Session.getActiveSession();
		if (session.getPermissions().contains(FRIENDS_GAMES_ACTIVITY)) {
			String graphPath = String.format("%s/scores",
					session.getApplicationId());
			Bundle parameters = new Bundle();
			parameters.putString("fields", "score");
			parameters.putString("access_token", session.getAccessToken());

			Request requestScore = new Request(session, graphPath, parameters,
					HttpMethod.GET, new Request.Callback() {

						public void onCompleted(Response response) {
							pendingAction = PendingAction.NONE;
							Utilities.log("response : " + response.toString());
							FacebookRequestError error = response.getError();
							List<FacebookUser> users = null;
							if (error == null) {
								try {
									// A malformed row throws JSONException, which ends the loop.
									// users keeps the rows read so far and is still delivered.
									JSONObject json = response.getGraphObject()
											.getInnerJSONObject();
									JSONArray dataArray = json
											.getJSONArray("data");
									users = new ArrayList<FacebookUser>();
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject row = dataArray
												.getJSONObject(i);
										JSONObject user = row
												.getJSONObject("user");
										String name = user.getString("name");
										String id = user.getString("id");
										int score = row.getInt("score");
										FacebookUser facebookUser = new FacebookUser(
												name, id, score);
										users.add(facebookUser);
										DatabasePreferences preferences = DatabasePreferences
												.getInstance();

										String myId = preferences.getFbId();
										String destId = facebookUser.getId();
										Utilities.log("myId " + myId
												+ " destId" + destId);
										if (myId.equals(destId)) {
											Utilities.log(" so sanh id bang nhau ");
											// The row whose id equals the stored Facebook id is
											// kept for the rank lookup below.
											myFb = facebookUser;
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							// Nothing is delivered after a request error, since users stays null.
							if (fetchUsersScoreCallback != null && users != null) {
								// highest score first
								Comparator<FacebookUser> comparator = Collections
										.reverseOrder();
								Collections.sort(users, comparator);
								fetchUsersScoreCallback.listUsersScore(users);

								if (isFetchUsrInfo) {
									// Uses the position after sorting. For example, a player third
									// in the list is at index 2 and is reported as rank 3. A
									// player not in the list gives -1 and no report.
									int ranking = users.indexOf(myFb);
									if (ranking >= 0) {
										fetchUserInfo.onFetchUserInfo(
												myFb.getId(), myFb.getName(),
												ranking + 1);
									}
								}
							}
						}
					});
			Request.executeBatchAsync(requestScore);
		} else {
			session.requestNewReadPermissions(new Session.NewPermissionsRequest(
					mActivity, Arrays.asList(FRIENDS_GAMES_ACTIVITY)));
			this.pendingAction = PendingAction.FETCH_SCORES;
		}

	}

	/**
	 * Saves the session into the bundle so onCreate can rebuild it with restoreSession.
	 */
	public void onSaveInstanceState(Bundle outState) {

		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	/**
	 * Passes the login or permission activity result to the active session, which then reports the
	 * new state through statusCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(mActivity, requestCode,
				resultCode, data);
	}

	/**
	 * Paired with onStart, so the callback only receives state changes while the activity is
	 * started.
	 */
	public void onStop() {
		Session.getActiveSession().removeCallback(statusCallback);
	}

	public void onStart() {
		Session.getActiveSession().addCallback(statusCallback);

	}

	/**
	 * Ensures an active session exists before any other method runs, since the others fetch the
	 * active session and use it directly. The session is restored from saved state if possible,
	 * otherwise created new. A session with a cached token (CREATED_TOKEN_LOADED) is opened for
	 * read at once.
	 */
	public void onCreate(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();

		Settings.isLoggingBehaviorEnabled(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(mActivity, null,
						statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setCallback(statusCallback));
			}
		}

	}

	public void fetchUserScore() {
		Utilities.log("fetch user score");
		performPublish(PendingAction.FETCH_SCORES);
	}

	/**
	 * The score is stored first because the post may only run after login or a permission grant.
	 */
	public void postScore(int score) {
		this.score = score;
		performPublish(PendingAction.POST_SCORE);

	}

	public void fetchFriendsList() {
		Utilities.log("fetch fb");
		performPublish(PendingAction.FETCH_FRIENDS);
	}

	public void fetchUsrInfo() {
		Utilities.log("fetch fb");
		performPublish(PendingAction.FETCH_USR_INFO);
	}

	/**
	 * The comment becomes the feed description once the dialog opens, after login if needed.
	 */
	public void postCommentFacebook(String comment, String subject) {
		Utilities.log("fetch fb");
		this.comment = comment;
		this.subject = subject;
		performPublish(PendingAction.POST_COMMENT);
	}

	/**
	 * A session that is neither opened nor closed is opened for read directly. Any other session
	 * goes through openActiveSession, which makes a new active session and allows the login UI
	 * because of true.
	 */
	public void login() {
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(mActivity)
					.setCallback(statusCallback));
		} else {
			Session.openActiveSession(mActivity, true, statusCallback);
		}
	}

	public void setFetchFriendsCallback(
			FetchFriendsListCallback fetchFriendsCallback) {
		this.fetchFriendsCallback = fetchFriendsCallback;
	}

	public void setFetchUsersScoreCallback(
			FetchUsersScoreCallback fetchUsersScoreCallback) {
		this.fetchUsersScoreCallback = fetchUsersScoreCallback;
	}

	public void setPostScoreCallback(PostScoreCallback postScoreCallback) {
		this.postScoreCallback = postScoreCallback;
	}

}
