// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.view;

import android.app.Activity;
import android.widget.ListView;

/**
 * List header holding the filter tabs; a tab tap is passed to the listener.
 */
public class HeaderFilterViewView {

	public interface OnFilterClickListener {
		void onFilterClick(int position);
	}

	private Activity mActivity;
	private OnFilterClickListener mListener;

	public HeaderFilterViewView(Activity activity) {
		mActivity = activity;
	}

	public void fillView(Object data, ListView listView) {
		FilterView filterView = new FilterView(mActivity);
		filterView.setOnFilterClickListener(new FilterView.OnFilterClickListener() {

			@Override
			public void onFilterClick(int position) {
				if (mListener != null) {
					mListener.onFilterClick(position);
				}
			}
		});
		listView.addHeaderView(filterView, null, false);
	}

	public void setOnFilterClickListener(OnFilterClickListener listener) {
		mListener = listener;
	}
}
