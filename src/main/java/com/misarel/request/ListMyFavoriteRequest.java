/*
 * Fetches a page of the current session's favorites from favorite/list_my_favorite/1 and turns the
 * favoriteList array in the reply into SellerFavorite objects. Unlike the similar list requests,
 * it sends no status, only sessionId and paging. The Builder collects those values and the
 * observers. The constructor copies them before calling startRequest(), and setParams puts them
 * into the request JSON.
 */
package com.misarel.request;

import com.misarel.item.SellerFavorite;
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
 * 我的收藏列表
 */

public class ListMyFavoriteRequest extends MultiLoader<Object> {

	/**
	 * Derived only from the simple class name, so it is constant for every instance.
	 */
	public static final int HASH_CODE = ListMyFavoriteRequest.class.getSimpleName().hashCode();

    /**
     * Null unless setSessionId is called; putting null into org.json's JSONObject removes the key,
     * so it is then not sent.
     */
    private String sessionId = null;
    private int pageNo = 0;
    private int pageSize = 0;

    private ListMyFavoriteRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver,
                builder.parseObserver, false, false);
        this.sessionId = builder.sessionId;
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        // Placed after the three field copies so that setParams reads the builder values.
        startRequest();
    }

    @Override
    protected List<SellerFavorite> parseBody(JSONObject result)
            throws JSONException {
        List<SellerFavorite> list = new ArrayList<SellerFavorite>();
        // A reply without the key gives an empty list, and a non-array value under it makes
        // getJSONArray throw.
        if (result.has("favoriteList")) {
            JSONArray ja = result.getJSONArray("favoriteList");
            for (int i = 0; i < ja.length(); i++) {
                // Entries become SellerFavorite objects in reply order, and a non-object entry
                // aborts the parse with JSONException.
                SellerFavorite item = new SellerFavorite(ja.getJSONObject(i));
                list.add(item);
            }
            return list;
        }
        return list;
    }

    @Override
    protected String getApi() {
        return "favorite/list_my_favorite/1";
    }

    @Override
    protected void setParams(JSONObject params) {
        // A failed put is printed and swallowed, leaving only the keys added before it.
        try {
            params.put("sessionId", sessionId);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private String sessionId = null;
        private int pageNo = 0;
        private int pageSize = 0;
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Sets both values; for example, setPageSize(1, 30) sends pageNo 1 and pageSize 30.
         */
        public Builder setPageSize(int pageNo, int pageSize) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            return this;
        }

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
         * Returns an already started request, so each call sends another one.
         */
        public ListMyFavoriteRequest build() {
            return new ListMyFavoriteRequest(this);
        }
    }
}
