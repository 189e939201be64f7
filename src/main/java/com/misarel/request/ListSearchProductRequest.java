/*
 * Searches products by a text key and a member category, returning one page of results as
 * SellerSupplyInfo objects. A Builder gathers the key, member category, paging values and
 * observers. build() runs the private constructor, which copies those values and immediately calls
 * startRequest(). getApi(), setParams() and parseBody() supply MultiLoader with the search
 * endpoint, the request fields and the parsing of productList.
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

public class ListSearchProductRequest extends MultiLoader<Object> {

    /**
     * Fixed per-class int from the hash of the simple class name.
     */
    public static final int HASH_CODE = ListSearchProductRequest.class.getSimpleName().hashCode();

    /**
     * This initial value is replaced by the builder's key in the constructor.
     */
    private String   key = "";

    private int memberCategory;

    private int pageNo = 0;

    private int pageSize = 0;

    private ListSearchProductRequest(Builder builder) {
        // Observers are handed to the base constructor. The fields are copied after super()
        // returns, so code running inside super() would see only their initial values.
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        key = builder.key;

        memberCategory = builder.memberCategory;

        pageNo = builder.pageNo;

        pageSize = builder.pageSize;

        // Called after every copy, so the search runs with the builder's key and paging. Later
        // builder changes do not apply to this request.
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
        return "product/search_list_product/1";
    }

    @Override
    protected void setParams(final JSONObject params) {
        // A JSONException is printed and the remaining keys are skipped. If setKey(null) was used,
        // the key is dropped, because org.json removes a key put with null.
        try {
            params.put("key", key);
            params.put("memberCategory", memberCategory);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * If a setter is never called, its initial value is sent: memberCategory 0, and pageNo and
     * pageSize 0. build() starts the search at once, so set everything first.
     */
    public static class Builder {
        private String key = "";

        private int memberCategory;

        private int pageNo = 0;

        private int pageSize = 0;

        private OnParseObserver2<? super Object> parseObserver = null;

        private OnLoadObserver2 loadObserver = null;

        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setKey(String value){
            this.key = value;
            return this;
        }

        public Builder setMemberCategory(int value){
            this.memberCategory= value;
            return this;
        }

        /**
         * Assigns the page number and page size together, e.g. (1, 20) sends pageNo 1 and pageSize
         * 20, unchecked.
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

        public ListSearchProductRequest build(){
            return new ListSearchProductRequest(this);
        }
    }
}
