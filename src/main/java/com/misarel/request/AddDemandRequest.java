/*
 * Posts a new buyer demand to demand/add/1 and reports the demandId from the reply. A Builder
 * collects the fields and three observers. build() calls the private constructor, which passes the
 * observers to MultiLoader, copies the fields and then calls startRequest, so building also starts
 * the request. setParams fills the JSON object it receives with the fields, and parseBody reads
 * the id from a reply object.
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

public class AddDemandRequest extends MultiLoader<Object> {

    /**
     * Hash of the simple name "AddDemandRequest", so every instance shares the same value.
     */
    public static final int HASH_CODE = AddDemandRequest.class.getSimpleName().hashCode();

    private String sessionId = null;
    private int productCategoryId = 0;
    private List<String> imageUrls = null;
    private String sizeReq;
    private int numReq;
    private String deliveryTime;
    private String deliveryPlace;
    private int expectedPrice;
    private String memo;

    /**
     * Private, so requests are made only through Builder.build(). startRequest runs only after
     * every field has been copied from the builder, and the second MultiLoader argument is always
     * null.
     */
    private AddDemandRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
        this.sessionId = builder.sessionId;
        this.productCategoryId = builder.productCategoryId;
        this.imageUrls = builder.imageUrls;
        this.sizeReq = builder.sizeReq;
        this.numReq = builder.numReq;
        this.deliveryTime = builder.deliveryTime;
        this.deliveryPlace = builder.deliveryPlace;
        this.expectedPrice = builder.expectedPrice;
        this.memo = builder.memo;
        startRequest();
    }

    @Override
    protected Integer parseBody(JSONObject obj) throws JSONException {
        // Yields null instead of throwing when demandId is missing; a demandId that is present but
        // not an integer still throws a JSONException.
        return obj.has("demandId") ? obj.getInt("demandId") : null;
    }

    @Override
    protected String getApi() {
        return "demand/add/1";
    }

    @Override
    protected void setParams(JSONObject object) {
        // A JSONException here is printed and swallowed, so the method returns normally with only
        // the keys added before the failure.
        try {
            object.put("sessionId", sessionId);
            object.put("productCategoryId", productCategoryId);
            // The image URL list is sent as a JSON array in list order.
            object.put("imageUrls", new JSONArray(imageUrls));
            object.put("sizeReq", sizeReq);
            object.put("numReq", numReq);
            object.put("deliveryTime", deliveryTime);
            object.put("deliveryPlace", deliveryPlace);
            object.put("expectedPrice", expectedPrice);
            object.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Numeric fields default to 0 and strings to null unless set, and every setter returns the
     * builder for chaining.
     */
    public static class Builder {
        private String sessionId = null;
        private int productCategoryId = 0;
        private List<String> imageUrls = null;
        private String sizeReq;
        private int numReq;
        private String deliveryTime;
        private String deliveryPlace;
        private int expectedPrice;
        private String memo;

        /**
         * All three observers stay null unless setObserverListener is called, and they are handed
         * to MultiLoader as given.
         */
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setProductCategoryId(int productCategoryId) {
            this.productCategoryId = productCategoryId;
            return this;
        }

        public Builder setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
            return this;
        }

        public Builder setSizeReq(String sizeReq) {
            this.sizeReq = sizeReq;
            return this;
        }

        public Builder setNumReq(int numReq) {
            this.numReq = numReq;
            return this;
        }

        public Builder setDeliveryTime(String deliveryTime) {
            this.deliveryTime = deliveryTime;
            return this;
        }

        public Builder setDeliveryPlace(String deliveryPlace) {
            this.deliveryPlace = deliveryPlace;
            return this;
        }

        public Builder setExpectedPrice(int expectedPrice) {
            this.expectedPrice = expectedPrice;
            return this;
        }

        public Builder setMemo(String memo) {
            this.memo = memo;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                                           OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        /**
         * Each call creates and starts a new request from the builder's current values, so calling
         * it twice starts two requests.
         */
        public AddDemandRequest build() {
            return new AddDemandRequest(this);
        }
    }
}
