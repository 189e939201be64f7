/*
 * Requests the hot product category list from product/list_hot_product_category/1 and turns the
 * productCategoryList array in the reply into ProductCategoryInfo objects. The Builder only
 * collects the three observers. build() passes them to the private constructor, which hands them
 * to MultiLoader and then calls startRequest(), so building also starts the request. No request
 * parameters are added.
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

/**
 * <p/>
 * 获取热门分类列表
 */

public class ListHotProductCategoryRequest extends MultiLoader<Object> {

	/**
	 * Derived only from the simple class name, so every instance shares the same value, and
	 * renaming the class changes it.
	 */
	public static final int HASH_CODE = ListHotProductCategoryRequest.class.getSimpleName().hashCode();

    private ListHotProductCategoryRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver,
                builder.parseObserver, false, false);
        // This is the last step of the constructor, so each build() call starts a new request, and
        // nothing can be built without starting.
        startRequest();
    }
	
    @Override
    protected List<ProductCategoryInfo> parseBody(JSONObject result)
            throws JSONException {
        List<ProductCategoryInfo> list = new ArrayList<ProductCategoryInfo>();
        // A reply without this key yields an empty list rather than null or an error.
        if (result.has("productCategoryList")) {
            JSONArray ja = result.getJSONArray("productCategoryList");
            for (int i = 0; i < ja.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which ends
                // the whole parse instead of skipping that entry.
                ProductCategoryInfo item = new ProductCategoryInfo(ja.getJSONObject(i));
                list.add(item);
            }
            return list;
        }
        return list;
    }

    @Override
    protected String getApi() {
        return "product/list_hot_product_category/1";
    }

    /**
     * Adds no fields of its own to params.
     */
    @Override
    protected void setParams(JSONObject params) {
    }

    public static class Builder {
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setObserverListener(
                OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver,
                OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        /**
         * Each call creates and starts a separate request, and any observer left unset is passed
         * as null.
         */
        public ListHotProductCategoryRequest build() {
            return new ListHotProductCategoryRequest(this);
        }
    }
}
