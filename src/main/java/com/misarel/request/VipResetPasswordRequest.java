/*
 * Builds and immediately starts a request that resets a session's VIP password using a validation
 * code. The Builder collects the session id, the new password, the code and three observers, and
 * build() runs the private constructor, which copies them and calls startRequest(). setParams
 * sends sessionId and validateCode, and sends the new password only as its MD5.getDigest value.
 * The reply's fields are not read, because parseBody returns an empty string.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;
import com.misarel.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class VipResetPasswordRequest extends MultiLoader<Object> {
	public static final int HASH_CODE = VipResetPasswordRequest.class.getSimpleName().hashCode();
	
	private String sessionId = null;
	private String vipPasswd = null;
	private String validateCode = null;
	
	private VipResetPasswordRequest(Builder builder) {
		super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
		this.sessionId = builder.sessionId;
		this.vipPasswd = builder.vipPasswd;
		this.validateCode = builder.validateCode;
		
		// Called after all three fields are copied, so setParams reads the builder's values rather
		// than nulls.
		this.startRequest();
	}

	@Override
	protected String parseBody(JSONObject body) throws JSONException {
		return "";
	}

	@Override
	protected String getApi() {
		return "account/reset_vip_password/1";
	}

	@Override
	protected void setParams(JSONObject postParams) {
		try {
			postParams.put("sessionId", sessionId);
			// The field and key are vipPasswd while the Builder setter is setVipPassword; only the
			// digest is put in the parameters.
			postParams.put("vipPasswd", MD5.getDigest(vipPasswd));
			postParams.put("validateCode", validateCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class Builder {
		private String sessionId = null;
		private String vipPasswd = null;
		private String validateCode = null;
		
		private OnParseObserver2<? super Object> parseObserver = null;
		private OnLoadObserver2 loadObserver = null;
		private OnFailSessionObserver2 failSessionObserver = null;
		
		public Builder setSessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}
		
		public Builder setVipPassword(String vipPassword) {
			this.vipPasswd = vipPassword;
			return this;
		}
		
		public Builder setValidateCode(String validateCode) {
			this.validateCode = validateCode;
			return this;
		}
		
		public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver, OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
			this.parseObserver = parseObserver;
			this.loadObserver = loadObserver;
			this.failSessionObserver = failSessionObserver;
			return this;
		}
		
		public VipResetPasswordRequest build() {
			return new VipResetPasswordRequest(this);
		}
	}
}
