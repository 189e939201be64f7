// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.util;

import com.sunfusheng.StickyHeaderListView.model.FilterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of the seller list's filter tabs.
 */
public class ModelUtil {

	/** Value "0" sorts by sales, "1" by score. */
	public static List<FilterEntity> getSortData() {
		List<FilterEntity> list = new ArrayList<FilterEntity>();
		list.add(new FilterEntity("销量优先", "0"));
		list.add(new FilterEntity("评分优先", "1"));
		return list;
	}

	/** The value is the member type. */
	public static List<FilterEntity> getFilterData() {
		List<FilterEntity> list = new ArrayList<FilterEntity>();
		list.add(new FilterEntity("所有", "0"));
		list.add(new FilterEntity("普通", "1"));
		list.add(new FilterEntity("白金", "2"));
		list.add(new FilterEntity("黄金", "3"));
		list.add(new FilterEntity("至尊", "4"));
		return list;
	}
}
