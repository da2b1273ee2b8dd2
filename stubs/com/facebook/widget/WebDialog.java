/*
 * Stand-in for the Facebook SDK's web dialog (Graph service, not rebuilt here): a plain dialog
 * that shows the action and its parameters. Send completes it with the result bundle that
 * GraphStore gives, or with its error; Cancel or Back completes it cancelled.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphStore;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private final Session session;
	private final String action;
	private OnCompleteListener onCompleteListener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			WebDialog dialog = new WebDialog(context, session, action, parameters);
			dialog.onCompleteListener = listener;
			return dialog;
		}
	}

	/**
	 * The parameters are only listed as text in plain views, whereas the SDK loads the dialog as a
	 * web page in a WebView.
	 */
	private WebDialog(Context context, Session session, String action, Bundle parameters) {
		super(context);
		this.session = session;
		this.action = action;
		setTitle(action);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(context);
		for (String key : parameters.keySet()) {
			text.append(key + ": " + parameters.get(key) + "\n");
		}
		layout.addView(text);
		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		layout.addView(send);
		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		layout.addView(cancel);
		setContentView(layout);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				complete(null, new FacebookOperationCanceledException("User canceled log in."));
			}
		});
	}

	/**
	 * The result bundle comes straight from GraphStore with no network call, unlike the SDK's
	 * dialog, which gets it from the service's page.
	 */
	private void send() {
		dismiss();
		try {
			complete(GraphStore.dialog(session, action), null);
		} catch (FacebookException e) {
			complete(null, e);
		}
	}

	private void complete(Bundle values, FacebookException error) {
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(values, error);
		}
	}
}
