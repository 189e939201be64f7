// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.model;

/**
 * One filter entry: the text shown and the value it stands for.
 */
public class FilterEntity {

	private String key;
	private String value;

	public FilterEntity(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
