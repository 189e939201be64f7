/*
 * Extends the common response with a registration progress value, a session ID and member data;
 * progress is compared against the three constants.
 */
package com.misarel.item;

import com.misarel.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse {
	public static final int E_REG_PROGRESS_REGISTER = 1;  // 注册
	public static final int E_REG_PROGRESS_REGISTER_MORE = 2;
	public static final int E_REG_PROGRESS_REGISTER_CARD = 3;
	
	public int regProgress = 0;
	public String sessionId = "";
	public User memberInfo = null;
	
	public LoginResponse(){
		
	}
	
	public LoginResponse(JSONObject jsonData) throws JSONException{
		// Only regProgress and sessionId are read here; memberInfo remains null, and the inherited
		// fields keep their defaults.
		regProgress = jsonData.has("regProgress") ? jsonData.getInt("regProgress") : 0;
		sessionId = jsonData.has("sessionId") ? jsonData.getString("sessionId") : "";
	}
}
