package com.misarel.item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有http返回的消息中都包含此基类定义的字段
 * 
 */
public class BaseResponse {
	public int	code = 0;		// 请求错误代码
	public String	msg = "";	   // 请求的结果消息
	
	public BaseResponse(){
		
	}
	
	public BaseResponse(JSONObject jsonData) throws JSONException{
		// Missing keys give the same 0 and empty values as the no-argument constructor, so an
		// absent field and a default one look alike.
		code = jsonData.has("code") ? jsonData.getInt("code") : 0;
		msg = jsonData.has("msg") ? jsonData.getString("msg") : "";
	}
	
}
