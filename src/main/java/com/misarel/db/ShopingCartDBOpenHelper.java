/*
 * Opens ShopingCart.db and supplies the SQL to create or drop cart tables at runtime with columns
 * id, productId, num, size and color. onCreate and onUpgrade do nothing, so tables exist only
 * after createTable and outlast any version change.
 */
package com.misarel.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShopingCartDBOpenHelper extends SQLiteOpenHelper {
	public static final int VERSION = 2;
	public static final String DB_NAME = "ShopingCart.db";
	/**
	 * Package-private, so only classes in com.misarel.db can construct it.
	 */
	ShopingCartDBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	public boolean createTable(SQLiteDatabase db, String strTableName) {
		try {
			// The column order here is the positional order that ShopingCartDBManager.insert binds
			// values into.
			String strSQL = "create table if not exists "
					+ strTableName
					+ " (id int, productId int, num int, size text, color text)";
			db.execSQL(strSQL);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	public void deleteTable(SQLiteDatabase db, String strTableName) {
		try {
			// SQL errors are logged and swallowed, so the caller gets no sign that the drop
			// failed.
			final String sql = "drop table if exists " + strTableName;
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public boolean deleteDB(Context cxt) {
		return cxt.deleteDatabase(DB_NAME);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
