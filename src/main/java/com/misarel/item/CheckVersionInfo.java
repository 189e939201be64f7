/*
 * Carries an update-check result: whether a newer build exists, how to apply it, its version
 * details and the download URL. All of these are read from JSON and default to 0 or empty.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionInfo {
	public int hasNew = 0;
	public int updateType = 0;
	public int versionCode = 0;
	public String versionName = "";
	public String updateLog = "";
	public String apkUrl = "";
	public String publishTime = "";
	
	public CheckVersionInfo(){
		
	}
	
	public CheckVersionInfo(JSONObject jsonData) throws JSONException{
		hasNew = jsonData.has("hasNew") ? jsonData.getInt("hasNew") : 0;
		updateType = jsonData.has("updateType") ? jsonData.getInt("updateType") : 0;
		versionCode = jsonData.has("versionCode") ? jsonData.getInt("versionCode") : 0;
		versionName = jsonData.has("versionName") ? jsonData.getString("versionName") : "";
		updateLog = jsonData.has("updateLog") ? jsonData.getString("updateLog") : "";
		apkUrl = jsonData.has("apkUrl") ? jsonData.getString("apkUrl") : "";
		publishTime = jsonData.has("publishTime") ? jsonData.getString("publishTime") : "";
		
		if( !apkUrl.contains("http://") ){
			apkUrl = apkUrl.replace("http:/", "http://");
		}
	}
}
