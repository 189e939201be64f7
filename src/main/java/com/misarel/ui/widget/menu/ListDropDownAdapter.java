/*
 * Adapter over the caller's list of strings, with one TextView row per item, built in code and
 * reused through convertView. setCheckItem records one position and refreshes the list. getView
 * gives that row DropDownMenu's selected color on light grey, and every other row the unselected
 * color on white.
 */
package com.misarel.ui.widget.menu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of text for a drop-down list; the checked row is highlighted. No row is checked at first.
 */
public class ListDropDownAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	/**
	 * -1 matches no position, so no row is highlighted; any out-of-range value behaves the same.
	 */
	private int checkItemPosition = -1;

	public ListDropDownAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setCheckItem(int position) {
		checkItemPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are only ever created as TextViews here, so a recycled convertView passes this
		// cast.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(padding, padding, padding, padding);
		}
		// Text and both colors are set on every call, since a recycled row may still carry another
		// position's checked look.
		textView.setText(list.get(position));
		boolean checked = position == checkItemPosition;
		textView.setTextColor(checked ? DropDownMenu.SELECTED_COLOR : DropDownMenu.UNSELECTED_COLOR);
		textView.setBackgroundColor(checked ? 0xfff2f2f2 : 0xffffffff);
		return textView;
	}
}
