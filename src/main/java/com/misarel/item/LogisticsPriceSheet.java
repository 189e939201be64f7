/*
 * Represents a carrier's quote on a logistics request: the quoted amount, its status, the optional
 * request and the quoting member.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsPriceSheet {
	public int		id = 0;
	public int		amount = 0;
	public int		status = 0;
	public LogisticsInfo	logisticsInfo = null;
	public int businessId;
	public SellerInfo memberInfo;
	
	public LogisticsPriceSheet(){
		
	}
	
	public LogisticsPriceSheet(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : 0;
		amount = jsonData.has("amount") ? jsonData.getInt("amount") : 0;
		status = jsonData.has("status") ? jsonData.getInt("status") : 0;
		businessId = jsonData.has("businessId") ? jsonData.getInt("businessId") : 0;
		// logisticsInfo stays null when its key is absent, while memberInfo below falls back to an
		// empty SellerInfo.
		if( jsonData.has("logisticsInfo") ){
			logisticsInfo = new LogisticsInfo(jsonData.getJSONObject("logisticsInfo"));
		}
		if( jsonData.has("memberInfo") ){
			memberInfo = new SellerInfo(jsonData.getJSONObject("memberInfo"));
		}
		else{
			memberInfo = new SellerInfo();
		}
	}
	
	public String statusStringForCustomer(){
		// Status 2 and 3 have fixed labels; 0 and every other value show the final text in both
		// views.
		return status == 2 ? "已接收" : (status == 3 ? "已过期" : "确认并支付");
	}
	
	public String statusStringForSeller(){
		return status == 2 ? "服务完成，客户已确认付款" : (status == 3 ? "报价已过期" : "客户尚未确定商家");
	}
}
