/*
 * Builds and immediately starts a request asking whether the session's account has a VIP password,
 * sending sessionId as its only parameter. The answer does not travel back as the parsed value,
 * which is an empty string. Instead, parseBody writes it into the shared AppGlobalData singleton,
 * so callers read vipHasPassword there.
 */
package com.misarel.request;

import com.misarel.app.AppGlobalData;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class VipHasPasswordRequest extends MultiLoader<Object> {
	public static final int HASH_CODE = VipHasPasswordRequest.class.getSimpleName().hashCode();
	
	private String sessionId = null;
	
	private VipHasPasswordRequest(Builder builder) {
		super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
		this.sessionId = builder.sessionId;
		
		// Comes after sessionId is copied, so the parameter is set before the request begins.
		this.startRequest();
	}

	@Override
	protected Object parseBody(JSONObject body) throws JSONException {
		// If the key is absent, the previous global value stays unchanged. A value that is not an
		// integer makes getInt throw JSONException, which the throws clause passes to the caller.
		if (body.has("hasVipPassword")) {
			AppGlobalData.getInstance().vipHasPassword = body.getInt("hasVipPassword");
		}
		return "";
	}

	@Override
	protected String getApi() {
		return "account/has_vip_password/1";
	}

	@Override
	protected void setParams(JSONObject postParams) {
		try {
			postParams.put("sessionId", sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static class Builder {
		private String sessionId = null;
		
		private OnParseObserver2<? super Object> parseObserver = null;
		private OnLoadObserver2 loadObserver = null;
		private OnFailSessionObserver2 failSessionObserver = null;
		
		public Builder setSessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}
		
		public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver, OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
			this.parseObserver = parseObserver;
			this.loadObserver = loadObserver;
			this.failSessionObserver = failSessionObserver;
			return this;
		}
		
		public VipHasPasswordRequest build() {
			return new VipHasPasswordRequest(this);
		}
	}
}
