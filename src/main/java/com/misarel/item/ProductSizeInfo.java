/*
 * Holds one product size string; neither constructor assigns it.
 */
package com.misarel.item;

import org.json.JSONObject;

public class ProductSizeInfo {
	public String size;
	
	public ProductSizeInfo(){
		
	}
	
	public ProductSizeInfo(JSONObject jsonData){
		
	}
}
