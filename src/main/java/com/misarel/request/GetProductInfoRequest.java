/*
 * Requests one product's details by product id and parses them into a SellerSupplyInfo. The
 * Builder gathers the id and the observers, and build() creates the request. Its constructor
 * passes the observers to MultiLoader, stores productId and starts the request immediately. getApi
 * gives product/get_product_info/1, setParams posts productId, and parseBody reads the productInfo
 * object.
 */
package com.misarel.request;

import com.misarel.item.SellerSupplyInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：商品信息详情
 */
public class GetProductInfoRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetProductInfoRequest.class.getSimpleName().hashCode();

    /** 产品Id */
    private int productId = 0;

    /** 请求Builder */
    public static class Builder {

        /** 产品Id */
        private int productId = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置商品id
         * @param productId 商品id
         * @return 商品详情Builder
         */
        public Builder setProductId(int productId) {

            // The id is kept unchanged; productId 0 is posted if this is never called.
            this.productId = productId;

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

        /** 创建商品详情请求 */
        public GetProductInfoRequest build() {

            // The request is sent as part of construction, so the object returned here is already
            // running.
            return new GetProductInfoRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 请求Builder
     */
    private GetProductInfoRequest(Builder builder) {

        // Observers come from the builder; the second argument is null and both flags are false.
        // productId is assigned after this call and before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        productId = builder.productId;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "product/get_product_info/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // The product id is posted under productId, and a JSONException is printed rather than
            // thrown.
            jsonPost.put("productId", productId);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected SellerSupplyInfo parseBody(JSONObject jsonBody) throws JSONException {

        SellerSupplyInfo sellerSupplyInfo = null;

        // When productInfo is missing, the result is null rather than an empty SellerSupplyInfo.
        if(jsonBody.has("productInfo")){

            // Only the nested object is used; a value that is not a JSON object makes
            // getJSONObject throw a JSONException.
            sellerSupplyInfo = new SellerSupplyInfo(jsonBody.getJSONObject("productInfo"));
        }

        return sellerSupplyInfo;
    }
}
