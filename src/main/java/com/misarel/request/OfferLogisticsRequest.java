/*
 * Submits a logistics price offer. The builder collects the session id, logistics id, amount and
 * observers, and build() creates the request, whose constructor starts it. setParams sends those
 * three values, and parseBody returns the logisticsOfferId from the response as an Integer, or
 * null.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：物流对业务进行报价接口
 */
public class OfferLogisticsRequest extends MultiLoader<Object> {

	public static final int HASH_CODE = OfferLogisticsRequest.class.getSimpleName().hashCode();
	
	private String  sessionId   = null;
	private int     logisticsId = 0;
	private int     amount      = 0;
	
	private OfferLogisticsRequest(Builder builder) {
		super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
		this.sessionId   = builder.sessionId;
		this.logisticsId = builder.logisticsId;
		this.amount      = builder.amount;
		startRequest();
	}

	@Override
	protected Integer parseBody(JSONObject jobj) throws JSONException {
		Integer logisticsOfferId = null;
		// Read only when the key is present: a response value of 57 yields Integer 57, and a
		// missing key yields null. getInt throws JSONException for a value it cannot read as an
		// int.
		if (jobj.has("logisticsOfferId")) {
			logisticsOfferId = jobj.getInt("logisticsOfferId");
		}
		return logisticsOfferId;
	}

	@Override
	protected String getApi() {
		return "logistics/offer_logistics/1";
	}

	@Override
	protected void setParams(JSONObject jobj) {
		try {
			jobj.put("sessionId", sessionId);
			// logisticsId and amount default to 0, so an unset value is sent as 0 and not omitted.
			jobj.put("logisticsId", logisticsId);
			jobj.put("amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static class Builder {
		private String sessionId = null;
		private int    logisticsId         = 0;
		private int    amount              = 0;
		private OnParseObserver2<? super Object> parseObserver = null;
		private OnLoadObserver2 loadObserver = null;
		private OnFailSessionObserver2 failSessionObserver = null;
		
		public Builder() {}
		
		public Builder setSessionId(final String sessionId) {
			this.sessionId = sessionId;
			return this;
		}
		
		public Builder setLogisticsId(final int logisticsId) {
			this.logisticsId = logisticsId;
			return this;
		}
		
		public Builder setAmount(final int amount) {
			this.amount = amount;
			return this;
		}
		
		/**
		 * Sets all three observers together; any argument passed as null replaces an earlier
		 * observer with null.
		 */
		public Builder setObserverListener(final OnParseObserver2<? super Object> parseObserver, 
				final OnLoadObserver2 loadObserver, final OnFailSessionObserver2 failSessionObserver) {
			this.parseObserver = parseObserver;
			this.loadObserver = loadObserver;
			this.failSessionObserver = failSessionObserver;
			return this;
		}
		
		/**
		 * Each call creates and starts a new offer request.
		 */
		public OfferLogisticsRequest build() {
			return new OfferLogisticsRequest(this);
		}
	}
}
