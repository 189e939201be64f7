/*
 * Manages one SQLite database whose tables hold a single text column, and tracks a current table
 * name that createTable sets and deleteTable clears. insert, getList and deleteAll act only on
 * that current table and return false until a name has been set. Writes run inside a transaction,
 * so a failing row rolls back the whole batch. A lazily created shared instance is available
 * through getInstance.
 */
package com.misarel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class LogisticsSearchDBManager {
	private static LogisticsSearchDBManager mDBManager = null;
	private LogisticsSearchDBOpenHelper 	mDBHelper = null;
	private String				mTableName = new String();
	
	public LogisticsSearchDBManager(Context context) {
		mDBHelper = new LogisticsSearchDBOpenHelper(context);
	}

	/**
	 * Not synchronized. The context from the first call builds the instance, and later contexts
	 * are ignored.
	 */
	public static LogisticsSearchDBManager getInstance(Context context) {
		if (null == mDBManager) {
			mDBManager = new LogisticsSearchDBManager(context);
		}
		return mDBManager;
	}
	
	/**
	 * Releases and drops the shared instance whichever object calls it, so the next getInstance
	 * builds a fresh one.
	 */
	public void delInstance() {
		if (null != mDBManager) {
			mDBManager.release();
			mDBManager = null;
		}		
	}

	public void release() {
		if (null != mDBHelper) {
			mDBHelper.close();
			// After release the helper is null, and any later database call on this object throws
			// NullPointerException.
			mDBHelper = null;
		}
	}

	public String getTableName() {
		return mTableName;
	}
	
	public boolean isTableOpen() {
		return (null != mTableName && mTableName.length() > 0);
	}
	
	public boolean deleteDB(Context cxt) {
		return mDBHelper.deleteDB(cxt);
	}

	public boolean createTable(String strTableName) {
		if (null == strTableName || 0 == strTableName.length()) {
			return false;
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		if (null != db) {
			// The name is recorded before the create runs, so isTableOpen turns true even when
			// createTable then returns false.
			this.mTableName = strTableName;
			return mDBHelper.createTable(db, strTableName);
		}
		return false;
	}

	public boolean deleteTable(String strTableName) {
		if (null == strTableName || 0 == strTableName.length()) {
			return false;
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		if (null != db) {
			mDBHelper.deleteTable(db, strTableName);

			// Only a drop of the current table resets it. Because the helper swallows SQL errors,
			// true is returned even if the drop failed.
			if (this.mTableName.equals(strTableName)) {
				this.mTableName = "";
			}
			return true;
		}
		return false;
	}

	public boolean insert(List<String> infoList) {
		if (!isTableOpen()){
			return false;
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		if (null != db) {
			try {
				db.beginTransaction();

				for (String info : infoList) {
					// A table name cannot be bound as a parameter, so it is concatenated; each
					// value is bound through the placeholder.
					db.execSQL("insert into " + mTableName + " values(?)",
										new Object[] {info});
				}
				db.setTransactionSuccessful();
				// Returning here still runs finally, where endTransaction commits because the
				// transaction was marked successful.
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return false;
	}

	public boolean getList(List<String> list) {
		if (!isTableOpen()){
			return false;
		}
		// The list is cleared first, so any false return after this leaves it empty.
		list.clear();
		Cursor cursor = null;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		if (null == db) {
			return false;
		}
		try {
			cursor = db.query(mTableName, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				// Reads the single result column that the helper's createTable defines.
				String info = cursor.getString(cursor.getColumnIndex("result"));
				list.add(info);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}

	public boolean deleteAll() {
		if (!isTableOpen()){
			return false;
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		if (null != db) {
			try {
				db.beginTransaction();
				db.delete(mTableName, null, null);
				db.setTransactionSuccessful();
				return true;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
		return false;
	}

}
