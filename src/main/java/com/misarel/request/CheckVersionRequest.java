/*
 * Sends the app's version code to "common/check_version/1" and turns the reply into a
 * CheckVersionInfo. The Builder sets only the version code and the observers. build() creates the
 * request, which copies them and starts it at once, and setParams adds a fixed system type
 * alongside the code.
 */
package com.misarel.request;

import com.misarel.item.CheckVersionInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionRequest extends MultiLoader<Object> {

    public static class Builder {

        private int versionCode = 0;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public CheckVersionRequest build() {
            return new CheckVersionRequest(this);
        }
    }

    public static final int HASH_CODE = CheckVersionRequest.class.getSimpleName().hashCode();

    /**
     * Fixed at 2 for every request; the Builder has no setter for it.
     */
    private int sysType = 2;
    private int versionCode = 0;

    private CheckVersionRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        // Only versionCode comes from the builder; if unset, it is sent as 0.
        this.versionCode = builder.versionCode;

        startRequest();
    }

    @Override
    protected CheckVersionInfo parseBody(JSONObject json) throws JSONException {
        // The whole reply object is handed to CheckVersionInfo, and any JSONException its
        // constructor throws leaves parseBody.
        return new CheckVersionInfo(json);
    }

    @Override
    protected String getApi() {
        return "common/check_version/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("sysType", sysType);
            json.put("versionCode", versionCode);
        } catch (JSONException e) {
            // A failing put is printed, and the body keeps whatever was written before it.
            e.printStackTrace();
        }
    }
}
