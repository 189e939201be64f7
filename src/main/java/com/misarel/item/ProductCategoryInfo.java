/*
 * Builds a category tree from JSON, with each node parsing its childrens array recursively into
 * nested instances.
 */
package com.misarel.item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryInfo {
	public int id = 0;
	public String name = "";
	public int level = 0;
	public int type = 1;
	public List<ProductCategoryInfo> childrens = null;
	
	public ProductCategoryInfo(){
		
	}
	
	public ProductCategoryInfo(JSONObject jsonData) throws JSONException{
		// A missing id or level gives -1, and a missing type gives 1, the same value as the field
		// default.
		id = jsonData.has("id") ? jsonData.getInt("id") : -1;
		level = jsonData.has("level") ? jsonData.getInt("level") : -1;
		name = jsonData.has("name") ? jsonData.getString("name") : "";
		type = jsonData.has("type") ? jsonData.getInt("type") : 1;
		// The JSON constructor always creates this list, empty for leaf nodes; the no-argument
		// constructor leaves it null.
		childrens = new ArrayList<ProductCategoryInfo>();
		if( jsonData.has("childrens") ){
			JSONArray jsCategoryArray = jsonData.getJSONArray("childrens");
			for( int i = 0; i < jsCategoryArray.length(); ++i ){
				ProductCategoryInfo subInfo = new ProductCategoryInfo(jsCategoryArray.getJSONObject(i));
				childrens.add(subInfo);
			}
		}
	}
}
