/*
 * Asks favorite/add/1 to add a member as a favorite, sending sessionId and memberId, and reports
 * the favoriteId from the reply. As with the other builders here, build() both creates the request
 * and starts it from the constructor.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteRequest extends MultiLoader<Object> {

    /**
     * Hash of the simple name "AddFavoriteRequest", fixed for the class.
     */
    public static final int HASH_CODE = AddFavoriteRequest.class.getSimpleName().hashCode();

    private String sessionId = null;
    private int memberId = 0;

    /**
     * Calls startRequest after both fields are copied; the second MultiLoader argument is always
     * null here.
     */
    private AddFavoriteRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
        this.sessionId = builder.sessionId;
        this.memberId = builder.memberId;
        startRequest();
    }

    @Override
    protected Integer parseBody(JSONObject obj) throws JSONException {
        // Returns null when favoriteId is absent rather than throwing.
        return obj.has("favoriteId") ? obj.getInt("favoriteId") : null;
    }

    @Override
    protected String getApi() {
        return "favorite/add/1";
    }

    @Override
    protected void setParams(JSONObject object) {
        // A failing put is printed and swallowed, leaving the object with whatever keys were
        // already added.
        try {
            object.put("sessionId", sessionId);
            object.put("memberId", memberId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private String sessionId = null;
        /**
         * memberId stays 0 if setMemberId is never called, and that 0 is what setParams sends.
         */
        private int memberId = 0;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setMemberId(int memberId) {
            this.memberId = memberId;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                                           OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        /**
         * Every call creates and starts a separate request.
         */
        public AddFavoriteRequest build() {
            return new AddFavoriteRequest(this);
        }
    }
}
