/*
 * Implements the key-value contract with the device-wide Settings.System table through the app's
 * ContentResolver, so stored values are not private to this app and writes need permission to
 * modify system settings. Booleans are stored as the ints 1 and 0.
 */
package com.misarel.save;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class SystemSettingSave implements ISharedDataOperator {

	private ContentResolver mContentResolver = null;
	
	public SystemSettingSave(Context context) {
		mContentResolver = context.getContentResolver();
	}
	
	@Override
	public boolean getBooleanValue(String strKey, boolean bDefValue) {
		// The default is turned into 1 or 0 so it can pass through getInt; only a stored 1 reads
		// back as true, so a stored 2 yields false.
		int nValue = bDefValue ? 1 : 0;
		int nResult = Settings.System.getInt(mContentResolver, strKey, nValue);
		return nResult == 1 ? true : false;
	}

	@Override
	public int getIntValue(String strKey, int iDefValue) {
		return Settings.System.getInt(mContentResolver, strKey, iDefValue);
	}

	@Override
	public String getStringValue(String strKey, String DefValue) {
		String strValue = Settings.System.getString(mContentResolver, strKey);
		// getString yields null for an absent key, and null is replaced here by the caller's
		// default.
		return strValue == null ? DefValue : strValue;
	}

	@Override
	public void setBooleanValue(String strKey, boolean bValue) {
		int nValue = bValue ? 1 : 0;
		Settings.System.putInt(mContentResolver, strKey, nValue);
	}

	@Override
	public void setIntValue(String strKey, int iValue) {
		Settings.System.putInt(mContentResolver, strKey, iValue);
	}

	@Override
	public void setStringValue(String strKey, String strValue) {
		Settings.System.putString(mContentResolver, strKey, strValue);
	}

}
