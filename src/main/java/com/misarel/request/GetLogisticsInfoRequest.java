/*
 * Looks up one logistics record by id and converts the reply into a LogisticsInfo. The caller
 * supplies the id and three observers through the Builder. build() invokes the constructor, which
 * registers the observers with MultiLoader, stores logisticsId and starts the request immediately.
 * getApi gives logistics/get_logistics_info/1, setParams posts the id, and parseBody extracts the
 * logisticsInfo object.
 */
package com.misarel.request;

import com.misarel.item.LogisticsInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：查询物流信息
 */
public class GetLogisticsInfoRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetLogisticsInfoRequest.class.getSimpleName().hashCode();

    /** 物流Id */
    private int logisticsId = 0;

    /** 请求Builder */
    public static class Builder {

        /** 物流Id */
        private int logisticsId = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置物流id
         * @param logisticsId 物流id
         * @return 查询物流详情Builder
         */
        public Builder setLogisticsId(int logisticsId) {

            // Any int is stored; an unset id stays 0 and is posted as 0.
            this.logisticsId = logisticsId;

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

        /** 创建查询物流信息请求 */
        public GetLogisticsInfoRequest build() {

            // The returned request is already under way, and a second call to build sends a second
            // request.
            return new GetLogisticsInfoRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 查询物流详情Builder
     */
    private GetLogisticsInfoRequest(Builder builder) {

        // The second argument is null and both flags are false. logisticsId is copied right after
        // this call, before startRequest runs.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        logisticsId = builder.logisticsId;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "logistics/get_logistics_info/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // The id is posted under logisticsId; a JSONException is printed and not propagated.
            jsonPost.put("logisticsId", logisticsId);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected LogisticsInfo parseBody(JSONObject jsonBody) throws JSONException {

        LogisticsInfo logisticsInfo = null;
        // A reply without logisticsInfo produces null instead of an empty LogisticsInfo.
        if(jsonBody.has("logisticsInfo")) {

            // getJSONObject requires the value to be a JSON object and otherwise throws a
            // JSONException, which parseBody declares.
            logisticsInfo = new LogisticsInfo(jsonBody.getJSONObject("logisticsInfo"));
        }

        return logisticsInfo;
    }
}
