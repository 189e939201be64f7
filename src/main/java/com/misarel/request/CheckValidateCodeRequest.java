/*
 * Asks the server to check a validation code for a mobile number. A Builder collects both strings
 * and the observers, and build() creates the request, which copies them and starts it immediately.
 * setParams sends them to "common/check_validate_code/1" without any session id, and parseBody
 * ignores the reply.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckValidateCodeRequest extends MultiLoader<Object> {

    public static class Builder {

        /**
         * Both strings default to null, and an unset one is left out of the body because put with
         * a null value removes the key.
         */
        private String mobile = null;
        private String validateCode = null;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setValidateCode(String validateCode) {
            this.validateCode = validateCode;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public CheckValidateCodeRequest build() {
            return new CheckValidateCodeRequest(this);
        }
    }

    public static final int HASH_CODE = CheckValidateCodeRequest.class.getSimpleName().hashCode();

    private String mobile = null;
    private String validateCode = null;

    private CheckValidateCodeRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        this.mobile = builder.mobile;
        this.validateCode = builder.validateCode;

        // Runs after both values are copied, so the request carries the builder's mobile number
        // and code.
        startRequest();
    }

    @Override
    protected String parseBody(JSONObject json) throws JSONException {
        // The reply is not read; the result is a fixed empty String.
        return "";
    }

    @Override
    protected String getApi() {
        return "common/check_validate_code/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("mobile", mobile);
            json.put("validateCode", validateCode);
        } catch (JSONException e) {
            // A failing put is printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
