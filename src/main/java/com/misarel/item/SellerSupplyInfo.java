/*
 * Holds one seller supply entry and can build it from a JSON object, copying scalar fields, an
 * optional nested category and three string arrays into lists. Both constructors create every list
 * empty, so callers can add to or iterate them without null checks.
 */
package com.misarel.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerSupplyInfo {
	/**
	 * Values that category may take; the JSON constructor copies category as given and does not
	 * check it against these.
	 */
	public static final int E_CATEGORY_GOOD = 1;
    public static final int E_CATEGORY_MATERIAL = 2;
    public static final int E_CATEGORY_LOGISTICS = 3;
	
	public int id = 0;
    public int businessId;
    public int type = 0;
    /**
     * Stays null unless the JSON carries productCategoryData and that nested object parses.
     */
    public ProductCategoryInfo productCategoryData = null;
    public int category = 0;
    public String name = "";
    public List<String> mImageUrlInfos = null;
    public int minNum = 0;
    public int price = 0;//价格
    public String description = ""; //描述
    public List<String> mColorInfos = null;
    public List<String> mSizeInfos = null;
    public String specification = ""; //型号
    public String deliveryPlace = "";//交货地
    public String receivingPlace = "";//卸货地
    public SellerSupplyInfo() {
        mImageUrlInfos = new ArrayList<String>();
        mColorInfos = new ArrayList<String>();
        mSizeInfos = new ArrayList<String>();
    }
	
	/**
	 * Each key is read only when present, so missing keys fall back to defaults; a present key of
	 * the wrong type makes its getter throw a JSONException, which propagates to the caller.
	 */
	public SellerSupplyInfo(JSONObject productObj) throws JSONException {
    	super();
        mImageUrlInfos = new ArrayList<String>();
        mColorInfos = new ArrayList<String>();
        mSizeInfos  = new ArrayList<String>();
    	
    	this.id    = productObj.has("id") ? productObj.getInt("id") : 0;
    	this.businessId = productObj.has("businessId") ? productObj.getInt("businessId") : 0;
    	this.category = productObj.has("category") ? productObj.getInt("category") : 0;
    	this.type  = productObj.has("type") ? productObj.getInt("type") : 0;
    	this.name  = productObj.has("name") ? productObj.getString("name") : "";
    	this.minNum = productObj.has("minNum") ? productObj.getInt("minNum") : 0;
    	// A missing price becomes -1 here, unlike the field default of 0, so a parsed entry can
    	// tell an absent price from a zero one.
    	this.price = productObj.has("price") ? productObj.getInt("price") : -1;
        this.description = productObj.has("description") ? productObj.getString("description") : "";
    	this.specification = productObj.has("specification") ? productObj.getString("specification") : "";
    	this.deliveryPlace = productObj.has("deliveryPlace") ? productObj.getString("deliveryPlace") : "";
        this.receivingPlace = productObj.has("receivingPlace") ? productObj.getString("receivingPlace") : "";
        // A failure while parsing the nested category is printed and swallowed, so
        // productCategoryData stays null and the remaining fields still load.
        try {
            if (productObj.has("productCategoryData")) {
                this.productCategoryData = new ProductCategoryInfo(productObj.getJSONObject("productCategoryData"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(productObj.has("imageUrls")) {
            JSONArray imageUrlArr = productObj.getJSONArray("imageUrls");
            for(int i = 0; i < imageUrlArr.length(); i++) {
                String str = imageUrlArr.getString(i);
                if (!str.contains("http://")) {
                    str = str.replace("http:/", "http://");
                }
                mImageUrlInfos.add(str);
            }
        }
        // Colors and sizes are copied unchanged, in array order.
        if(productObj.has("color")) {
            JSONArray colorArr = productObj.getJSONArray("color");
            for(int i = 0; i < colorArr.length(); i++) {
                String str = colorArr.getString(i);
                mColorInfos.add(str);
            }
        }
        if(productObj.has("size")) {
            JSONArray sizeArr = productObj.getJSONArray("size");
            for(int i = 0; i < sizeArr.length(); i++) {
                String str = sizeArr.getString(i);
                mSizeInfos.add(str);
            }
        }
    }
}
