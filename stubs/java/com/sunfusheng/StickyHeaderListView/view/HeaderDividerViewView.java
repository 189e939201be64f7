// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sunfusheng.StickyHeaderListView.util.DensityUtil;

/**
 * List header that is a 10 dp grey divider.
 */
public class HeaderDividerViewView {

	private Activity mActivity;

	public HeaderDividerViewView(Activity activity) {
		mActivity = activity;
	}

	public void fillView(String text, ListView listView) {
		View view = new View(mActivity);
		view.setBackgroundColor(Color.rgb(240, 240, 240));
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(mActivity, 10)));
		listView.addHeaderView(view, null, false);
	}
}
