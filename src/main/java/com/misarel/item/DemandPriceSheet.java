/*
 * Represents a seller's quote on a demand: the optional demand details, the quoting member, and a
 * status shown differently to the customer and to the seller.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandPriceSheet {
	public int id = 0;
	public DemandInfo buyInfo = null;
	public int amount = 0;
	public int status = 0;
	public int businessId;
	public SellerInfo memberInfo;
	
	public DemandPriceSheet(){
		
	}
	
	public DemandPriceSheet(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : 0;
		amount = jsonData.has("amount") ? jsonData.getInt("amount") : 0;
		status = jsonData.has("status") ? jsonData.getInt("status") : 0;
		businessId = jsonData.has("businessId") ? jsonData.getInt("businessId") : 0;
		// buyInfo stays null when its key is absent, unlike memberInfo, which falls back to an
		// empty SellerInfo.
		if( jsonData.has("buyInfo") ){
			buyInfo = new DemandInfo(jsonData.getJSONObject("buyInfo"));
		}
		if( jsonData.has("memberInfo") ){
			memberInfo = new SellerInfo(jsonData.getJSONObject("memberInfo"));
		}
		else{
			memberInfo = new SellerInfo();
		}
	}
	
	public String statusStringForCustomer(){
		// In both views, status 2 and 3 get fixed labels, while the default 0 and any other value
		// fall to the last text.
		return status == 2 ? "已接收" : (status == 3 ? "已过期" : "确认并支付");
	}
	
	public String statusStringForSeller(){
		return status == 2 ? "服务完成，客户已确认付款" : (status == 3 ? "报价已过期" : "客户尚未确定商家");
	}
}
