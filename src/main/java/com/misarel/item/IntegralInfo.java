/*
 * Holds a member's point totals by source, each read from JSON as an int that defaults to 0 when
 * its key is missing.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralInfo {
	public int	registerIntegral;
	public int	tradeIntegral;
	public int	loginIntegral;
	public int	recommendIntegral;
	public int	memberIntegral;		// 已获取的积分
	
	public IntegralInfo(){
		
	}
	
	public IntegralInfo(JSONObject jsonData)throws JSONException{
		// A present value that is not numeric makes getInt throw JSONException, which aborts the
		// whole parse.
		registerIntegral = jsonData.has("registerIntegral") ? jsonData.getInt("registerIntegral") : 0;
		tradeIntegral = jsonData.has("tradeIntegral") ? jsonData.getInt("tradeIntegral") : 0;
		loginIntegral = jsonData.has("loginIntegral") ? jsonData.getInt("loginIntegral") : 0;
		recommendIntegral = jsonData.has("recommendIntegral") ? jsonData.getInt("recommendIntegral") : 0;
		memberIntegral = jsonData.has("memberIntegral") ? jsonData.getInt("memberIntegral") : 0;
	}
}
