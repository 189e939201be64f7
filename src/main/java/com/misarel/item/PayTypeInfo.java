/*
 * Pairs a numeric payment type with the text that describes it.
 */
package com.misarel.item;

public class PayTypeInfo {
	public int	mPayType = 0;
	public String mPayText = "";
	
	public PayTypeInfo(int type, String text){
		mPayType = type;
		mPayText = text;
	}
}
