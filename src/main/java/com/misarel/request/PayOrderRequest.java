/*
 * Requests a payment charge for one order. The builder collects the session id, order id, payment
 * type and observers, and build() creates the request, whose constructor starts it. setParams
 * sends the three values, and parseBody returns the pingCharge string from the response, or null.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：生成订单支付的ping++ charge支付请求
 */
public class PayOrderRequest extends MultiLoader<Object> {

    public static final int HASH_CODE = PayOrderRequest.class.getSimpleName().hashCode();

    /**
     * These fields default to null and 0 until the builder copies its values in.
     */
    private String  sessionId   = null;
    private int     orderId     = 0;
    private int     paymentType = 0;

    private PayOrderRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
        this.sessionId   = builder.sessionId;
        this.orderId     = builder.orderId;
        this.paymentType = builder.paymentType;
        startRequest();
    }

    @Override
    protected String parseBody(JSONObject jobj) throws JSONException {
        // When pingCharge is present its value is returned as a string; when it is absent the
        // method returns null rather than throwing, so the result must be checked.
        String charge = null;
        if (jobj.has("pingCharge")) {
            charge = jobj.getString("pingCharge");
        }
        return charge;
    }

    @Override
    protected String getApi() {
        return "order/pay_order/1";
    }

    @Override
    protected void setParams(JSONObject jobj) {
        try {
            jobj.put("sessionId", sessionId);
            jobj.put("orderId", orderId);
            // paymentType is sent as the bare int given to setPaymentType, and as 0 when it was
            // never set; nothing here limits it to a range.
            jobj.put("paymentType", paymentType);
        } catch (JSONException e) {
            // On a JSONException the remaining keys are skipped and only the trace is printed.
            e.printStackTrace();
        }
    }

    public static class Builder {
        private String sessionId = null;
        private int    orderId         = 0;
        private int    paymentType     = 0;
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {}

        public Builder setSessionId(final String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setOrderId(final int orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setPaymentType(final int paymentType) {
            this.paymentType = paymentType;
            return this;
        }

        public Builder setObserverListener(final OnParseObserver2<? super Object> parseObserver,
                final OnLoadObserver2 loadObserver, final OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        /**
         * Each call builds and starts a separate payment request.
         */
        public PayOrderRequest build() {
            return new PayOrderRequest(this);
        }
    }

}
