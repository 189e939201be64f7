/*
 * Requests one page of demands, filtered by product category and ordered by a sort value, and
 * turns the reply into a list of DemandInfo. The Builder gathers category, sort, page number, page
 * size and observers. build() runs the constructor, which forwards the observers to MultiLoader,
 * copies the four values and starts the request. setParams posts the four values to
 * demand/list_demand/1, and parseBody reads the demandList array in order.
 */
package com.misarel.request;

import com.misarel.item.DemandInfo;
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
 *  @名称简述：需求获取
 */
public class ListDemandRequest extends MultiLoader<Object> {

    /** 哈希码 */
    public static final int HASH_CODE = ListDemandRequest.class.getSimpleName().hashCode();

    /** 产品品类id */
    private int productCategoryId = 0;

    /** 排序方式 */
    private int sort = 0;

    /** 页号 */
    private int pageNo = 0;

    /** 页大小 */
    private int pageSize = 0;

    /** 请求Builder */
    public static class Builder {

        /** 产品品类id */
        private int productCategoryId = 0;

        /** 排序方式 */
        private int sort = 0;

        /** 页号 */
        private int pageNo = 0;

        /** 页大小 */
        private int pageSize = 0;

        /** 解析监听器 */
        private OnParseObserver2<? super Object> parseObserver = null;

        /** 加载监听器 */
        private OnLoadObserver2 loadObserver = null;

        /** session失效后检测监听器 */
        private OnFailSessionObserver2 failSessionObserver = null;

        /**
         * 设置产品品类id
         * @param productCategoryId 产品品类id
         * @return 下载需求的Builder
         */
        public Builder setProductCategoryId(int productCategoryId) {

            // The category id is stored unchanged; if it is left unset, 0 is posted.
            this.productCategoryId = productCategoryId;

            return this;
        }


        /**
         * 设置需求列表排序
         * @param sort 需求列表排序
         * @return 下载需求的Builder
         */
        public Builder setSort(int sort) {

            // The sort value is stored as a plain int, with no check against a fixed set of
            // values, and the default is 0.
            this.sort = sort;

            return this;
        }
        /**
         * 设置页大小
         * @param pageNo 页号
         * @param pageSize 页大小
         * @return 下载需求的Builder
         */
        public Builder setPageSize(int pageNo, int pageSize) {

            // Both paging values are set together and posted without conversion. For example,
            // setPageSize(2, 20) posts pageNo 2 and pageSize 20, and the code computes no offset
            // from them.
            this.pageNo = pageNo;
            this.pageSize = pageSize;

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

        /** 创建获取需求请求 */
        public ListDemandRequest build() {

            // Each call sends a fresh request at once, so loading the next page means building a
            // new request with a new pageNo.
            return new ListDemandRequest(this);
        }
    }

    /**
     * 构建实例并开始请求需求
     * @param builder 请求Builder
     */
    private ListDemandRequest(Builder builder) {

        // The second super argument is null and both flags are false. The four fields below are
        // copied after this call and before startRequest.
        super(builder.failSessionObserver,  null, builder.loadObserver,
                builder.parseObserver, false, false);

        //数据初始化
        productCategoryId = builder.productCategoryId;
        sort = builder.sort;
        pageNo = builder.pageNo;
        pageSize = builder.pageSize;

        //开始请求
        startRequest();
    }

    @Override
    protected String getApi() {

        return "demand/list_demand/1";
    }

    @Override
    protected void setParams(JSONObject jsonPost) {

        try {

            // All four values go into one JSON object, so the order of these puts does not change
            // the posted body; a JSONException is printed and swallowed.
            jsonPost.put("productCategoryId", productCategoryId);
            jsonPost.put("sort", sort);
            jsonPost.put("pageNo", pageNo);
            jsonPost.put("pageSize", pageSize);
        }
        catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected List<DemandInfo> parseBody(JSONObject jsonBody) throws JSONException {

        // The list is created first, so a reply without demandList gives an empty list rather than
        // null.
        List<DemandInfo> demandInfoList = new ArrayList<>();

        //插入需求
        if(jsonBody.has("demandList")) {

            // The array variable is named adArray, but it holds the demandList entries.
            JSONArray adArray = jsonBody.getJSONArray("demandList");

            for(int i = 0; i < adArray.length(); i++) {

                // Each element is passed to DemandInfo as a JSON object; an element of any other
                // type makes getJSONObject throw a JSONException out of parseBody.
                DemandInfo demandInfo = new DemandInfo(adArray.getJSONObject(i));

                demandInfoList.add(demandInfo);
            }

            // The list keeps the array order, so an array of five entries yields five DemandInfo
            // at indices 0 to 4.
            return demandInfoList;
        }

        return demandInfoList;
    }
}
