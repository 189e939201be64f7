/*
 * Requests the details of one demand by its id and wraps the response in a DemandInfo. The Builder
 * collects the id and the three observers, and build() runs the constructor. That constructor
 * passes the observers to MultiLoader, copies the id and starts the request at once. getApi names
 * the demand/get_demand_info/1 endpoint, setParams posts demandId, and parseBody builds the
 * result.
 */
package com.misarel.request;

import com.misarel.item.DemandInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：需求详情获取
 */
public class GetDemandInfoRequest extends MultiLoader<Object>{

    /** 哈希码 */
    public static final int HASH_CODE = GetDemandInfoRequest.class.getSimpleName().hashCode();

    /** 需求Id */
    private int demandId = 0;

    /** 请求Builder */
    public static class Builder {

        /** 需求Id */
        private int demandId = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置需求id
         * @param demandId 需求id
         * @return 需求详情Builder
         */
        public Builder setDemandId(int demandId) {

            // The id is stored as given, with no range check; if this is never called, demandId 0
            // is posted.
            this.demandId = demandId;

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

        /** 创建需求详情请求 */
        public GetDemandInfoRequest build() {

            // Every call sends a fresh request immediately, because the constructor ends with
            // startRequest.
            return new GetDemandInfoRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 请求Builder
     */
    private GetDemandInfoRequest(Builder builder) {

        // The observers go to MultiLoader with a null second argument and two false flags.
        // demandId is set only after this call, but before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        demandId = builder.demandId;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "demand/get_demand_info/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // A JSONException from put is printed and swallowed here, so setParams never throws.
            jsonPost.put("demandId", demandId);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected DemandInfo parseBody(JSONObject jsonBody) throws JSONException {

        DemandInfo demandInfo = null;
        // The demandInfo key only decides whether a result is built; when the key is missing,
        // parseBody returns null. When it is present, DemandInfo receives the whole body, not the
        // nested value.
        if(jsonBody.has("demandInfo")){

            demandInfo = new DemandInfo(jsonBody);
        }

        return demandInfo;
    }
}
