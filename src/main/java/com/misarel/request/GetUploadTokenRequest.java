/*
 * Asks the server for an upload token for one file type under a session id, and returns it as an
 * UploadTokenInfo. Three public constants name the file types a caller can pass to the Builder
 * with setFileType. build() runs the constructor, which hands the observers to MultiLoader, copies
 * sessionId and fileType and starts the request. setParams posts both values to
 * common/get_upload_token/1, and parseBody wraps the whole reply.
 */
package com.misarel.request;

import com.misarel.item.UploadTokenInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：向服务器请求上传所需的token
 */
public class GetUploadTokenRequest extends MultiLoader<Object> {

    /** 身份证类别 */
    public static final int IMAGE_TYPE_IDENTITY = 1;

    /** logo类别 */
    public static final int IMAGE_TYPE_LOGO = 2;

    /** 其他类别 */
    public static final int IMAGE_TYPE_OTHER = 3;

    /** 哈希码 */
    public static final int HASH_CODE = GetUploadTokenRequest.class.getSimpleName().hashCode();

    /** 文件类型 */
    private int fileType = 0;

    /** 会话Id */
    private String sessionId = null;

    /** 请求Builder */
    public static class Builder {

        /** 会话Id */
        private String sessionId = null;

        /** 文件类型 */
        private int fileType = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置会话Id
         * @param sessionId 会话Id
         * @return token请求Builder
         */
        public Builder setSessionId(String sessionId) {

            // The session id is stored as given, and null stays the value if this is never called.
            this.sessionId = sessionId;

            return this;
        }

        /**
         * 上传文件类型
         * @param fileType 上传文件类型
         * @return token请求Builder
         */
        public Builder setFileType(int fileType) {

            // Any int is stored. The class defines IMAGE_TYPE_IDENTITY (1), IMAGE_TYPE_LOGO (2)
            // and IMAGE_TYPE_OTHER (3), while the default 0, used when this is never called,
            // matches none of them.
            this.fileType = fileType;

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

        /** 创建token请求 */
        public GetUploadTokenRequest build() {

            // The request is started as part of construction, so each call sends one request.
            return new GetUploadTokenRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 请求Builder
     */
    private GetUploadTokenRequest(Builder builder) {

        // The second super argument is null and both flags are false. sessionId and fileType are
        // copied after this call and before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        sessionId = builder.sessionId;
        // These two assignments are independent, so their order does not matter.
        fileType = builder.fileType;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "common/get_upload_token/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // Both values are written into one JSON object, and a JSONException from either put is
            // printed and swallowed.
            jsonPost.put("sessionId", sessionId);
            jsonPost.put("fileType", fileType);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected UploadTokenInfo parseBody(JSONObject jsonBody) throws JSONException {

        // No key is checked: an UploadTokenInfo is built from the whole body each time parsing
        // succeeds, so this method never returns null.
        return new UploadTokenInfo(jsonBody);
    }
}
