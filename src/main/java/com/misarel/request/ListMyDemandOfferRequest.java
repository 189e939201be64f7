/*
 * Fetches a page of the current session's demand offers from demand/list_my_demand_offer/1,
 * filtered by status. It turns the demandOfferList array in the reply into DemandPriceSheet
 * objects. The Builder gathers sessionId, status, paging and observers. The private constructor
 * copies those values and then calls startRequest(), and setParams puts them into the request
 * JSON.
 */
package com.misarel.request;

import com.misarel.item.DemandPriceSheet;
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
 * 我的采购报价
 */

public class ListMyDemandOfferRequest extends MultiLoader<Object> {

	/**
	 * Based only on the simple class name, so every instance carries the same value.
	 */
	public static final int HASH_CODE = ListMyDemandOfferRequest.class.getSimpleName().hashCode();

    /**
     * Left null if never set, and org.json's put with a null value removes the key, so sessionId
     * is then absent from the request.
     */
    private String sessionId = null;
    private int status = 0;
    private int pageNo = 0;
    private int pageSize = 0;

    private ListMyDemandOfferRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver,
                builder.parseObserver, false, false);
        this.sessionId = builder.sessionId;
        this.status = builder.status;
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        // Comes after the field copies so that the values setParams reads are the builder's, not
        // the defaults.
        startRequest();
    }

    @Override
    protected List<DemandPriceSheet> parseBody(JSONObject result)
            throws JSONException {
        List<DemandPriceSheet> list = new ArrayList<DemandPriceSheet>();
        // A missing key returns an empty list, while a present but non-array value makes
        // getJSONArray throw.
        if (result.has("demandOfferList")) {
            JSONArray ja = result.getJSONArray("demandOfferList");
            for (int i = 0; i < ja.length(); i++) {
                // One DemandPriceSheet is built per array element, keeping the reply order.
                DemandPriceSheet item = new DemandPriceSheet(ja.getJSONObject(i));
                list.add(item);
            }
            return list;
        }
        return list;
    }

    @Override
    protected String getApi() {
        return "demand/list_my_demand_offer/1";
    }

    @Override
    protected void setParams(JSONObject params) {
        // A JSONException is printed and not rethrown, so the request goes ahead with only the
        // keys put before the failure.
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
         * Despite the name, this also sets the page number; for example, setPageSize(0, 20) sends
         * pageNo 0 and pageSize 20.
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
         * Creates and immediately starts a new request on every call.
         */
        public ListMyDemandOfferRequest build() {
            return new ListMyDemandOfferRequest(this);
        }
    }
}
