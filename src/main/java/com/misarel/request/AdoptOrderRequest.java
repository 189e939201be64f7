/*
 * Adopts an order by its id. A Builder takes the session id, the order id and the observers, and
 * build() creates the request, whose constructor copies them and starts it right away. setParams
 * sends both values to "order/adopt_order/1", and the reply body is not read.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AdoptOrderRequest extends MultiLoader<Object> {

    public static class Builder {

        /**
         * Without setOrderId, the body carries "orderId": 0; a null sessionId drops that key.
         */
        private String sessionId = null;
        private int orderId = 0;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setOrderId(int orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public AdoptOrderRequest build() {
            return new AdoptOrderRequest(this);
        }
    }

    public static final int HASH_CODE = AdoptOrderRequest.class.getSimpleName().hashCode();

    private String sessionId = null;
    private int orderId = 0;

    private AdoptOrderRequest(Builder builer) {
        super(builer.failSessionObserver, null, builer.loadObserver, builer.parseObserver, false, false);

        this.sessionId = builer.sessionId;
        this.orderId = builer.orderId;

        // Started only after both fields are copied, so the body reflects the builder.
        startRequest();
    }

    @Override
    protected String parseBody(JSONObject json) throws JSONException {
        // Ignores the reply and returns a fixed empty String, so the result carries nothing from
        // the server.
        return "";
    }

    @Override
    protected String getApi() {
        return "order/adopt_order/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("sessionId", sessionId);
            json.put("orderId", orderId);
        } catch (JSONException e) {
            // A failed put is only printed, and setParams returns normally.
            e.printStackTrace();
        }
    }
}
