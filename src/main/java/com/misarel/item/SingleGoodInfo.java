/*
 * Plain holder for one good's id, logo URL, text and price.
 */
package com.misarel.item;

public class SingleGoodInfo {
	public int mId = 0;
	public String mGoodLogoUrl = "";
	public String mGoodText = "";
	public double mGoodPrice = 0.0f;
}
