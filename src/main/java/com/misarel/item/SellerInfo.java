/*
 * Describes a seller or logistics member parsed from JSON, with contact and business details, an
 * order count and a score. Besides the parsed fields, it keeps a private no-data flag and a
 * height, which are set only through their accessors and never read from JSON.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerInfo {
	public static final int E_CATEGORY_SELLER = 1;
	public static final int E_CATEGORY_LOGISTICS = 2;
	
	public int id = 0;
	/**
	 * The no-argument default is E_CATEGORY_SELLER, but the JSON constructor stores -1 when the
	 * category key is missing.
	 */
	public int category = E_CATEGORY_SELLER;
	public String name = "";
	public String address = "";
	public String phone = "";
	public String logoUrl = "";
	public String businessScope = "";		// 经营范围
	public String businessHour = "";		// 营业时间
	public String corporateName = "";		// 法人名称
	public int	orderNum = 0;
	public int	score = 0;			// 解析时缺省为5分
	public int	supportPayType = 0;
	public int authenticationStatus = 0;
	private boolean isNoData = false;
	private int height;
	
	public SellerInfo(){
		
	}
	
	public SellerInfo(JSONObject jsonData) throws JSONException{
		// A missing id yields -1, which separates an instance parsed without an id from the
		// no-argument default of 0.
		id = jsonData.has("id")? jsonData.getInt("id") : -1;
		category = jsonData.has("category") ? jsonData.getInt("category") : -1;
		name = jsonData.has("name") ? jsonData.getString("name") : "";
		address = jsonData.has("address") ? jsonData.getString("address") : "";
		phone = jsonData.has("phone") ? jsonData.getString("phone") : "";
		businessScope = jsonData.has("businessScope") ? jsonData.getString("businessScope") : "";
		businessHour = jsonData.has("businessHour") ? jsonData.getString("businessHour") : "";
		corporateName = jsonData.has("corporateName") ? jsonData.getString("corporateName") : "";
		logoUrl = jsonData.has("logoUrl") ? jsonData.getString("logoUrl") : "";
		if( !logoUrl.contains("http://") ){
			logoUrl = logoUrl.replace("http:/", "http://");
		}
		supportPayType = jsonData.has("supportPayType") ? jsonData.getInt("supportPayType") : 0;
		authenticationStatus = jsonData.has("authenticationStatus") ? jsonData.getInt("authenticationStatus") : 0;
		orderNum = jsonData.has("orderNum") ? jsonData.getInt("orderNum") : 0;
		// The no-argument constructor keeps score at 0, unlike a parse that lacks the key.
		score = jsonData.has("score") ? jsonData.getInt("score") : 5;
	}

	public boolean isNoData() {
		return isNoData;
	}

	public void setNoData(boolean isNoData) {
		this.isNoData = isNoData;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
