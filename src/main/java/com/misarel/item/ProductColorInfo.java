/*
 * Holds one product color string; neither constructor assigns it.
 */
package com.misarel.item;

import org.json.JSONObject;

public class ProductColorInfo {
	public String color;
	
	public ProductColorInfo(){
		
	}
	
	public ProductColorInfo(JSONObject jsonData){
		
	}
}
