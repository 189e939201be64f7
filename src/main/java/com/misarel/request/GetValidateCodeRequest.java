/*
 * Asks the common/get_validate_code/1 endpoint to issue a verification code for a phone number.
 * The Builder takes the number and the observers, and build() runs the constructor. That
 * constructor forwards the observers to MultiLoader, stores the number and starts the request at
 * once. setParams posts the number under mobile. parseBody reads nothing from the reply, so the
 * observers get the same constant string whatever the server sends.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：获取验证码请求
 */
public class GetValidateCodeRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetValidateCodeRequest.class.getSimpleName().hashCode();

    /** 手机号 */
    private String mobile = null;

    /** 请求Builder */
    public static class Builder {

        /** 手机号 */
        private String mobile = null;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置手机号
         * @param mobile 手机号
         * @return 验证码Builder
         */
        public Builder setMobile(String mobile) {

            // The string is stored without any format check, and null is the default if this is
            // never called.
            this.mobile = mobile;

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

        /** 创建获取验证码请求 */
        public GetValidateCodeRequest build() {

            // Each call sends a new request immediately.
            return new GetValidateCodeRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 验证码Builder
     */
    private GetValidateCodeRequest(Builder builder) {

        // The second argument is null and both flags are false. mobile is assigned after this call
        // and before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        mobile = builder.mobile;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "common/get_validate_code/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // A JSONException from put is printed and not propagated.
            jsonPost.put("mobile", mobile);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected String parseBody(JSONObject jsonBody) throws JSONException {

        // jsonBody is never read, so every successful reply yields this same constant regardless
        // of its content.
        return "";
    }
}
