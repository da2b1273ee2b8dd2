/*
 * Stand-in for the Facebook SDK's Graph request (Graph service, not rebuilt here): requests are
 * answered by GraphStore, and callbacks run on the main thread, as the SDK delivers them.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/**
	 * Each request is answered by GraphStore and runs separately on the main thread, and the
	 * method returns nothing; the SDK sends the batch over the network off the main thread and
	 * returns a RequestAsyncTask.
	 */
	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			handler.post(new Runnable() {
				public void run() {
					request.callback.onCompleted(request.execute());
				}
			});
		}
	}

	public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		executeBatchAsync(new Request(session, "me", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				GraphObject user = response.getGraphObject();
				callback.onCompleted(user == null ? null : (GraphUser) user, response);
			}
		}));
	}

	public static void executeMyFriendsRequestAsync(Session session,
			final GraphUserListCallback callback) {
		executeBatchAsync(new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					users = new ArrayList<GraphUser>();
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						users.add(new GraphData(data.optJSONObject(i)));
					}
				}
				callback.onCompleted(users, response);
			}
		}));
	}

	private Response execute() {
		try {
			return new Response(new GraphData(GraphStore.request(session, graphPath, parameters,
					httpMethod)), null);
		} catch (FacebookException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

	/**
	 * Only the id and the name can be read here, fewer fields than the SDK's GraphUser offers.
	 */
	private static class GraphData implements GraphUser {
		private final JSONObject json;

		GraphData(JSONObject json) {
			this.json = json;
		}

		public JSONObject getInnerJSONObject() {
			return json;
		}

		public String getId() {
			return json.optString("id");
		}

		public String getName() {
			return json.optString("name");
		}
	}
}
