/*
 * Shows a Facebook ranking screen for the score passed in the launching Intent. onCreate wires the
 * views and a FacebookConnector, then getInfo registers this activity for every connector callback
 * and asks for the friends list. listFriends shows the friends and posts the score. Its
 * completion, onCompleted, fetches the score list, which listUsersScore puts in place of the
 * friends. Lifecycle and activity results are forwarded to the connector, and a separate invite
 * button opens a request dialog.
 */
package steam.phatau;

import ait.game.model.FacebookConnector;
import ait.game.model.FacebookUser;
import ait.game.view.FriendsListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as every connector callback, so all results land on the same list view.
 */
public class FbRanking extends Activity implements FacebookConnector.FetchUsersScoreCallback,
		FacebookConnector.FetchFriendsListCallback, FacebookConnector.PostScoreCallback,
		FacebookConnector.FetchUserInfo {

	private FacebookConnector facebookConnector;
	private Context mContext;
	private ListView mListView;
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;

	private ProfilePictureView profilePictureView;
	private TextView userName;
	private TextView orderRaning;
	private ProgressBar mProgressBar;

	/**
	 * Read once in onCreate and posted only after the friends list arrives.
	 */
	private int scorePost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);

		profilePictureView = (ProfilePictureView) findViewById(R.id.profilePic);
		userName = (TextView) findViewById(R.id.usrName);
		orderRaning = (TextView) findViewById(R.id.orderRanking);
		mListView = (ListView) findViewById(R.id.listViewFriend);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setVerticalScrollBarEnabled(false);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		// getExtras() is null when the Intent has no extras, which throws here; a missing "score"
		// key reads as 0.
		scorePost = getIntent().getExtras().getInt("score");

		Button btnInvite = (Button) findViewById(R.id.btnInvite);
		btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle params = new Bundle();
				params.putString("message", "Can you beat my scores ???");

				// Opens the Facebook request dialog so the user can invite friends with this
				// message.
				showDialogWithoutNotificationBar("apprequests", params);
			}
		});

		Button btnBack = (Button) findViewById(R.id.btn_back_home);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The connector gets the saved state and a reference to this activity before getInfo
		// starts any request.
		facebookConnector = new FacebookConnector(this);
		facebookConnector.onCreate(savedInstanceState);
		facebookConnector.setFbRaking(this);

		mContext = getApplicationContext();

		DatabasePreferences.getInstance().initialize(mContext);

		getInfo();
	}

	/**
	 * Builds a web dialog on the active session; its listener clears the three dialog fields when
	 * it completes, with or without an error.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
		dialog = new WebDialog.Builder(this, Session.getActiveSession(),
				action, params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (values != null) {
							Utilities.log("values: " + values.toString());
						}

						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
							}
						}

						dialog = null;
						dialogAction = null;
						dialogParams = null;
					}

				}).build();
		// FLAG_FULLSCREEN on the dialog's own window hides the status bar while the dialog shows;
		// it is set before show().
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialogAction = action;

		dialogParams = params;

		dialog.show();
	}

	void showError(String error, boolean logout) {
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	/**
	 * All four callbacks are registered before fetchFriendsList, the first request, because every
	 * later step starts from a callback.
	 */
	private void getInfo() {
		facebookConnector.setFetchUsersScoreCallback(this);
		facebookConnector.setFetchFriendsCallback(this);
		facebookConnector.setPostScoreCallback(this);
		facebookConnector.setFetchUserInfo(this);
		facebookConnector.setFetchUsrInfo(true);
		facebookConnector.fetchFriendsList();
	}

	@Override
	public void onCompleted(boolean result) {
		Utilities.log("post Score success, handle fetch user score");
		facebookConnector.fetchUserScore();
	}

	@Override
	public void listFriends(List<FacebookUser> friends) {
		Utilities.log("listFriends ok");

		// The cast needs the connector to pass an ArrayList; any other List throws
		// ClassCastException.
		FriendsListView.FriendsAdapter adapter = new FriendsListView.FriendsAdapter(mContext,
				(ArrayList<FacebookUser>) friends);
		mListView.setAdapter(adapter);

		// The connector keeps one pending action, so the score is posted once the friends are in.
		facebookConnector.postScore(scorePost);
	}

	@Override
	public void listUsersScore(List<FacebookUser> users) {
		Utilities.log("listUsersScore ok");

		FriendsListView.FriendsAdapter adapter = new FriendsListView.FriendsAdapter(mContext,
				(ArrayList<FacebookUser>) users);
		// Replaces the friends adapter, so the list ends up showing the score ranking.
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		facebookConnector.onStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		facebookConnector.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		facebookConnector.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The connector receives every result before the superclass does.
		facebookConnector.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFetchUserInfo(String userId, String userName, int ranking) {
		profilePictureView.setProfileId(userId);
		this.userName.setText(userName);
		orderRaning.setText("" + ranking);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar = null;
	}

	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}
}
