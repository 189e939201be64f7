/*
 * Sends the edited fields of one product. The builder gathers the session id, product id, scalar
 * details, three string lists and the observers, and build() constructs the request, which copies
 * everything and starts at once. setParams writes each field under a key of the same name and
 * wraps the lists in JSONArray. parseBody ignores the response and returns an empty string.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：更改商品信息接口
 */
public class ModifyProductRequest extends MultiLoader<Object> {

	public static final int HASH_CODE = ModifyProductRequest.class.getSimpleName().hashCode();

	private String sessionId;
	private int productId;
	private String name;
	private int price;
	private String description;
	private int minNum;
	/**
	 * The lists are assigned from the builder rather than copied, so the request and the caller
	 * share the same list objects.
	 */
	private List<String> size;
	private List<String> color;
	private List<String> imageUrls;
	private String specification;
	private String deliveryPlace;
	private String receivingPlace;

	private ModifyProductRequest(Builder builder) {
		super(builder.failSessionObserver, null, builder.loadObserver,
				builder.parseObserver, false, false);
		this.sessionId = builder.sessionId;
		this.productId = builder.productId;
		this.name = builder.name;
		this.price = builder.price;
		this.description = builder.description;
		this.minNum = builder.minNum;
		this.size = builder.size;
		this.color = builder.color;
		this.imageUrls = builder.imageUrls;
		this.specification = builder.specification;
		this.deliveryPlace = builder.deliveryPlace;
		this.receivingPlace = builder.receivingPlace;
		// Starts only after all twelve fields have been copied from the builder.
		startRequest();
	}

	@Override
	protected String parseBody(JSONObject jobj) throws JSONException {
		return "";
	}

	@Override
	protected String getApi() {
		return "product/modify/1";
	}

	@Override
	protected void setParams(JSONObject jobj) {
		try {
			jobj.put("sessionId", sessionId);
			// Unset int fields still go out: a builder without setProductId, setPrice or setMinNum
			// sends productId 0, price 0 and minNum 0. Null strings behave differently, because
			// put drops their keys from the object.
			jobj.put("productId", productId);
			jobj.put("name", name);
			jobj.put("price", price);
			jobj.put("description", description);
			jobj.put("minNum", minNum);
			// Each list becomes a JSON array of its strings; for example, a size list of "S" and
			// "M" is written as "size":["S","M"].
			jobj.put("size", new JSONArray(size));
			jobj.put("color", new JSONArray(color));
			jobj.put("imageUrls", new JSONArray(imageUrls));
			jobj.put("specification", specification);
			jobj.put("deliveryPlace", deliveryPlace);
			jobj.put("receivingPlace", receivingPlace);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each setter overwrites its field and returns the same builder, so calls chain and the last
	 * value given for a field wins.
	 */
	public static class Builder {
		private String sessionId;
		private int productId;
		private String name;
		private int price;
		private String description;
		private int minNum;
		private List<String> size;
		private List<String> color;
		private List<String> imageUrls;
		private String specification;
		private String deliveryPlace;
		private String receivingPlace;

		private OnParseObserver2<? super Object> parseObserver = null;
		private OnLoadObserver2 loadObserver = null;
		private OnFailSessionObserver2 failSessionObserver = null;

		public Builder() {
		}

		public Builder setSessionId(final String sessionId) {
			this.sessionId = sessionId;
			return this;
		}

		public Builder setProductId(final int productId) {
			this.productId = productId;
			return this;
		}

		public Builder setName(final String name) {
			this.name = name;
			return this;
		}

		public Builder setPrice(final int price) {
			this.price = price;
			return this;
		}

		public Builder setDescription(final String description) {
			this.description = description;
			return this;
		}

		public Builder setMinNum(final int minNum) {
			this.minNum = minNum;
			return this;
		}

		public Builder setSize(final List<String> size) {
			this.size = size;
			return this;
		}

		public Builder setColor(final List<String> color) {
			this.color = color;
			return this;
		}

		public Builder setImageUrls(final List<String> imageUrls) {
			this.imageUrls = imageUrls;
			return this;
		}

		public Builder setSpecification(final String specification) {
			this.specification = specification;
			return this;
		}

		public Builder setDeliveryPlace(final String deliveryPlace) {
			this.deliveryPlace = deliveryPlace;
			return this;
		}

		public Builder setReceivingPlace(final String receivingPlace) {
			this.receivingPlace = receivingPlace;
			return this;
		}

		public Builder setObserverListener(
				final OnParseObserver2<? super Object> parseObserver,
				final OnLoadObserver2 loadObserver,
				final OnFailSessionObserver2 failSessionObserver) {
			this.parseObserver = parseObserver;
			this.loadObserver = loadObserver;
			this.failSessionObserver = failSessionObserver;
			return this;
		}

		/**
		 * Every call creates a new request that starts immediately, so calling build() twice sends
		 * two modify calls.
		 */
		public ModifyProductRequest build() {
			return new ModifyProductRequest(this);
		}
	}
}
