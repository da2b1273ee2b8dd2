/*
 * Stand-in for the Facebook SDK's session (sign-in service, not rebuilt here). There is no login
 * screen: opening signs in at once and every permission asked for is granted, unless a run's own
 * call declines it. State changes reach the callbacks on the main thread, as the SDK delivers them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
	private static final String SAVED_SESSION_KEY = "com.facebook.sdk.Session.saveSessionKey";
	private static Session activeSession;
	private static int tokens = 0;
	private static String declined;

	private final String applicationId;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final ArrayList<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	/**
	 * The app is known to the Graph stand-in by its package name.
	 */
	public Session(Context context) {
		// The SDK reads the application id from the app's metadata; here it is the package name.
		applicationId = context.getPackageName();
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		// allowLoginUI is ignored, so the session opens every time; with false the SDK opens only
		// from a cached token.
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null) {
			Bundle saved = new Bundle();
			saved.putSerializable("state", session.state);
			saved.putString("token", session.accessToken);
			saved.putStringArrayList("permissions", session.permissions);
			bundle.putBundle(SAVED_SESSION_KEY, saved);
		}
	}

	/**
	 * The caching strategy is not used by the stand-in; null when the bundle holds no session.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle.getBundle(SAVED_SESSION_KEY);
		if (saved == null) {
			return null;
		}
		Session session = new Session(context);
		session.state = (SessionState) saved.getSerializable("state");
		session.accessToken = saved.getString("token");
		session.permissions.addAll(saved.getStringArrayList("permissions"));
		session.addCallback(callback);
		return session;
	}

	/**
	 * The user says no to the next request for this permission: the session stays opened with the
	 * permissions it had, and its callbacks get the cancellation.
	 */
	public static void declineNextRequestFor(String permission) {
		declined = permission;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		accessToken = "token" + (++tokens);
		postState(SessionState.OPENED, null);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		grant(request);
	}

	private void grant(NewPermissionsRequest request) {
		if (request.permissions.contains(declined)) {
			declined = null;
			postState(state, new FacebookOperationCanceledException("User canceled log in."));
			return;
		}
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		accessToken = "token" + (++tokens);
		postState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	/**
	 * No login screen is started, so no result belongs to the session.
	 */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void postState(final SessionState newState, final Exception exception) {
		state = newState;
		handler.post(new Runnable() {
			public void run() {
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}
}
