/*
 * Lists one page of price offers for one logistics entry, chosen by logisticsId, and parses each
 * offer into a LogisticsPriceSheet. A Builder gathers the session id, logistics id, paging values
 * and observers. build() runs the private constructor, which copies them and immediately calls
 * startRequest(). The overridden getApi(), setParams() and parseBody() give MultiLoader the
 * endpoint, the request fields and the reply parsing.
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

public class ListOfferOfLogisctics extends MultiLoader<Object> {

    /**
     * The simple class name's hash, fixed for this class once it loads.
     */
    public static final int HASH_CODE = ListOfferOfLogisctics.class.getSimpleName().hashCode();

    private String sessionId = null;

    private int logisticsId = 0;

    private int pageNo = 0;

    private int pageSize = 0;

    private ListOfferOfLogisctics(Builder builder) {
        // Observers are passed up to MultiLoader. The request fields below are assigned only after
        // super() returns, so anything running inside it sees their default values.
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        sessionId = builder.sessionId;

        logisticsId = builder.logisticsId;

        pageNo = builder.pageNo;

        pageSize = builder.pageSize;

        // Placed after the copies so the request carries the builder's values. The instance keeps
        // those values even if the Builder is changed later.
        startRequest();
    }
    @Override
    protected List<LogisticsPriceSheet> parseBody(final JSONObject body) throws JSONException {
        List<LogisticsPriceSheet> infoList = new ArrayList<>();

        if (body.has("logisticsOfferList")) {
            JSONArray jsonArray = body.getJSONArray("logisticsOfferList");
            for (int i = 0; i < jsonArray.length(); i++) {
                LogisticsPriceSheet info = new LogisticsPriceSheet(jsonArray.getJSONObject(i));
                infoList.add(info);
            }
            return infoList;
        }

        return infoList;
    }

    @Override
    protected String getApi() {
        return "logistics/list_offer_of_logistics/1";
    }

    @Override
    protected void setParams(final JSONObject params) {
        // A JSONException here is only printed, and the keys after the failing put are not added,
        // so params can be partial. A null sessionId produces no key, because org.json removes
        // keys put with null.
        try {
            params.put("sessionId", sessionId);
            params.put("logisticsId", logisticsId);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Defaults are null and 0. With no call to setLogisticsId, 0 is sent as logisticsId. Every
     * setter returns this, and build() creates and starts the request in one step.
     */
    public static class Builder {
        private String sessionId = null;

        private int logisticsId = 0;

        private int pageNo = 0;

        private int pageSize = 0;

        private OnParseObserver2<? super Object> parseObserver = null;

        private OnLoadObserver2 loadObserver = null;

        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSessionId(String value){
            this.sessionId = value;
            return this;
        }

        public Builder setLogisticsId(int value){
            this.logisticsId = value;
            return this;
        }

        /**
         * Stores both paging values together, e.g. (1, 30) gives pageNo 1 and pageSize 30. The
         * numbers are sent as given.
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

        public ListOfferOfLogisctics build(){
            return new ListOfferOfLogisctics(this);
        }
    }
}
