/*
 * Models a purchase demand parsed from JSON, including its image URLs, the posting member as a
 * SellerInfo and its product category. The JSON constructor always fills imageUrls, memberInfo and
 * productCategoryData, and substitutes empty objects when keys are absent. The no-argument
 * constructor sets only imageUrls. statusString turns the numeric status into display text.
 */
package com.misarel.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandInfo {
	public int id = 0;
	public int type = 0;
	public String sizeReq = "";
	public int numReq = 0;
	public String time = "";
	public String address = "";
	public int watedPrice = 0;
	public String description = "";
	public List<String> imageUrls = null;
	public int status = 0;
	public long createTime = 0;
	public ProductCategoryInfo productCategoryData = null;
	public int businessId;
	public SellerInfo memberInfo;
	
	public DemandInfo(){
		imageUrls = new ArrayList<String>();
	}
	
	public DemandInfo(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : 0;
		businessId = jsonData.has("businessId") ? jsonData.getInt("businessId") : 0;
		type = jsonData.has("type") ? jsonData.getInt("type") : 0;
		status = jsonData.has("status") ? jsonData.getInt("status") : 0;
		sizeReq = jsonData.has("sizeReq") ? jsonData.getString("sizeReq") : "";
		numReq = jsonData.has("numReq") ? jsonData.getInt("numReq") : 0;
		time = jsonData.has("time") ? jsonData.getString("time") : "";
		address = jsonData.has("address") ? jsonData.getString("address") : "";
		watedPrice = jsonData.has("watedPrice") ? jsonData.getInt("watedPrice") : 0;
		description = jsonData.has("description") ? jsonData.getString("description") : "";
		createTime = jsonData.has("createTime") ? jsonData.getLong("createTime") : 0;
		imageUrls = new ArrayList<String>();
		if( jsonData.has("imageUrls") ){
			JSONArray imageUrlArray = jsonData.getJSONArray("imageUrls");
			for( int i = 0; i < imageUrlArray.length(); ++i ){
				String url = imageUrlArray.getString(i);
				if( !url.contains("http://") ){
					url = url.replace("http:/", "http://");
				}
				imageUrls.add(url);
			}
		}
		// An absent member yields an empty SellerInfo rather than null, so callers can read its
		// fields without a null check.
		if( jsonData.has("memberInfo") ){
			memberInfo = new SellerInfo(jsonData.getJSONObject("memberInfo"));
		}
		else{
			memberInfo = new SellerInfo();
		}
		
		if( jsonData.has("productCategoryData") ){
			productCategoryData = new ProductCategoryInfo(jsonData.getJSONObject("productCategoryData"));
		}
		else{
			productCategoryData = new ProductCategoryInfo();
		}
	}
	
	/**
	 * 	1：商家待定
		2：待付款
		其它：已完成
	 */
	public String statusString(){
		// The default status 0, like any value other than 1 and 2, maps to the completed text.
		return status == 1 ? "商家待定" : (status == 2 ? "待付款" : "已完成");
	}
}
