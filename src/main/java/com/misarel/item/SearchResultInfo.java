/*
 * Wraps one search result text given at construction.
 */
package com.misarel.item;

public class SearchResultInfo {
	public String mResultText = "";
	
	public SearchResultInfo(String text){
		mResultText = text;
	}
}
