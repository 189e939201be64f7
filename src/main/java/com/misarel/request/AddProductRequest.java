/*
 * Sends a request to create a product. A chained Builder collects the product's fields and the
 * observer callbacks, and build() hands them to a private constructor that copies them and calls
 * startRequest() at once, so building and sending are one step. When the body is assembled,
 * setParams writes every field under the "product/add/1" API and turns the three string lists into
 * JSON arrays. parseBody then reads the reply and yields the new product's id, or null.
 */
package com.misarel.request;

import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductRequest extends MultiLoader<Object> {

    /**
     * Unset fields keep Java defaults. Ints stay 0 and are still sent, while null strings end up
     * as absent keys, because org.json's put removes a key whose value is null. For example,
     * skipping setPrice sends "price": 0, but skipping setDescription sends no "description" key
     * at all.
     */
    public static class Builder {

        private String sessionId;
        private int productCategoryId;
        private String name;
        private int price;
        private String description;
        private int minNum;
        private List<String> size;
        private List<String> color;
        private List<String> imageUrls;
        private String specification;
        private String deliveryPlace;
        private String receivingPlace;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setProductCategoryId(int productCategoryId) {
            this.productCategoryId = productCategoryId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPrice(int price) {
            this.price = price;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setMinNum(int minNum) {
            this.minNum = minNum;
            return this;
        }

        public Builder setSize(List<String> size) {
            this.size = size;
            return this;
        }

        public Builder setColor(List<String> color) {
            this.color = color;
            return this;
        }

        public Builder setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
            return this;
        }

        public Builder setSpecification(String specification) {
            this.specification = specification;
            return this;
        }

        public Builder setDeliveryPlace(String deliveryPlace) {
            this.deliveryPlace = deliveryPlace;
            return this;
        }

        public Builder setReceivingPlace(String receivingPlace) {
            this.receivingPlace = receivingPlace;
            return this;
        }

        /**
         * Replaces all three observers together. Any of them may be null, and calling this again
         * overwrites the earlier set.
         */
        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        /**
         * Each call builds and starts a new request. The builder is not reset, so reusing it sends
         * the same values again.
         */
        public AddProductRequest build() {
            return new AddProductRequest(this);
        }
    }

    /**
     * A fixed int taken from the simple class name. String.hashCode is defined by the language, so
     * the value is the same on every run.
     */
    public static final int HASH_CODE = AddProductRequest.class.getSimpleName().hashCode();

    private String sessionId;
    private int productCategoryId;
    private String name;
    private int price;
    private String description;
    private int minNum;
    private List<String> size;
    private List<String> color;
    private List<String> imageUrls;
    private String specification;
    private String deliveryPlace;
    private String receivingPlace;

    private AddProductRequest(Builder builer) {
        super(builer.failSessionObserver, null, builer.loadObserver, builer.parseObserver, false, false);

        this.sessionId = builer.sessionId;
        this.productCategoryId = builer.productCategoryId;
        this.name = builer.name;
        this.price = builer.price;
        this.description = builer.description;
        this.minNum = builer.minNum;
        // The lists are kept by reference, so a caller who changes them before the body is built
        // changes what is sent.
        this.size = builer.size;
        this.color = builer.color;
        this.imageUrls = builer.imageUrls;
        this.specification = builer.specification;
        this.deliveryPlace = builer.deliveryPlace;
        this.receivingPlace = builer.receivingPlace;

        // Runs last so that every field is already copied when the request starts; moving it up
        // would start the request with default values.
        startRequest();
    }

    @Override
    protected Integer parseBody(JSONObject json) throws JSONException {
        // Null when the reply has no "productId". If the value is not numeric, getInt throws
        // JSONException, and parseBody passes it on to its caller.
        Integer productId = null;
        if(json.has("productId"))
            productId = json.getInt("productId");

        return productId;
    }

    @Override
    protected String getApi() {
        return "product/add/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("sessionId", sessionId);
            json.put("productCategoryId", productCategoryId);
            json.put("name", name);
            json.put("price", price);
            json.put("description", description);
            json.put("minNum", minNum);
            // Each list becomes a JSON array of strings in list order; for example, size ["S","M"]
            // is sent as "size":["S","M"].
            json.put("size", new JSONArray(size));
            json.put("color", new JSONArray(color));
            json.put("imageUrls", new JSONArray(imageUrls));
            json.put("specification", specification);
            json.put("deliveryPlace", deliveryPlace);
            json.put("receivingPlace", receivingPlace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
