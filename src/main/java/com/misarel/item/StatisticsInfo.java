/*
 * Holds four counts and can fill them from a JSON object, where each missing key reads as 0.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsInfo {
	public int sellerNum = 0;
	public int logisticsNum = 0;
	public int orderNum = 0;
	public int monthOrderNum = 0;
	
	public StatisticsInfo() {
		
	}
	/**
	 * A key that is present but not an integer makes getInt throw, and the JSONException reaches
	 * the caller.
	 */
	public StatisticsInfo(JSONObject statisticsObj) throws JSONException {
		this.sellerNum    = statisticsObj.has("sellerNum") ? statisticsObj.getInt("sellerNum") : 0;
		this.logisticsNum = statisticsObj.has("logisticsNum") ? statisticsObj.getInt("logisticsNum") : 0;
		this.orderNum     = statisticsObj.has("orderNum") ? statisticsObj.getInt("orderNum") : 0;
		this.monthOrderNum= statisticsObj.has("monthOrderNum") ? statisticsObj.getInt("monthOrderNum") : 0;
	}
}
