/*
 * Fetches a page of members from member/get_member_list/1, filtered by member category and type
 * and ordered by sortType. It turns the memberList array in the reply into SellerInfo objects. The
 * Builder gathers the five query values and the observers. The constructor copies them into fields
 * before calling startRequest(), and setParams then puts all five into the request JSON.
 */
package com.misarel.request;

import com.misarel.item.SellerInfo;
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
 * 获取会员列表接口
 */

public class ListMemberRequest extends MultiLoader<Object> {

	/**
	 * Computed from the simple class name alone, so it stays constant across instances and changes
	 * if the class is renamed.
	 */
	public static final int HASH_CODE = ListMemberRequest.class.getSimpleName().hashCode();

    /**
     * All five query fields default to 0 and are sent even when the matching setter was never
     * called.
     */
    private int sortType = 0;
    private int memberCategory = 0;
    private int memberType = 0;
    private int pageNo = 0;
    private int pageSize = 0;

    private ListMemberRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver,
                builder.parseObserver, false, false);
        this.sortType = builder.sortType;
        this.memberCategory = builder.memberCategory;
        this.memberType = builder.memberType;
        this.pageNo = builder.pageNo;
        this.pageSize = builder.pageSize;
        // Placed after every field assignment so that the request never goes out with default
        // values in place of the builder's.
        startRequest();
    }

    @Override
    protected List<SellerInfo> parseBody(JSONObject result) throws JSONException {
        List<SellerInfo> list = new ArrayList<SellerInfo>();
        // Without this key the method returns an empty list; with it, a non-array value makes
        // getJSONArray throw JSONException.
        if (result.has("memberList")) {
            JSONArray ja = result.getJSONArray("memberList");
            for (int i = 0; i < ja.length(); i++) {
                // Each entry becomes one SellerInfo in reply order, so list index i matches array
                // index i.
                SellerInfo item = new SellerInfo(ja.getJSONObject(i));
                list.add(item);
            }
            return list;
        }
        return list;
    }

    @Override
    protected String getApi() {
        return "member/get_member_list/1";
    }

    @Override
    protected void setParams(JSONObject params) {
        // A failed put is only printed, not rethrown, so the keys already added stay and the later
        // ones are missing.
        try {
            params.put("sortType", sortType);
            params.put("memberCategory", memberCategory);
            params.put("memberType", memberType);
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private int sortType = 0;
        private int memberCategory = 0;
        private int memberType = 0;
        private int pageNo = 0;
        private int pageSize = 0;
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSortType(int sortType) {
            this.sortType = sortType;
            return this;
        }

        public Builder setMemberCategory(int memberCategory) {
            this.memberCategory = memberCategory;
            return this;
        }

        public Builder setMemberType(int memberType) {
            this.memberType = memberType;
            return this;
        }

        /**
         * Sets the page number as well as the page size; for example, setPageSize(1, 10) sends
         * pageNo 1 and pageSize 10.
         */
        public Builder setPageSize(int pageNo, int pageSize) {
            this.pageNo = pageNo;
            this.pageSize = pageSize;
            return this;
        }

        /**
         * Any observer passed as null is handed to MultiLoader unchanged.
         */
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
         * Every call creates a new request and starts it immediately.
         */
        public ListMemberRequest build() {
            return new ListMemberRequest(this);
        }
    }
}
