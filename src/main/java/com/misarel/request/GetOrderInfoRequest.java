/*
 * Requests one order's details using a session id and an order id, and turns the reply into an
 * OrderFormInfo. A caller sets both values and the observers on the Builder, then calls build().
 * build() runs the constructor, which hands the observers to MultiLoader, copies both values and
 * starts the request. setParams posts sessionId and orderId to order/get_order_info/1, and
 * parseBody reads the nested orderInfo object.
 */
package com.misarel.request;

import com.misarel.item.OrderFormInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：查询订单详情请求
 */
public class GetOrderInfoRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetOrderInfoRequest.class.getSimpleName().hashCode();

    /** 订单号 */
    private int orderId = 0;

    /** 会话Id */
    private String sessionId = null;

    /** 请求Builder */
    public static class Builder {

        /** 会话Id */
        private String sessionId = null;

        /** 订单号 */
        private int orderId = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置会话Id
         * @param sessionId 会话Id
         * @return 订单详情Builder
         */
        public Builder setSessionId(String sessionId) {

            // The session id is stored as given, and null remains the value if this is never
            // called.
            this.sessionId = sessionId;

            return this;
        }

        /**
         * 设置订单号
         * @param orderId 订单号
         * @return 订单详情Builder
         */
        public Builder setOrderId(int orderId) {

            // The order id is an int stored without checks; if it is left unset, orderId 0 is
            // posted.
            this.orderId = orderId;

            return this;
        }

        /**
         * 设置监听器
         * @param loadObserver 加载监听器
         * @param parseObserver 解析监听器
         * @param failSessionObserver session失效后检测监听器
         */
        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver, OnLoadObserver2 loadObserver,
                                           OnFailSessionObserver2 failSessionObserver) {

            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;

            return this;
        }

        /** 创建订单详情请求 */
        public GetOrderInfoRequest build() {

            // Each build both creates and sends a request, so repeated calls repeat the query.
            return new GetOrderInfoRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 请求Builder
     */
    private GetOrderInfoRequest(Builder builder) {

        // The second super argument is null and both flags are false. Both fields are copied after
        // this call and before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        sessionId = builder.sessionId;
        // The order in which the two fields are copied does not matter, because neither depends on
        // the other.
        orderId = builder.orderId;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "order/get_order_info/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // Both fields are written into the same JSON object, so the order of these two puts
            // has no effect on the posted body; a JSONException from either is printed and
            // swallowed.
            jsonPost.put("sessionId", sessionId);
            jsonPost.put("orderId", orderId);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected OrderFormInfo parseBody(JSONObject jsonBody) throws JSONException {

        OrderFormInfo orderFormInfo = null;

        // A reply lacking orderInfo makes parseBody return null.
        if(jsonBody.has("orderInfo")){

            // The nested object must be a JSON object, or getJSONObject throws a JSONException out
            // of parseBody.
            orderFormInfo = new OrderFormInfo(jsonBody.getJSONObject("orderInfo"));
        }

        return orderFormInfo;
    }
}
