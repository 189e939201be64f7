/*
 * Owns one database manager per search history and creates each manager's table in the
 * constructor. It then exposes a load and a save for each history. A load fills the caller's list,
 * and a save replaces the whole stored list.
 */
package com.misarel.app;

import android.content.Context;

import com.misarel.db.LogisticsSearchDBManager;
import com.misarel.db.SellerSearchDBManager;

import java.util.List;

/**
 * Keeps the seller and logistics search histories in their SQLite tables.
 */
public class LocalService {
	private SellerSearchDBManager mSellerSearchDB = null;
	private LogisticsSearchDBManager mLogisticsSearchDB = null;

	public LocalService(Context context) {
		mSellerSearchDB = new SellerSearchDBManager(context);
		mSellerSearchDB.createTable("seller_search");
		mLogisticsSearchDB = new LogisticsSearchDBManager(context);
		mLogisticsSearchDB.createTable("logistics_search");
	}

	/**
	 * Fills the caller's list from the table and returns the manager's success flag.
	 */
	public boolean loadSellerSearchListFromDB(List<String> list) {
		return mSellerSearchDB.getList(list);
	}

	/**
	 * Deletes the stored rows first, then inserts the new list, so the new list replaces the old
	 * one. The && skips the insert when deletion fails, and the result is false if either step
	 * fails.
	 */
	public boolean saveSellerSearchListToDB(List<String> list) {
		return mSellerSearchDB.deleteAll() && mSellerSearchDB.insert(list);
	}

	public boolean loadLogisticsSearchListFromDB(List<String> list) {
		return mLogisticsSearchDB.getList(list);
	}

	/**
	 * Same replace-all order as saveSellerSearchListToDB, on the logistics table.
	 */
	public boolean saveLogisticsSearchListToDB(List<String> list) {
		return mLogisticsSearchDB.deleteAll() && mLogisticsSearchDB.insert(list);
	}
}
