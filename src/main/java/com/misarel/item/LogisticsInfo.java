/*
 * Models a shipping request parsed from JSON, with optional sender and receiver addresses, cargo
 * figures, a delivery scope and a status. scopeString and statusString turn the numeric scope and
 * status into display text.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsInfo {
	public int		id = 0;
	public AddressInfo senderInfo = null;
	public AddressInfo recvInfo = null;
	public String	goodName = "";
	public int		goodNum = 0;
	public int		totalWeight = 0;
	public int		totalCapacity = 0;		// 体积
	public String	description = "";
	public int		expectedAmount = 0;
	public int		status = 0;
	public int businessId;
	public int logisticsScope;
	public long createTime;
	
	public LogisticsInfo(){
		
	}
	
	public LogisticsInfo(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : -1;
		businessId = jsonData.has("businessId") ? jsonData.getInt("businessId") : 0;
		logisticsScope = jsonData.has("logisticsScope") ? jsonData.getInt("logisticsScope") : 0;
		goodName = jsonData.has("goodName") ? jsonData.getString("goodName") : "";
		goodNum = jsonData.has("goodNum") ? jsonData.getInt("goodNum") : 0;
		totalWeight = jsonData.has("totalWeight") ? jsonData.getInt("totalWeight") : 0;
		totalCapacity = jsonData.has("totalCapacity") ? jsonData.getInt("totalCapacity") : 0;
		description = jsonData.has("description") ? jsonData.getString("description") : "";
		expectedAmount = jsonData.has("expectedAmount") ? jsonData.getInt("expectedAmount") : 0;
		status = jsonData.has("status") ? jsonData.getInt("status") : 0;
		createTime = jsonData.has("createTime") ? jsonData.getLong("createTime") : 0;
		// Each address stays null when its key is absent, so callers must check it before reading
		// it.
		if( jsonData.has("senderInfo") ){
			senderInfo = new AddressInfo(jsonData.getJSONObject("senderInfo"));
		}
		if( jsonData.has("recvInfo") ){
			recvInfo = new AddressInfo(jsonData.getJSONObject("recvInfo"));
		}
	}
	
	public String scopeString(){
		// Codes 0 to 4 get their own labels and any other code gets the last one; a missing key
		// leaves scope at 0, which shows as the first label.
		return logisticsScope == 0 ? "所有" : (logisticsScope == 1 ? "省内" : (logisticsScope == 2 ? "省外" : (logisticsScope == 3 ? "港台" : (logisticsScope == 4 ? "国外" : "其它"))));
	}
	
	/**
	 * 1：物流公司待定
		2：待付款
		其它：已完成
	 */
	public String statusString(){
		// The default status 0 falls through to the completed text, as does any value other than 1
		// and 2.
		return status == 1 ? "物流公司待定" : (status == 2 ? "待付款" : "已完成");
	}
}
