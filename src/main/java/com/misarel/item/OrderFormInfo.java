/*
 * Holds an order with its member and a list of line items parsed from JSON; totalCount sums the
 * item quantities. Both constructors create subOrders, so the list is non-null after either one.
 */
package com.misarel.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFormInfo {
	public int id = 0;
	public int	totalAmount = 0;
	public int	status = 0;
	public SellerInfo memberInfo = null;
	public List<OrderFormItem> subOrders = null;
	
	public OrderFormInfo(){
		subOrders = new ArrayList<OrderFormItem>();
	}
	
	public OrderFormInfo(JSONObject jsonData) throws JSONException{
		subOrders = new ArrayList<OrderFormItem>();
		id = jsonData.has("id") ? jsonData.getInt("id") : -1;
		totalAmount = jsonData.has("totalAmount") ? jsonData.getInt("totalAmount") : 0;
		status = jsonData.has("status") ? jsonData.getInt("status") : 0;
		// memberInfo stays null when its key is absent.
		if( jsonData.has("memberInfo")){
			memberInfo = new SellerInfo(jsonData.getJSONObject("memberInfo"));
		}
		if( jsonData.has("subOrders") ){
			JSONArray orderArray = jsonData.getJSONArray("subOrders");
			for( int i = 0; i < orderArray.length(); ++i ){
				OrderFormItem item = new OrderFormItem(orderArray.getJSONObject(i));
				subOrders.add(item);
			}
		}
		
	}
	
	public int totalCount(){
		// Sums num over every line item, so items of 2 and 3 give 5, and an empty list gives 0.
		int ret = 0;
		for( OrderFormItem item : subOrders ){
			ret += item.num;
		}
		return ret;
	}
}
