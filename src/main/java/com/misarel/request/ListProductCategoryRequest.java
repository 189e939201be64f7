/*
 * Fetches the product categories for one member and parses each one into a ProductCategoryInfo. A
 * Builder takes the member id and three observers. build() invokes the private constructor, which
 * copies the id and calls startRequest() at once. getApi(), setParams() and parseBody() are the
 * overrides MultiLoader relies on for the endpoint, the single memberId field and the reply list.
 */
package com.misarel.request;

import com.misarel.item.ProductCategoryInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListProductCategoryRequest extends MultiLoader<Object> {

    /**
     * Per-class constant taken from the hash of the simple class name.
     */
    public static final int HASH_CODE = ListProductCategoryRequest.class.getSimpleName().hashCode();

    private int memberId = 0;

    private ListProductCategoryRequest(Builder builder) {
        // Observers go to the base constructor. memberId is copied only after super() returns, so
        // code run from super() would see 0.
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        memberId = builder.memberId;

        // Started only after memberId is set, so the request sends the builder's value.
        startRequest();
    }
    @Override
    protected List<ProductCategoryInfo> parseBody(final JSONObject body) throws JSONException {
        List<ProductCategoryInfo> infoList = new ArrayList<>();

        if (body.has("productCategoryList")) {
            JSONArray jsonArray = body.getJSONArray("productCategoryList");
            for (int i = 0; i < jsonArray.length(); i++) {
                ProductCategoryInfo info = new ProductCategoryInfo(jsonArray.getJSONObject(i));
                infoList.add(info);
            }
            return infoList;
        }

        return infoList;
    }

    @Override
    protected String getApi() {
        return "product/list_product_category/1";
    }

    @Override
    protected void setParams(final JSONObject params) {
        // A failing put is printed rather than rethrown, which would leave params without
        // memberId.
        try {
            params.put("memberId", memberId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static class Builder {
        /**
         * Takes Java's default of 0 when not set, and 0 is then sent as memberId.
         */
        private int memberId;

        private OnParseObserver2<? super Object> parseObserver = null;

        private OnLoadObserver2 loadObserver = null;

        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setMemberId(int value){
            this.memberId = value;
            return this;
        }

        /**
         * Stores the three observers, which the constructor passes to the base class. Any of them
         * may be left null here.
         */
        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver, OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public ListProductCategoryRequest build(){
            return new ListProductCategoryRequest(this);
        }
    }
}
