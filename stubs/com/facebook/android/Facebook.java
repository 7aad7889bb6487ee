/*
 * Stand-in for the Facebook SDK's Facebook session (a sign-in service, not rebuilt here). authorize
 * starts a login Intent for result; authorizeCallback ends it: RESULT_OK with an access_token makes
 * the session valid and calls onComplete, anything else onCancel. request posts nowhere: it needs
 * a valid session and answers with an id made from what was posted.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	public static final String LOGIN = "com.facebook.android.LOGIN";
	public static final String TOKEN = "access_token";

	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private int requestCode;
	private DialogListener listener;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		this.listener = listener;
		requestCode = activityCode;
		Intent login = new Intent(LOGIN);
		login.putExtra("client_id", appId);
		login.putExtra("scope", permissions);
		activity.startActivityForResult(login, activityCode);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || listener == null)
			return;
		String token = data == null ? null : data.getStringExtra(TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			accessToken = token;
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String request(String graphPath, Bundle params, String httpMethod) {
		if (!isSessionValid())
			throw new IllegalStateException("no valid session");
		String posted = String.valueOf(params.get("message"));
		return "{\"id\":\"" + graphPath.replace('/', '_') + "_"
				+ Integer.toHexString(posted.hashCode()) + "\"}";
	}
}
