/*
 * Fetches a page of the current session's logistics offers from
 * logistics/list_my_logistics_offer/1, filtered by status. It turns the logisticsOfferList array
 * in the reply into LogisticsPriceSheet objects. The Builder gathers sessionId, status, paging and
 * observers. The private constructor copies them into fields and then calls startRequest(), and
 * setParams writes those fields into the request JSON.
 */
package com.misarel.request;

import com.misarel.item.LogisticsPriceSheet;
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
 * 我的物流报价列表
 */

public class ListMyLogisticsOfferRequest extends MultiLoader<Object> {

	/**
	 * Based only on the simple class name, so the value is the same for every instance and changes
	 * with a rename.
	 */
	public static final int HASH_CODE = ListMyLogisticsOfferRequest.class.getSimpleName().hashCode();

    /**
     * Stays null unless set, and org.json's put removes a key given a null value, so no sessionId
     * is sent in that case.
     */
    private String sessionId = null;
    private int status = 0;
    private int pageNo = 0;
    private int pageSize = 0;

    private ListMyLogisticsOfferRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver,
                builder.parseObserver, false, false);
        this.sessionId = builder.sessionId;
        this.status = builder.status;
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        // Called only after every field is copied; earlier, setParams could see the defaults
        // instead of the builder's values.
        startRequest();
    }

    @Override
    protected List<LogisticsPriceSheet> parseBody(JSONObject result) throws JSONException {
        List<LogisticsPriceSheet> list = new ArrayList<LogisticsPriceSheet>();
        // A missing key yields an empty list, while a value that is not an array makes
        // getJSONArray throw.
        if (result.has("logisticsOfferList")) {
            JSONArray ja = result.getJSONArray("logisticsOfferList");
            for (int i = 0; i < ja.length(); i++) {
                // Each element becomes one LogisticsPriceSheet in reply order, and a non-object
                // element aborts the whole parse.
                LogisticsPriceSheet item = new LogisticsPriceSheet(ja.getJSONObject(i));
                list.add(item);
            }
            return list;
        }
        return list;
    }

    @Override
    protected String getApi() {
        return "logistics/list_my_logistics_offer/1";
    }

    @Override
    protected void setParams(JSONObject params) {
        // A JSONException is only printed, so the request continues with whichever keys were put
        // before it.
        try {
            params.put("sessionId", sessionId);
            params.put("status", status);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private String sessionId = null;
        private int status = 0;
        private int pageNo = 0;
        private int pageSize = 0;
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        /**
         * Sets the page number too; for example, setPageSize(4, 25) sends pageNo 4 and pageSize
         * 25.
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
         * Every call creates and starts a new request, passing any unset observer as null.
         */
        public ListMyLogisticsOfferRequest build() {
            return new ListMyLogisticsOfferRequest(this);
        }
    }
}
