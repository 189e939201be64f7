/*
 * Describes one order line (a product reference, the chosen size and color, and a quantity) and
 * can merge a later selection into it.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFormItem {
	public int id = 0;
	public SellerSupplyInfo product = null;
	public int productId;
	public String size;
	public String color;
	public int num = 0;
	
	public OrderFormItem(){
		
	}
	
	public OrderFormItem(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : -1;
		productId = jsonData.has("productId") ? jsonData.getInt("productId") : 0;
		num = jsonData.has("num") ? jsonData.getInt("num") : 0; 
		size = jsonData.has("size") ? jsonData.getString("size") : "";
		color = jsonData.has("color") ? jsonData.getString("color") : "";
		if( jsonData.has("product")){
			product = new SellerSupplyInfo(jsonData.getJSONObject("product"));
		}
	}
	
	/**
	 * Adds the quantities and takes the newer size and color, so num 2 merged with 3 gives 5; id,
	 * productId and product are untouched.
	 */
	public void onUpdateInfo(OrderFormItem info){
		num += info.num;
		size = info.size;
		color = info.color;
	}
}
