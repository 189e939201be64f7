/*
 * Registers an account by mobile number. The builder collects the mobile, password, validation
 * code and observers, and build() creates the request, whose constructor starts it. setParams
 * sends the mobile, the MD5.getDigest value of the password, the code and a fixed sysType.
 * parseBody stores the returned sessionId and regProgress in AppGlobalData, then builds a User
 * from the same JSON.
 */
package com.misarel.request;

import com.misarel.app.AppGlobalData;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;
import com.misarel.user.User;
import com.misarel.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：注册接口
 */
public class RegisterRequest extends MultiLoader<Object> {

    public static final int HASH_CODE = RegisterRequest.class.getSimpleName().hashCode();

    private String mobile = null;
    private String password = null;
    private String validateCode = null;
    /**
     * Fixed at 2 for every register call; the builder has no setter for it.
     */
    private int sysType = 2;

    private RegisterRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
        this.mobile = builder.mobile;
        this.password = builder.password;
        this.validateCode = builder.validateCode;
        startRequest();
    }

    @Override
    protected User parseBody(JSONObject jobj) throws JSONException {
        // Writes into the shared AppGlobalData instance before the User is built, so any reader of
        // mSessionId sees the new session once parsing reaches this point. When either key is
        // missing, the previous global value is kept.
        if (jobj.has("sessionId")) {
            AppGlobalData.getInstance().mSessionId = jobj.getString("sessionId");
        }
        if (jobj.has("regProgress")) {
            AppGlobalData.getInstance().regProgress = jobj.getInt("regProgress");
        }
        // Built from the whole response object, not only from the two keys read above.
        return new User(jobj);
    }

    @Override
    protected String getApi() {
        return "account/register_by_mobile/1";
    }

    @Override
    protected void setParams(JSONObject jobj) {
        try {
            jobj.put("mobile", mobile);
            // Only the MD5.getDigest result is sent, under the key passwd. The password field
            // itself keeps the text given to setPassword.
            jobj.put("passwd", MD5.getDigest(password));
            jobj.put("validateCode", validateCode);
            jobj.put("sysType", sysType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private String mobile = null;
        private String password = null;
        private String validateCode = null;
        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setMobile(final String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setPassword(final String password) {
            this.password = password;
            return this;
        }

        public Builder setValidateCode(final String validateCode) {
            this.validateCode = validateCode;
            return this;
        }

        public Builder setObserverListener(final OnParseObserver2<? super Object> parseObserver,
                final OnLoadObserver2 loadObserver, final OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public RegisterRequest build() {
            return new RegisterRequest(this);
        }
    }

}
