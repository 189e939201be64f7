/*
 * Fetches a member's profile by member id and parses it into a SellerInfo. Builder setters record
 * the id and the observers, and build() creates the request. Its constructor forwards the
 * observers to MultiLoader, keeps the id and calls startRequest straight away. getApi returns
 * member/get_member_info/1, setParams posts memberId, and parseBody reads the memberInfo object.
 */
package com.misarel.request;

import com.misarel.item.SellerInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：供应商信息请求
 */
public class GetMemberInfoRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetMemberInfoRequest.class.getSimpleName().hashCode();

    /** 供应商Id */
    private int memberId = 0;

    /** 请求Builder */
    public static class Builder {

        /** 供应商Id */
        private int memberId = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置供应商id
         * @param memberId 供应商id
         * @return 供应商信息Builder
         */
        public Builder setMemberId(int memberId) {

            // The id is kept unchanged; when this is never called, memberId 0 is sent.
            this.memberId = memberId;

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

        /** 创建供应商信息请求 */
        public GetMemberInfoRequest build() {

            // Constructing the request also sends it, so one build call means one request.
            return new GetMemberInfoRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 请求Builder
     */
    private GetMemberInfoRequest(Builder builder) {

        // Observers come from the builder, while the second argument is null and the flags are
        // false. memberId is filled in after this call and before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        memberId = builder.memberId;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "member/get_member_info/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // put on a literal key with an int value; any JSONException is printed and dropped.
            jsonPost.put("memberId", memberId);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected SellerInfo parseBody(JSONObject jsonBody) throws JSONException {

        SellerInfo sellerInfo = null;
        // The result type is SellerInfo, built from the memberInfo key; when that key is missing,
        // parseBody returns null.
        if(jsonBody.has("memberInfo")){

            // Only the nested memberInfo object is passed on, and a non-object value makes
            // getJSONObject throw a JSONException.
            sellerInfo = new SellerInfo(jsonBody.getJSONObject("memberInfo"));
        }

        return sellerInfo;
    }
}
