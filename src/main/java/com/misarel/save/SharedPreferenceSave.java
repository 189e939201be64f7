/*
 * Implements the key-value contract with one private SharedPreferences file named "Setting", which
 * the constructor opens once and all reads and writes share. Each setter opens its own editor and
 * commits synchronously, so the value is stored when the call returns.
 */
package com.misarel.save;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceSave implements ISharedDataOperator{

	private SharedPreferences mSharedPreferences = null;
		
	public SharedPreferenceSave(Context context) {
		mSharedPreferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
	}
	
	@Override
	public boolean getBooleanValue(String strKey, boolean bDefValue) {
		return mSharedPreferences.getBoolean(strKey, bDefValue);
	}

	@Override
	public int getIntValue(String strKey, int iDefValue) {
		return mSharedPreferences.getInt(strKey, iDefValue);
	}

	@Override
	public String getStringValue(String strKey, String DefValue) {
		return mSharedPreferences.getString(strKey, DefValue);
	}

	@Override
	public void setBooleanValue(String strKey, boolean bValue) {
		// commit() blocks the calling thread until the write finishes, and its boolean result is
		// not passed back to the caller; the two setters below work the same way.
		mSharedPreferences.edit().putBoolean(strKey, bValue).commit();
	}

	@Override
	public void setIntValue(String strKey, int iValue) {
        mSharedPreferences.edit().putInt(strKey,iValue).commit();
    }

	@Override
	public void setStringValue(String strKey, String strValue) {
        mSharedPreferences.edit().putString(strKey,strValue).commit();
	}

}
