/*
 * Submits a logistics order to logistics/add/1 with sender, receiver and cargo details, and
 * reports the logisticsId from the reply. The Builder gathers eighteen values, including the
 * session id, plus three observers. build() runs the private constructor, which passes the
 * observers to MultiLoader, copies the values and then starts the request. setParams writes each
 * field under a JSON key of the same name, and parseBody reads only logisticsId.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLogisticsRequest extends MultiLoader<Object> {

    /**
     * Hash of the simple name "AddLogisticsRequest", one value shared by all instances.
     */
    public static final int HASH_CODE = AddLogisticsRequest.class.getSimpleName().hashCode();

    private String sessionId = null;
    /**
     * Sent as a plain integer; nothing here limits its range.
     */
    private int logisticsScope;
    private String senderName;
    private String senderCompany;
    private String senderCity;
    private String senderAddress;
    private String senderPhone;
    /**
     * The receiver fields keep the recver spelling, and setParams uses that same spelling for
     * their JSON keys.
     */
    private String recverName;
    private String recverCompany;
    private String recverCity;
    private String recverAddress;
    private String recverPhone;
    private String goodName;
    private int goodNum;
    /**
     * Weight, capacity, good count and expected amount are whole numbers, so the caller must round
     * any fractional value before setting it.
     */
    private int totalWeight;
    private int totalCapacity;
    private String description;
    private int expectedAmount;

    /**
     * Copies all eighteen values and then calls startRequest as the last step; the second
     * MultiLoader argument is passed as null.
     */
    private AddLogisticsRequest(Builder builder) {
        super(builder.failSessionObserver, null, builder.loadObserver, builder.parseObserver, false, false);
        this.sessionId = builder.sessionId;
        this.logisticsScope = builder.logisticsScope;
        this.senderName = builder.senderName;
        this.senderCompany = builder.senderCompany;
        this.senderCity = builder.senderCity;
        this.senderAddress = builder.senderAddress;
        this.senderPhone = builder.senderPhone;
        this.recverName = builder.recverName;
        this.recverCompany = builder.recverCompany;
        this.recverCity = builder.recverCity;
        this.recverAddress = builder.recverAddress;
        this.recverPhone = builder.recverPhone;
        this.goodName = builder.goodName;
        this.goodNum = builder.goodNum;
        this.totalWeight = builder.totalWeight;
        this.totalCapacity = builder.totalCapacity;
        this.description = builder.description;
        this.expectedAmount = builder.expectedAmount;
        startRequest();
    }

    @Override
    protected Integer parseBody(JSONObject obj) throws JSONException {
        // A reply without logisticsId gives null; a value that is present but not an integer
        // throws a JSONException out of parseBody.
        return obj.has("logisticsId") ? obj.getInt("logisticsId") : null;
    }

    @Override
    protected String getApi() {
        return "logistics/add/1";
    }

    @Override
    protected void setParams(JSONObject object) {
        // If any put fails, the exception is printed, the keys after it are not added, and the
        // method still returns normally.
        try {
            object.put("sessionId", sessionId);
            object.put("logisticsScope", logisticsScope);
            object.put("senderName", senderName);
            object.put("senderCompany", senderCompany);
            object.put("senderCity", senderCity);
            object.put("senderAddress", senderAddress);
            object.put("senderPhone", senderPhone);
            object.put("recverName", recverName);
            object.put("recverCompany", recverCompany);
            object.put("recverCity", recverCity);
            object.put("recverAddress", recverAddress);
            object.put("recverPhone", recverPhone);
            object.put("goodName", goodName);
            object.put("goodNum", goodNum);
            object.put("totalWeight", totalWeight);
            object.put("totalCapacity", totalCapacity);
            object.put("description", description);
            object.put("expectedAmount", expectedAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unset strings stay null and unset numbers stay 0. Setters may be called in any order and
     * more than once, and the last value wins.
     */
    public static class Builder {
        private String sessionId = null;
        private int logisticsScope;
        private String senderName;
        private String senderCompany;
        private String senderCity;
        private String senderAddress;
        private String senderPhone;
        private String recverName;
        private String recverCompany;
        private String recverCity;
        private String recverAddress;
        private String recverPhone;
        private String goodName;
        private int goodNum;
        private int totalWeight;
        private int totalCapacity;
        private String description;
        private int expectedAmount;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setLogisticsScope(int logisticsScope) {
            this.logisticsScope = logisticsScope;
            return this;
        }

        public Builder setGoodName(String goodName) {
            this.goodName = goodName;
            return this;
        }

        public Builder setGoodNum(int goodNum) {
            this.goodNum = goodNum;
            return this;
        }

        public Builder setTotalWeight(int totalWeight) {
            this.totalWeight = totalWeight;
            return this;
        }

        public Builder setTotalCapacity(int totalCapacity) {
            this.totalCapacity = totalCapacity;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setExpectedAmount(int expectedAmount) {
            this.expectedAmount = expectedAmount;
            return this;
        }

        /**
         * Sets all five sender fields together, so passing null for one of them clears any value
         * set earlier for that field.
         */
        public Builder setSenderInfo(String senderName, String senderCompany, String senderCity, String senderAddress,
                String senderPhone) {
            this.senderName = senderName;
            this.senderCompany = senderCompany;
            this.senderCity = senderCity;
            this.senderAddress = senderAddress;
            this.senderPhone = senderPhone;
            return this;
        }

        /**
         * Sets all five receiver fields at once and, like setSenderInfo, overwrites each of them,
         * even with null.
         */
        public Builder setRecverInfo(String recverName, String recverCompany, String recverCity, String recverAddress,
                String recverPhone) {
            this.recverName = recverName;
            this.recverCompany = recverCompany;
            this.recverCity = recverCity;
            this.recverAddress = recverAddress;
            this.recverPhone = recverPhone;
            return this;
        }

        /**
         * Replaces all three observers at once; any argument left null is passed to MultiLoader as
         * null.
         */
        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                                           OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        /**
         * Each call creates and starts a new request from the builder's current values.
         */
        public AddLogisticsRequest build() {
            return new AddLogisticsRequest(this);
        }
    }
}
