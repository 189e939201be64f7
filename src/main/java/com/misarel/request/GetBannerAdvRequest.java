/*
 * Builds and immediately sends a request for the banner ads at one banner position, then turns the
 * response into a list of BannerAdInfo objects. A caller fills a Builder with the position and
 * three observers, and build() runs the private constructor. That constructor hands the observers
 * to MultiLoader, copies the position and calls startRequest. The overrides getApi, setParams and
 * parseBody supply the endpoint path, the posted bannerPosition field and the reading of the
 * bannerAdvList array.
 */
package com.misarel.request;

import com.misarel.item.BannerAdInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @名称简述：主页banner图请求
 */
public class GetBannerAdvRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = GetBannerAdvRequest.class.getSimpleName().hashCode();

    /** banner位置，默认0 */
    private int bannerPosition = 0;

    /** 广告Builder */
    public static class Builder {

        /** banner位置，默认0 */
        private int bannerPosition = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置轮播位置
         * @param position 位置
         * @return 轮播广告Builder
         */
        public Builder setBannerPosition(int position) {

            // Any int is stored unchanged; if this is never called, the request posts position 0.
            bannerPosition = position;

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

            // The arguments arrive in the order parse, load, session-failure, whatever order the
            // Javadoc lists them in; passing null leaves a field as it would be had this method
            // never been called.
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;

            return this;
        }

        /** 创建广告请求 */
        public GetBannerAdvRequest build() {

            // Each call creates a new request that starts at once, so calling build twice on one
            // Builder sends two requests with the same settings.
            return new GetBannerAdvRequest(this);
        }
    }

    /**
     * 构建实例并开始请求
     * @param builder 广告Builder
     */
    private GetBannerAdvRequest(Builder builder) {

        // Only the observers come from the builder here; the second argument is a literal null and
        // both flags are false. bannerPosition is copied after this call and before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        bannerPosition = builder.bannerPosition;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "common/get_banner_adv/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // A JSONException from put is printed and not rethrown, so setParams never passes it
            // on to its caller.
            jsonPost.put("bannerPosition", bannerPosition);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected List<BannerAdInfo> parseBody(JSONObject jsonBody) throws JSONException {

        // The list is created first, so a response without bannerAdvList yields an empty list
        // rather than null.
        List<BannerAdInfo> bannerAdInfoList = new ArrayList<>();

        //插入广告
        if(jsonBody.has("bannerAdvList")) {

            JSONArray adArray = jsonBody.getJSONArray("bannerAdvList");

            for(int i = 0; i < adArray.length(); i++) {

                // Each element must be a JSON object; otherwise getJSONObject throws a
                // JSONException, which leaves parseBody because it is declared rather than caught.
                BannerAdInfo bannerAdInfo = new BannerAdInfo(adArray.getJSONObject(i));

                // Order is kept: an array of three ad objects gives three BannerAdInfo at indices
                // 0, 1 and 2.
                bannerAdInfoList.add(bannerAdInfo);
            }

            return bannerAdInfoList;
        }

        return bannerAdInfoList;
    }
}
