/*
 * Builds and immediately sends an order-submission request. The Builder collects a session id, the
 * order lines and three observers, and build() hands them to a private constructor that passes the
 * observers to MultiLoader and calls startRequest(). When parameters are assembled, setParams
 * writes the session id and turns each OrderFormItem into a JSON object inside the subItems array.
 * The reply's own fields are never read, because parseBody yields an empty string.
 */
package com.misarel.request;

import com.misarel.item.OrderFormItem;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderRequest extends MultiLoader<Object> {
	/**
	 * Fixed int taken from the hash of the simple class name.
	 */
	public static final int HASH_CODE = SubmitOrderRequest.class.getSimpleName().hashCode();
	
	private String sessionId = null;
	private List<OrderFormItem> subItems = null;
	
	private SubmitOrderRequest(Builder builder) {
		super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
		this.sessionId = builder.sessionId;
		this.subItems = builder.subItems;
		
		// Runs after both fields are copied, so setParams sees the builder's values; the Builder's
		// setters must be called before build(), since the request starts inside the constructor.
		this.startRequest();
	}
	
	@Override
	protected String parseBody(JSONObject body) throws JSONException {
		return "";
	}

	@Override
	protected String getApi() {
		return "order/submit_order/1";
	}

	@Override
	protected void setParams(JSONObject postParams) {
		JSONArray arr_params;
		JSONObject item;
		OrderFormItem o;

		try {
			postParams.put("sessionId", sessionId);

			arr_params = new JSONArray();

			// subItems must be non-null: size() on null throws NullPointerException, which the
			// JSONException catch below does not handle. Two order lines yield a subItems array of
			// two objects, each holding num, productId, size and color.
			for (int i = 0; i < subItems.size(); ++i) {
				o = subItems.get(i);

				item = new JSONObject();
				item.put("num", o.num);
				item.put("productId", o.productId);
				item.put("size", o.size);
				item.put("color", o.color);

				arr_params.put(item);
			}
			postParams.put("subItems", arr_params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static class Builder {
		private String sessionId = null;
		private List<OrderFormItem> subItems = null;
		
		private OnParseObserver2<? super Object> parseObserver = null;
		private OnLoadObserver2 loadObserver = null;
		private OnFailSessionObserver2 failSessionObserver = null;
		
		public Builder setSessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}
		
		public Builder setSubItems(List<OrderFormItem> subItems) {
			this.subItems = subItems;
			return this;
		}
		
		public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver, OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
			this.parseObserver = parseObserver;
			this.loadObserver = loadObserver;
			this.failSessionObserver = failSessionObserver;
			return this;
		}
		
		public SubmitOrderRequest build() {
			return new SubmitOrderRequest(this);
		}
	}
}
