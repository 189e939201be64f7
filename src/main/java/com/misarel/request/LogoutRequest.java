/*
 * Sends a logout call for one session. The builder collects the session id and the three
 * observers. build() constructs the request, whose constructor passes the observers to MultiLoader
 * and calls startRequest() at once. setParams puts the session id into the request JSON, and
 * parseBody returns an empty string without reading the response.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：退出登录接口
 */
public class LogoutRequest extends MultiLoader<Object> {

	public static final int HASH_CODE = LogoutRequest.class.getSimpleName().hashCode();
	
	private String sessionId = null;
	
	private LogoutRequest(Builder builder) {
		super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
		this.sessionId = builder.sessionId;
		// Called only after sessionId is copied, so nothing started here can see the field unset.
		startRequest();
	}

	@Override
	protected String parseBody(JSONObject jobj) throws JSONException {
		return "";
	}

	@Override
	protected String getApi() {
		return "account/logout/1";
	}

	@Override
	protected void setParams(JSONObject jobj) {
		try {
			// When setSessionId was never called, sessionId is null, and JSONObject.put with a
			// null value removes the key, so the body then has no sessionId entry at all.
			jobj.put("sessionId", sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static class Builder {
		private String sessionId = null;
		private OnParseObserver2<? super Object> parseObserver = null;
		private OnLoadObserver2 loadObserver = null;
		private OnFailSessionObserver2 failSessionObserver = null;
		
		public Builder() {}
		
		public Builder setSessionId(final String sessionId) {
			this.sessionId = sessionId;
			return this;
		}
		
		public Builder setObserverListener(final OnParseObserver2<? super Object> parseObserver, 
				final OnLoadObserver2 loadObserver, final OnFailSessionObserver2 failSessionObserver) {
			this.parseObserver = parseObserver;
			this.loadObserver = loadObserver;
			this.failSessionObserver = failSessionObserver;
			return this;
		}
		
		public LogoutRequest build() {
			return new LogoutRequest(this);
		}
	}
}
