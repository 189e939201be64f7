/*
 * Fetches a page of the demands posted by the current session from demand/list_my_demand/1,
 * filtered by status. It turns the demandList array in the reply into DemandInfo objects. The
 * Builder holds sessionId, status, paging and observers. The constructor copies them into fields
 * and then calls startRequest(), and setParams writes them into the request JSON.
 */
package com.misarel.request;

import com.misarel.item.DemandInfo;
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
 * 获取我发布的采购信息列表
 */

public class ListMyDemandRequest extends MultiLoader<Object> {

	/**
	 * Comes from the simple class name only, so it is shared by all instances and changes if the
	 * class is renamed.
	 */
	public static final int HASH_CODE = ListMyDemandRequest.class.getSimpleName().hashCode();

    /**
     * Null unless set; org.json drops a key put with a null value, so the request then carries no
     * sessionId.
     */
    private String sessionId = null;
    private int status = 0;
    private int pageNo = 0;
    private int pageSize = 0;

    private ListMyDemandRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver,
                builder.parseObserver, false, false);
        this.sessionId = builder.sessionId;
        this.status = builder.status;
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        // Runs once all fields are assigned; moving it above them could let setParams send nulls
        // and zeros.
        startRequest();
    }

    @Override
    protected List<DemandInfo> parseBody(JSONObject result)
            throws JSONException {
        List<DemandInfo> list = new ArrayList<DemandInfo>();
        // Without this key the result is an empty list, never null.
        if (result.has("demandList")) {
            JSONArray ja = result.getJSONArray("demandList");
            for (int i = 0; i < ja.length(); i++) {
                // A non-object element makes getJSONObject throw, so one bad entry fails the whole
                // list.
                DemandInfo item = new DemandInfo(ja.getJSONObject(i));
                list.add(item);
            }
            return list;
        }

        return list;
    }

    @Override
    protected String getApi() {
        return "demand/list_my_demand/1";
    }

    @Override
    protected void setParams(JSONObject params) {
        // Failures are only printed, so any key after the failing put is left out of the request.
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
         * Sets both pageNo and pageSize; for example, setPageSize(2, 10) sends pageNo 2 and
         * pageSize 10.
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
         * Each call starts a new request, because the constructor calls startRequest().
         */
        public ListMyDemandRequest build() {
            return new ListMyDemandRequest(this);
        }
    }
}
