/*
 * Links a favorite record's id to the favored member, both parsed from JSON.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerFavorite {
	public int id;
	public SellerInfo memberInfo;
	
	public SellerFavorite(){
		
	}
	
	public SellerFavorite(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : 0;
		// memberInfo stays null when its key is absent.
		if( jsonData.has("memberInfo") ){
			memberInfo = new SellerInfo(jsonData.getJSONObject("memberInfo"));
		}
	}
}
