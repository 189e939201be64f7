/*
 * Sends a mobile number with a digested password and, on reply, records session data in the shared
 * AppGlobalData instance before returning a User built from the reply. A Builder takes the mobile
 * number, the password and three observers. build() calls the private constructor, which copies
 * them and starts the request at once. setParams() adds a fixed sysType, and parseBody() writes up
 * to three global values.
 */
package com.misarel.request;

import com.misarel.app.AppGlobalData;
import com.misarel.item.SellerInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;
import com.misarel.user.User;
import com.misarel.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录
 *
 */
public class LoginRequest extends MultiLoader<Object> {

    /**
     * Class-wide int from the hash of the simple class name.
     */
    public static final int HASH_CODE = LoginRequest.class.getSimpleName().hashCode();

    private String mobile = null;

    private String password = null;

    /**
     * Fixed at 2 and sent with every login. No builder setter can change it.
     */
    private int sysType = 2;

    private LoginRequest(Builder builder) {
        // Observers are passed to super(). mobile and password are copied only after it returns,
        // so code run from inside super() would see null.
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);

        mobile = builder.mobile;

        password = builder.password;

        // Starts only after both credentials are copied, so the request carries them.
        startRequest();
    }
    @Override
    protected Object parseBody(final JSONObject body) throws JSONException {
        if(body.has("sessionId")) {
            AppGlobalData.getInstance().mSessionId = body.getString("sessionId");
        }

        if(body.has("regProgress")) {
            AppGlobalData.getInstance().regProgress = body.getInt("regProgress");
        }

        if(body.has("memberInfo")) {
            AppGlobalData.getInstance().mSellerInfo = new SellerInfo(body.getJSONObject("memberInfo"));
        }

        return new User(body);
    }

    @Override
    protected String getApi() {
        return "account/login_by_mobile/1";
    }

    @Override
    protected void setParams(final JSONObject params) {
        // The passwd key carries the result of MD5.getDigest(password), not the password field
        // itself. A failing put is printed, and the later keys are not added.
        try {
            params.put("mobile", mobile);
            params.put("passwd", MD5.getDigest(password));
            params.put("sysType", sysType);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static class Builder {
        private String mobile = null;

        private String password = null;

        private OnParseObserver2<? super Object> parseObserver = null;

        private OnLoadObserver2 loadObserver = null;

        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setMobile(String value){
            this.mobile = value;
            return this;
        }

        public Builder setPassword(String value){
            this.password= value;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver, OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public LoginRequest build(){
            return new LoginRequest(this);
        }
    }
}
