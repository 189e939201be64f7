/*
 * Submits a member's business and corporate profile. The builder gathers a session id, a business
 * type, five business text fields, a license value, a logo value, two corporate fields, two
 * ID-card values and the observers. build() creates the request, whose constructor copies all
 * thirteen values and starts it. setParams writes each value under a key of the same name, and
 * parseBody discards the response and returns an empty string.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：提交个人/企业信息接口
 */
public class SaveMemberInfoRequest extends MultiLoader<Object> {

    public static final int HASH_CODE = SaveMemberInfoRequest.class.getSimpleName().hashCode();

    private String sessionId;
    /**
     * Defaults to 0 both here and in the builder, so a request built without setBusinessType sends
     * businessType 0.
     */
    private int businessType = 0;
    private String businessName;
    private String businessAddress;
    private String businessPhone;
    private String businessScope;
    private String businessHour;

    /**
     * These six strings, like the business text fields above, stay null when never set, and put
     * then leaves their keys out of the JSON.
     */
    private String businessLicensePositive;
    private String businessLogo;
    private String corporateName;
    private String corporateIdCard;
    private String corporateIdCardPositive;
    private String corporateIdCardBack;

    private SaveMemberInfoRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
        this.sessionId                 = builder.sessionId;
        this.businessType              = builder.businessType;
        this.businessName              = builder.businessName;
        this.businessAddress           = builder.businessAddress;
        this.businessPhone             = builder.businessPhone;
        this.businessScope             = builder.businessScope;
        this.businessHour              = builder.businessHour;
        this.businessLicensePositive   = builder.businessLicensePositive;
        this.businessLogo              = builder.businessLogo;
        this.corporateName             = builder.corporateName;
        this.corporateIdCard           = builder.corporateIdCard;
        this.corporateIdCardPositive   = builder.corporateIdCardPositive;
        this.corporateIdCardBack       = builder.corporateIdCardBack;
        // startRequest runs only after all thirteen fields have been copied.
        startRequest();
    }

    @Override
    protected String parseBody(JSONObject jobj) throws JSONException {
        return "";
    }

    @Override
    protected String getApi() {
        return "member/save_member_info/1";
    }

    @Override
    protected void setParams(JSONObject jobj) {
        try {
            // Keys match the field names exactly. A null value makes JSONObject.put remove that
            // key, so a builder given only a session id and businessType 1 produces a body with
            // just sessionId and businessType.
            jobj.put("sessionId", sessionId);
            jobj.put("businessType", businessType);
            jobj.put("businessName", businessName);
            jobj.put("businessAddress", businessAddress);
            jobj.put("businessPhone", businessPhone);
            jobj.put("businessScope", businessScope);
            jobj.put("businessHour", businessHour);
            jobj.put("businessLicensePositive", businessLicensePositive);
            jobj.put("businessLogo", businessLogo);
            jobj.put("corporateName", corporateName);
            jobj.put("corporateIdCard", corporateIdCard);
            jobj.put("corporateIdCardPositive", corporateIdCardPositive);
            jobj.put("corporateIdCardBack", corporateIdCardBack);
        } catch (JSONException e) {
            // A JSONException stops the remaining puts, so fields after the failing one are
            // missing from the body; the trace is printed and setParams returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Holds the values until build(). Nothing is checked here, so empty or missing fields reach
     * the request unchanged.
     */
    public static class Builder {
        private String sessionId = null;
        private int businessType = 0;
        private String businessName;
        private String businessAddress;
        private String businessPhone;
        private String businessScope;
        private String businessHour;

        private String businessLicensePositive;
        private String businessLogo;
        private String corporateName;
        private String corporateIdCard;
        private String corporateIdCardPositive;
        private String corporateIdCardBack;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setSessionId(final String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setBusinessType(final int businessType) {
            this.businessType = businessType;
            return this;
        }

        /**
         * Sets all five business fields in one call. Because these fields have no single-field
         * setters, passing null for any of them clears a value set earlier.
         */
        public Builder setBusinessInfo(final String businessName, final String businessAddress,
                final String businessPhone, final String businessScope, final String businessHour) {
            this.businessName    = businessName;
            this.businessAddress = businessAddress;
            this.businessPhone   = businessPhone;
            this.businessScope   = businessScope;
            this.businessHour    = businessHour;
            return this;
        }

        /**
         * The license, logo and two ID-card values each have their own setter and can be set in
         * any order before build().
         */
        public Builder setBusinessLicensePositive(final String businessLicensePositive) {
            this.businessLicensePositive = businessLicensePositive;
            return this;
        }

        public Builder setBusinessLogo(final String businessLogo) {
            this.businessLogo = businessLogo;
            return this;
        }

        /**
         * corporateName and corporateIdCard are likewise replaced together.
         */
        public Builder setCorporateInfo(final String corporateName, final String corporateIdCard) {
            this.corporateName    = corporateName;
            this.corporateIdCard  = corporateIdCard;
            return this;
        }

        public Builder setCorporateIdCardPositive(final String corporateIdCardPositive) {
            this.corporateIdCardPositive = corporateIdCardPositive;
            return this;
        }

        public Builder setCorporateIdCardBack(final String corporateIdCardBack) {
            this.corporateIdCardBack = corporateIdCardBack;
            return this;
        }

        /**
         * Replaces all three observers at once; a null argument leaves that observer null.
         */
        public Builder setObserverListener(final OnParseObserver2<? super Object> parseObserver,
                final OnLoadObserver2 loadObserver, final OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver       = parseObserver;
            this.loadObserver        = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        /**
         * Each call builds and starts a new submission.
         */
        public SaveMemberInfoRequest build() {
            return new SaveMemberInfoRequest(this);
        }
    }
}
