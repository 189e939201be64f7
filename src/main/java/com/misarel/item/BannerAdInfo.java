/*
 * Describes a banner ad with an image URL and a target web URL, both parsed from JSON.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdInfo {
	public int		id = 0;
	public int		type = 1;
	public String	bannerUrl = "";
	public String	webUrl = "";
	public BannerAdInfo(){
		
	}
	
	public BannerAdInfo(JSONObject jsonData) throws JSONException{
		id = jsonData.has("id") ? jsonData.getInt("id") : -1;
		type = jsonData.has("type") ? jsonData.getInt("type") : -1;
		bannerUrl = jsonData.has("bannerUrl") ? jsonData.getString("bannerUrl") : "";
		webUrl = jsonData.has("webUrl") ? jsonData.getString("webUrl") : "";
		if( !bannerUrl.contains("http://") ){
			bannerUrl = bannerUrl.replace("http:/", "http://");
		}
	}
}
