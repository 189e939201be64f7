/*
 * Requests a statistics summary and wraps the reply in a StatisticsInfo. Apart from the observers,
 * the Builder takes no inputs, so build() only forwards them to MultiLoader and starts the
 * request. getApi names statistics/get_statistics/1, setParams adds no fields, and parseBody reads
 * the statisticsInfo object.
 */
package com.misarel.request;

import com.misarel.item.StatisticsInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：统计
 */
public class GetStatisticsRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetStatisticsRequest.class.getSimpleName().hashCode();

    /** 请求Builder */
    public static class Builder {

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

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

        /** 创建统计请求 */
        public GetStatisticsRequest build() {

            // Building sends the request at once, so each call produces one more request.
            return new GetStatisticsRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 请求Builder
     */
    private GetStatisticsRequest(Builder builder) {

        // With no request fields to copy, startRequest follows this call directly; the second
        // argument is null and both flags are false.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "statistics/get_statistics/1";
    }

    /**
     * Nothing is added, so jsonPost goes out with whatever content MultiLoader put into it.
     */
    @Override
    protected void setParams(JSONObject jsonPost) {

    }

    @Override
    protected StatisticsInfo parseBody(JSONObject jsonBody) throws JSONException {

        StatisticsInfo statisticsInfo = null;
        // A reply without statisticsInfo yields null.
        if(jsonBody.has("statisticsInfo")){

            // The nested value must be a JSON object, or getJSONObject throws a JSONException that
            // parseBody declares.
            statisticsInfo = new StatisticsInfo(jsonBody.getJSONObject("statisticsInfo"));
        }

        return statisticsInfo;
    }


}
