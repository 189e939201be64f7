// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.model;

import java.util.List;

/**
 * Entries of the sort tab and of the filter tab.
 */
public class FilterData {

	private List<FilterEntity> sorts;
	private List<FilterEntity> filters;

	public List<FilterEntity> getSorts() {
		return sorts;
	}

	public void setSorts(List<FilterEntity> sorts) {
		this.sorts = sorts;
	}

	public List<FilterEntity> getFilters() {
		return filters;
	}

	public void setFilters(List<FilterEntity> filters) {
		this.filters = filters;
	}
}
