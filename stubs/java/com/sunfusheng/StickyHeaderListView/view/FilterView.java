// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sunfusheng.StickyHeaderListView.model.FilterData;
import com.sunfusheng.StickyHeaderListView.model.FilterEntity;
import com.sunfusheng.StickyHeaderListView.util.DensityUtil;

import java.util.List;

/**
 * A row of two tabs, 0 排序 and 1 筛选, and under it the entry list of the tab shown by
 * showFilterLayout. Choosing an entry closes the list, puts its text on the tab and calls the
 * sort or filter listener.
 */
public class FilterView extends LinearLayout {

	public interface OnFilterClickListener {
		void onFilterClick(int position);
	}

	public interface OnItemSortClickListener {
		void onItemSortClick(FilterEntity entity);
	}

	public interface OnItemFilterClickListener {
		void onItemFilterClick(FilterEntity entity);
	}

	private TextView[] mTabs = new TextView[2];
	private LinearLayout mListLayout;
	private FilterData mFilterData;
	private int mShowPosition = -1;
	private OnFilterClickListener mOnFilterClickListener;
	private OnItemSortClickListener mOnItemSortClickListener;
	private OnItemFilterClickListener mOnItemFilterClickListener;

	public FilterView(Context context) {
		this(context, null);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout tabLayout = new LinearLayout(context);
		String[] titles = {"排序", "筛选"};
		for (int i = 0; i < mTabs.length; i++) {
			final int position = i;
			mTabs[i] = createText(context, titles[i], 44);
			mTabs[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnFilterClickListener != null) {
						mOnFilterClickListener.onFilterClick(position);
					}
				}
			});
			tabLayout.addView(mTabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListLayout = new LinearLayout(context);
		mListLayout.setOrientation(VERTICAL);
		mListLayout.setVisibility(GONE);
		addView(mListLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createText(Context context, String text, int heightDp) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setTextColor(Color.DKGRAY);
		textView.setMinHeight(DensityUtil.dip2px(context, heightDp));
		return textView;
	}

	public void setFilterData(Activity activity, FilterData filterData) {
		mFilterData = filterData;
	}

	/** Opens the entry list of tab position, or closes it if that list is already open. */
	public void showFilterLayout(final int position) {
		if (mShowPosition == position || mFilterData == null) {
			hideFilterLayout();
			return;
		}
		mShowPosition = position;
		mListLayout.removeAllViews();
		List<FilterEntity> entities = position == 0 ? mFilterData.getSorts() : mFilterData.getFilters();
		for (final FilterEntity entity : entities) {
			TextView item = createText(getContext(), entity.getKey(), 40);
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hideFilterLayout();
					mTabs[position].setText(entity.getKey());
					if (position == 0 && mOnItemSortClickListener != null) {
						mOnItemSortClickListener.onItemSortClick(entity);
					} else if (position == 1 && mOnItemFilterClickListener != null) {
						mOnItemFilterClickListener.onItemFilterClick(entity);
					}
				}
			});
			mListLayout.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mListLayout.setVisibility(VISIBLE);
	}

	private void hideFilterLayout() {
		mShowPosition = -1;
		mListLayout.setVisibility(GONE);
	}

	/** A filter that is no longer pinned closes its entry list. */
	public void setStickyTop(boolean stickyTop) {
		if (!stickyTop) {
			hideFilterLayout();
		}
	}

	public void setOnFilterClickListener(OnFilterClickListener listener) {
		mOnFilterClickListener = listener;
	}

	public void setOnItemSortClickListener(OnItemSortClickListener listener) {
		mOnItemSortClickListener = listener;
	}

	public void setOnItemFilterClickListener(OnItemFilterClickListener listener) {
		mOnItemFilterClickListener = listener;
	}
}
