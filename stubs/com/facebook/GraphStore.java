/*
 * Stand-in for Facebook's Graph service (not rebuilt here): an in-memory store of the signed-in
 * user, their friends and the app's scores, which Request and WebDialog read and write. It holds
 * no user until a run's own call sets one.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphStore {
	private static JSONObject user;
	private static final List<JSONObject> friends = new ArrayList<JSONObject>();
	private static final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
	private static int posts = 0;

	public static synchronized void setUser(String id, String name) {
		user = person(id, name);
	}

	public static synchronized void addFriend(String id, String name, int score) {
		friends.add(person(id, name));
		scores.put(id, score);
	}

	public static synchronized void reset() {
		user = null;
		friends.clear();
		scores.clear();
	}

	private static JSONObject person(String id, String name) {
		try {
			return new JSONObject().put("id", id).put("name", name);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Answers me, me/friends, {appId}/scores and POST {userId}/scores.
	 */
	static synchronized JSONObject request(Session session, String graphPath, Bundle parameters,
			HttpMethod method) throws JSONException {
		if (session == null || !session.isOpened() || user == null) {
			throw new FacebookException("An active access token must be used");
		}
		String myId = user.getString("id");
		if (method == HttpMethod.POST && graphPath.equals(myId + "/scores")) {
			scores.put(myId, Integer.parseInt(parameters.getString("score")));
			return new JSONObject().put("FACEBOOK_NON_JSON_RESULT", true);
		}
		if (method == HttpMethod.GET && graphPath.equals("me")) {
			return user;
		}
		if (method == HttpMethod.GET && graphPath.equals("me/friends")) {
			return new JSONObject().put("data", new JSONArray(friends));
		}
		if (method == HttpMethod.GET && graphPath.equals(session.getApplicationId() + "/scores")) {
			JSONArray data = new JSONArray();
			List<JSONObject> players = new ArrayList<JSONObject>(friends);
			players.add(user);
			for (JSONObject player : players) {
				Integer score = scores.get(player.getString("id"));
				if (score != null) {
					data.put(new JSONObject().put("user", player).put("score", score));
				}
			}
			return new JSONObject().put("data", data);
		}
		throw new FacebookException("Unknown path components: /" + graphPath);
	}

	/**
	 * What a completed dialog returns: the id of the post or request it made.
	 */
	public static synchronized Bundle dialog(Session session, String action) {
		if (session == null || !session.isOpened() || user == null) {
			throw new FacebookException("An active access token must be used");
		}
		Bundle values = new Bundle();
		values.putString(action.equals("feed") ? "post_id" : "request",
				user.optString("id") + "_" + (++posts));
		return values;
	}
}
