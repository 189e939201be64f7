/*
 * Opens SellerSearch.DB and builds the SQL that creates or drops runtime tables, each with a
 * single text column named result. With empty onCreate and onUpgrade hooks, tables appear only
 * through createTable and outlast any version change.
 */
package com.misarel.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SellerSearchDBOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION = 2;
	private static final String DB_NAME = "SellerSearch.DB";

	public SellerSearchDBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * "if not exists" makes repeat creation succeed; any SQL error is logged and becomes false.
	 */
	public boolean createTable(SQLiteDatabase db, String strTableName) {
		try {
			String strSQL = "create table if not exists "
					+ strTableName
					+ " (result text)";
			db.execSQL(strSQL);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Failures are printed and swallowed, so the caller cannot tell whether the table was dropped.
	 */
	public void deleteTable(SQLiteDatabase db, String strTableName) {
		try {
			final String sql = "drop table if exists " + strTableName;
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean deleteDB(Context cxt) {
		return cxt.deleteDatabase(DB_NAME);
	}

}
