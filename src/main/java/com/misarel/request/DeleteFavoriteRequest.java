/*
 * Removes a favorite identified by a member id. The Builder gathers the session id, the member id
 * and the observers, and build() creates the request, whose constructor copies them and starts it
 * at once. setParams writes both values to the "favorite/delete/1" body, and parseBody ignores the
 * reply.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFavoriteRequest extends MultiLoader<Object> {

    public static class Builder {

        private String sessionId = null;
        /**
         * If left unset, memberId is sent as 0, while a null sessionId is dropped from the body.
         */
        private int memberId = 0;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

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
         * Every call makes and starts a separate request from the builder's current values.
         */
        public DeleteFavoriteRequest build() {
            return new DeleteFavoriteRequest(this);
        }
    }

    /**
     * A stable int computed from the simple class name.
     */
    public static final int HASH_CODE = DeleteFavoriteRequest.class.getSimpleName().hashCode();

    private String sessionId = null;
    private int memberId = 0;

    private DeleteFavoriteRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        this.sessionId = builder.sessionId;
        this.memberId = builder.memberId;

        startRequest();
    }

    @Override
    protected String parseBody(JSONObject json) throws JSONException {
        // Returns a fixed empty String without reading the reply.
        return "";
    }

    @Override
    protected String getApi() {
        return "favorite/delete/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("sessionId", sessionId);
            json.put("memberId", memberId);
        } catch (JSONException e) {
            // Put failures are only printed, leaving the keys already written.
            e.printStackTrace();
        }
    }
}
