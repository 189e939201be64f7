/*
 * Lists one page of offers made on a single demand, identified by demandId, and parses each offer
 * into a DemandPriceSheet. A Builder holds the session id, demand id, paging values and three
 * observers. build() calls the private constructor, which copies them and starts the request at
 * once with startRequest(). getApi(), setParams() and parseBody() are the hooks MultiLoader uses
 * for the endpoint, the outgoing fields and the reply parsing.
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

public class ListOfferOfDemand extends MultiLoader<Object> {

    /**
     * Fixed per-class int taken from the hash of the simple class name.
     */
    public static final int HASH_CODE = ListOfferOfDemand.class.getSimpleName().hashCode();

    private String sessionId = null;

    private int demandId = 0;

    private int pageNo = 0;

    private int pageSize = 0;

    private ListOfferOfDemand(Builder builder) {
        // The builder's observers go to super(). The request fields get their builder values only
        // after that call, so any code reached from super() would see the defaults.
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        sessionId = builder.sessionId;

        demandId = builder.demandId;

        pageNo = builder.pageNo;

        pageSize = builder.pageSize;

        // Starting the request comes last, once every field holds its builder value. Builder
        // changes made after build() are not seen here.
        startRequest();
    }
    @Override
    protected List<DemandPriceSheet> parseBody(final JSONObject body) throws JSONException {
        List<DemandPriceSheet> infoList = new ArrayList<>();

        if (body.has("demandOfferList")) {
            JSONArray jsonArray = body.getJSONArray("demandOfferList");
            for (int i = 0; i < jsonArray.length(); i++) {
                DemandPriceSheet info = new DemandPriceSheet(jsonArray.getJSONObject(i));
                infoList.add(info);
            }
            return infoList;
        }

        return infoList;
    }

    @Override
    protected String getApi() {
        return "demand/list_offer_of_demand/1";
    }

    @Override
    protected void setParams(final JSONObject params) {
        // Fields are written one by one. If one put throws, the exception is printed and the later
        // keys are missing from params. A null sessionId is left out, because org.json deletes a
        // key set to null.
        try {
            params.put("sessionId", sessionId);
            params.put("demandId", demandId);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Anything not set keeps null or 0, so demandId 0 is sent unless setDemandId is called.
     * Setters chain, and build() starts the request immediately.
     */
    public static class Builder {
        private String sessionId = null;

        private int demandId = 0;

        private int pageNo = 0;

        private int pageSize = 0;

        private OnParseObserver2<? super Object> parseObserver = null;

        private OnLoadObserver2 loadObserver = null;

        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSessionId(String value){
            this.sessionId = value;
            return this;
        }

        public Builder setDemandId(int value){
            this.demandId= value;
            return this;
        }

        /**
         * Takes both paging values in one call, e.g. (3, 15) sends pageNo 3 and pageSize 15.
         * Neither value is validated.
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

        public ListOfferOfDemand build(){
            return new ListOfferOfDemand(this);
        }
    }
}
