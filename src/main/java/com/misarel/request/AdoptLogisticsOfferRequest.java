/*
 * Accepts an offer made on a logistics entry. The Builder takes the session id, the logistics id,
 * the offer id, the payment type and the observers, and build() creates the request, whose
 * constructor copies them and starts it at once. setParams sends the four values to
 * "logistics/adopt_logistics_offer/1". parseBody hands back the reply's "pingCharge" object, or
 * null when the reply lacks it.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdoptLogisticsOfferRequest extends MultiLoader<Object> {

    public static class Builder {

        /**
         * If a setter is skipped, its int goes out as 0, and a null sessionId is dropped from the
         * body because put removes keys whose value is null.
         */
        private String sessionId = null;
        private int logisticsId = 0;
        private int logisticsOfferId = 0;
        private int paymentType = 0;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setLogisticsId(int logisticsId) {
            this.logisticsId = logisticsId;
            return this;
        }

        public Builder setLogisticsOfferId(int logisticsOfferId) {
            this.logisticsOfferId = logisticsOfferId;
            return this;
        }

        public Builder setPaymentType(int paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        /**
         * Sets all three callbacks in one call; a later call replaces every one of them.
         */
        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public AdoptLogisticsOfferRequest build() {
            return new AdoptLogisticsOfferRequest(this);
        }
    }

    /**
     * Derived from the simple class name, so it is stable across runs and differs from the other
     * request classes only as their names' hashes differ.
     */
    public static final int HASH_CODE = AdoptLogisticsOfferRequest.class.getSimpleName().hashCode();

    private String sessionId = null;
    private int logisticsId = 0;
    private int logisticsOfferId = 0;
    private int paymentType = 0;

    private AdoptLogisticsOfferRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        this.sessionId = builder.sessionId;
        this.logisticsId = builder.logisticsId;
        this.logisticsOfferId = builder.logisticsOfferId;
        this.paymentType = builder.paymentType;

        // The fields are copied first, so the request starts with the builder's ids and payment
        // type.
        startRequest();
    }

    @Override
    protected JSONObject parseBody(JSONObject json) throws JSONException {
        JSONObject pingCharge = null;
        // Null when "pingCharge" is absent. A non-object value makes getJSONObject throw
        // JSONException, which parseBody does not catch.
        if(json.has("pingCharge"))
            pingCharge = json.getJSONObject("pingCharge");

        return pingCharge;
    }

    @Override
    protected String getApi() {
        return "logistics/adopt_logistics_offer/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("sessionId", sessionId);
            json.put("logisticsId", logisticsId);
            json.put("logisticsOfferId", logisticsOfferId);
            json.put("paymentType", paymentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
