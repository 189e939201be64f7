/*
 * Holds an upload token and file host read from JSON.
 */
package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTokenInfo {
	/**
	 * Both fields stay null from the no-argument constructor but become empty strings when parsed
	 * from JSON that lacks the keys.
	 */
	public String uploadToken = null;
	public String fileHost = null;
	
	public UploadTokenInfo() {
		
	}
	
	public UploadTokenInfo(JSONObject tokenObj) throws JSONException {
 	   this.uploadToken = tokenObj.has("uploadToken") ? tokenObj.getString("uploadToken") : "";
 	   this.fileHost 	= tokenObj.has("fileHost") ? tokenObj.getString("fileHost") : "";
    }
}
