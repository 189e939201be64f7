package com.misarel.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account a login or registration reply describes.
 */
public class User {
	public String sessionId;
	public int regProgress;

	public User(JSONObject body) throws JSONException {
		sessionId = body.optString("sessionId", null);
		regProgress = body.optInt("regProgress");
	}
}
