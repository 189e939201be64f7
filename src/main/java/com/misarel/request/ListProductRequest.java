/*
 * Loads one page of products, optionally narrowed by member and product category, and parses each
 * into a SellerSupplyInfo. A Builder gathers the member id, category, paging values and three
 * observers. build() calls the private constructor, which copies those values and starts the
 * request at once through startRequest(). The overrides getApi(), setParams() and parseBody() give
 * MultiLoader its endpoint, its request fields and the reply conversion. No session id is sent.
 */
package com.misarel.request;

import com.misarel.item.SellerSupplyInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListProductRequest extends MultiLoader<Object> {

    /**
     * Int derived from the simple class name, fixed for the class.
     */
    public static final int HASH_CODE = ListProductRequest.class.getSimpleName().hashCode();

    private int memberId = 0;

    private int productCategory = 0;

    private int pageNo = 0;

    private int pageSize = 0;

    private ListProductRequest(Builder builder) {
        // Observers are passed to super(). The request fields are assigned after it returns, so
        // anything invoked inside super() would see only their defaults.
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        memberId = builder.memberId;

        productCategory = builder.productCategory;

        pageNo = builder.pageNo;

        pageSize = builder.pageSize;

        // Runs once every field holds its builder value. Builder edits made after build() have no
        // effect on this request.
        startRequest();
    }
    @Override
    protected List<SellerSupplyInfo> parseBody(final JSONObject body) throws JSONException {
        List<SellerSupplyInfo> infoList = new ArrayList<>();

        if (body.has("productList")) {
            JSONArray jsonArray = body.getJSONArray("productList");
            for (int i = 0; i < jsonArray.length(); i++) {
                SellerSupplyInfo info = new SellerSupplyInfo(jsonArray.getJSONObject(i));
                infoList.add(info);
            }
            return infoList;
        }

        return infoList;
    }

    @Override
    protected String getApi() {
        return "product/list_product/1";
    }

    @Override
    protected void setParams(final JSONObject params) {
        // All four values are ints, and each is put under its own key. If any put throws, the
        // exception is printed and the later keys are skipped.
        try {
            params.put("memberId", memberId);
            params.put("productCategory", productCategory);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unset ints stay 0 and are sent as 0. Setters return this for chaining, and build() starts
     * the request immediately.
     */
    public static class Builder {
        private int memberId = 0;

        private int productCategory = 0;

        private int pageNo = 0;

        private int pageSize = 0;

        private OnParseObserver2<? super Object> parseObserver = null;

        private OnLoadObserver2 loadObserver = null;

        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setMemberId(int value){
            this.memberId = value;
            return this;
        }

        public Builder setProductCategory(int value){
            this.productCategory= value;
            return this;
        }

        /**
         * Sets pageNo and pageSize in one call, e.g. (2, 10) sends pageNo 2 with pageSize 10.
         * There is no bounds check.
         */
        public Builder setPageSize(int pageNo, int pageSize){
            this.pageNo = pageNo;

            this.pageSize = pageSize;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver, OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public ListProductRequest build(){
            return new ListProductRequest(this);
        }
    }
}
