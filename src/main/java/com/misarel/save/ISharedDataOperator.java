/*
 * Defines a typed key-value store for booleans, ints and strings, in which each getter returns the
 * caller's default when the key is absent.
 */
package com.misarel.save;

public interface ISharedDataOperator {

	boolean getBooleanValue(String strKey, boolean bDefValue);
	
	int getIntValue(String strKey, int iDefValue);
	
	String getStringValue(String strKey, String DefValue);
	
	void setBooleanValue(String strKey, boolean bValue);
	
	void setIntValue(String strKey, int iValue);
	
	void setStringValue(String strKey, String strValue);
}
