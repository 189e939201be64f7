/*
 * Asks the integral/get_my_integral/1 endpoint for the points record tied to a session id and
 * parses it into an IntegralInfo. A caller sets the session id and the observers on the Builder.
 * build() then creates the request, whose constructor forwards the observers to MultiLoader,
 * stores the session id and starts sending at once. setParams posts the session id, and parseBody
 * reads the nested integralInfo object.
 */
package com.misarel.request;

import com.misarel.item.IntegralInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：我的积分获取
 */
public class GetIntegralRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetIntegralRequest.class.getSimpleName().hashCode();

    /** 会话Id */
    private String sessionId = null;

    /** 请求Builder */
    public static class Builder {

        /** 会话Id */
        private String sessionId = null;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置会话Id
         * @param sessionId 会话Id
         * @return 积分Builder
         */
        public Builder setSessionId(String sessionId) {

            // The value is kept exactly as given, and null is also the default when this is never
            // called.
            this.sessionId = sessionId;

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

        /** 创建获取积分请求 */
        public GetIntegralRequest build() {

            // Building starts the request right away, so each call yields a separate request.
            return new GetIntegralRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 请求Builder
     */
    private GetIntegralRequest(Builder builder) {

        // sessionId is assigned after the MultiLoader constructor returns and before startRequest.
        // The second super argument is null and both flags are false, as in the other requests
        // here.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        sessionId = builder.sessionId;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "integral/get_my_integral/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // The session id goes into the body as an ordinary field named sessionId; a
            // JSONException is only printed.
            jsonPost.put("sessionId", sessionId);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected IntegralInfo parseBody(JSONObject jsonBody) throws JSONException {

        IntegralInfo integralInfo = null;

        // When integralInfo is absent the method returns null, so the parsed result may be null.
        if(jsonBody.has("integralInfo")){

            // Only the nested object is handed to IntegralInfo; getJSONObject throws a
            // JSONException if the key holds something other than a JSON object.
            integralInfo = new IntegralInfo(jsonBody.getJSONObject("integralInfo"));
        }

        return integralInfo;
    }
}
