/*
 * Pairs an integer operation type with its display text, both set through the constructor.
 */
package com.misarel.item;

public class UserOperateInfo {
	public int mType = 0;
	public String mOperateText = "";
	
	public UserOperateInfo(int type, String operateText) {
		this.mType = type;
		this.mOperateText = operateText;
	}
}
