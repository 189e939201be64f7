/*
 * Fetches a page of logistics providers from logistics/list_logistics/1 and turns the
 * logisticsList array in the reply into LogisticsInfo objects. The Builder holds the scope, sort
 * and paging values plus the observers. The private constructor copies those values into fields
 * and then calls startRequest(). setParams writes the same four fields into the request JSON, so
 * they must already hold the builder values when the request starts.
 */
package com.misarel.request;

import com.misarel.item.LogisticsInfo;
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
 * 获取物流商列表
 */

public class ListLogisticsRequest extends MultiLoader<Object> {

	/**
	 * Derived only from the simple class name, so it is the same for every instance of this
	 * request.
	 */
	public static final int HASH_CODE = ListLogisticsRequest.class.getSimpleName().hashCode();

    /**
     * Each of these four fields is copied once from the Builder, and a value that was never set is
     * sent as 0.
     */
    private int logisticsScope = 0;
    private int sort = 0;
    private int pageNo = 0;
    private int pageSize = 0;

    private ListLogisticsRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver,
                builder.parseObserver, false, false);
        this.logisticsScope = builder.logisticsScope;
        this.sort = builder.sort;
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        // Runs only after all four fields are assigned; calling it earlier could let setParams
        // send the default zeros instead.
        startRequest();
    }

    @Override
    protected List<LogisticsInfo> parseBody(JSONObject result)
            throws JSONException {
        List<LogisticsInfo> list = new ArrayList<LogisticsInfo>();
        // A missing key gives an empty list, but a key whose value is not an array makes
        // getJSONArray throw.
        if (result.has("logisticsList")) {
            JSONArray ja = result.getJSONArray("logisticsList");
            for (int i = 0; i < ja.length(); i++) {
                LogisticsInfo item = new LogisticsInfo(ja.getJSONObject(i));
                list.add(item);
            }
            return list;
        }

        return list;
    }

    @Override
    protected String getApi() {
        return "logistics/list_logistics/1";
    }

    @Override
    protected void setParams(JSONObject params) {
        // A JSONException is only printed, so the request continues with whatever keys were put
        // before the failure.
        try {
            params.put("logisticsScope", logisticsScope);
            params.put("sort", sort);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private int logisticsScope = 0;
        private int sort = 0;
        private int pageNo = 0;
        private int pageSize = 0;
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setLogisticsScope(int logisticsScope) {
            this.logisticsScope = logisticsScope;
            return this;
        }

        public Builder setSort(int sort) {
            this.sort = sort;
            return this;
        }

        /**
         * Sets both the page number and the page size, despite the name; for example,
         * setPageSize(2, 20) sends pageNo 2 and pageSize 20.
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
         * Returns a request that has already been started, so calling build twice sends two
         * requests.
         */
        public ListLogisticsRequest build() {
            return new ListLogisticsRequest(this);
        }
    }
}
