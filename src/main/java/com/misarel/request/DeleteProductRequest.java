/*
 * Deletes one product by its id. A Builder takes the session id, the product id and the observers,
 * build() constructs the request, and the constructor copies them and starts it immediately.
 * setParams sends both values to "product/delete/1", and the reply is not parsed.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteProductRequest extends MultiLoader<Object> {

    public static class Builder {

        /**
         * These fields have no initializers, but Java defaults match the other builders: a null
         * session id and a product id of 0, which setParams sends as "productId": 0.
         */
        private String sessionId;
        private int productId;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setProductId(int productId) {
            this.productId = productId;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public DeleteProductRequest build() {
            return new DeleteProductRequest(this);
        }
    }

    public static final int HASH_CODE = DeleteProductRequest.class.getSimpleName().hashCode();

    private String sessionId;
    private int productId;

    private DeleteProductRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        this.sessionId = builder.sessionId;
        this.productId = builder.productId;

        // Runs after the copy, so the request starts with the builder's ids.
        startRequest();
    }

    @Override
    protected String parseBody(JSONObject json) throws JSONException {
        // The reply body is ignored, and the result is always an empty String.
        return "";
    }

    @Override
    protected String getApi() {
        return "product/delete/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("sessionId", sessionId);
            json.put("productId", productId);
        } catch (JSONException e) {
            // A failure is only printed; setParams returns normally with whatever keys were put.
            e.printStackTrace();
        }
    }
}
