/*
 * Holds one contact address parsed from a JSON object, where any missing key yields an empty
 * string, or -1 for id.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfo {
	public int		id;
	public String	contact;
	public String	company;
	public String	city;
	public String	streetAddress;		// 详细地址
	public String	phone;
	
	public AddressInfo(){
		
	}
	
	/**
	 * A present id that is not numeric makes getInt throw JSONException; the no-argument
	 * constructor leaves every field null or 0.
	 */
	public AddressInfo(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : -1;
		contact = jsonData.has("contact") ? jsonData.getString("contact") : "";
		company = jsonData.has("company") ? jsonData.getString("company") : "";
		city = jsonData.has("city") ? jsonData.getString("city") : "";
		streetAddress = jsonData.has("streetAddress") ? jsonData.getString("streetAddress") : "";
		phone = jsonData.has("phone") ? jsonData.getString("phone") : "";
	}
}
