package com.misarel.ui.widget.menu;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A 40dp bar of tabs over a content area. Tapping a tab opens its popup view over the content,
 * with a dim mask under it; tapping the same tab or the mask closes it. Tabs ignore taps while
 * the menu is disabled. It declares no children of its own: setDropDownMenu builds everything.
 */
public class DropDownMenu extends LinearLayout {
	static final int SELECTED_COLOR = 0xff2196f3;
	static final int UNSELECTED_COLOR = 0xff333333;

	private LinearLayout tabMenuView;
	private FrameLayout popupMenuViews;
	private View maskView;
	/** Index of the open tab, or -1 when the menu is closed. */
	private int currentTabPosition = -1;

	public DropDownMenu(Context context) {
		this(context, null);
	}

	public DropDownMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	/**
	 * Builds the tab bar from tabTexts and pairs tab i with popupViews.get(i); contentView fills
	 * the area under the bar.
	 */
	public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView) {
		removeAllViews();
		currentTabPosition = -1;

		tabMenuView = new LinearLayout(getContext());
		tabMenuView.setBackgroundColor(0xffffffff);
		addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
		View underline = new View(getContext());
		underline.setBackgroundColor(0xffdddddd);
		addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

		FrameLayout containerView = new FrameLayout(getContext());
		addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containerView.addView(contentView, 0);

		maskView = new View(getContext());
		maskView.setBackgroundColor(0x88888888);
		maskView.setVisibility(GONE);
		maskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		containerView.addView(maskView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		popupMenuViews = new FrameLayout(getContext());
		popupMenuViews.setVisibility(GONE);
		containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int i = 0; i < tabTexts.size(); i++) {
			if (i > 0) {
				View divider = new View(getContext());
				divider.setBackgroundColor(0xffdddddd);
				LayoutParams params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
				params.setMargins(0, dp(10), 0, dp(10));
				tabMenuView.addView(divider, params);
			}
			tabMenuView.addView(createTab(tabTexts.get(i), i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));

			View popup = popupViews.get(i);
			popup.setVisibility(GONE);
			popup.setBackgroundColor(0xffffffff);
			popupMenuViews.addView(popup, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private TextView createTab(String text, final int index) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tab.setSingleLine(true);
		tab.setGravity(Gravity.CENTER);
		tab.setCompoundDrawablePadding(dp(4));
		setTabSelected(tab, false);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEnabled()) {
					switchMenu(index);
				}
			}
		});
		return tab;
	}

	/** Tabs are every other child of the bar, with dividers between them. */
	private TextView getTab(int index) {
		return (TextView) tabMenuView.getChildAt(index * 2);
	}

	private void setTabSelected(TextView tab, boolean selected) {
		int color = selected ? SELECTED_COLOR : UNSELECTED_COLOR;
		tab.setTextColor(color);
		tab.setCompoundDrawables(null, null, createArrow(color, selected), null);
	}

	/** A small triangle, pointing up when the tab is open and down when it is not. */
	private Drawable createArrow(int color, boolean up) {
		Path path = new Path();
		if (up) {
			path.moveTo(0, 6);
			path.lineTo(5, 0);
			path.lineTo(10, 6);
		} else {
			path.moveTo(0, 0);
			path.lineTo(5, 6);
			path.lineTo(10, 0);
		}
		path.close();
		ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 10, 6));
		arrow.getPaint().setColor(color);
		arrow.setBounds(0, 0, dp(10), dp(6));
		return arrow;
	}

	private void switchMenu(int index) {
		if (currentTabPosition == index) {
			closeMenu();
			return;
		}
		if (currentTabPosition != -1) {
			setTabSelected(getTab(currentTabPosition), false);
			popupMenuViews.getChildAt(currentTabPosition).setVisibility(GONE);
		}
		currentTabPosition = index;
		setTabSelected(getTab(index), true);
		popupMenuViews.getChildAt(index).setVisibility(VISIBLE);
		popupMenuViews.setVisibility(VISIBLE);
		maskView.setVisibility(VISIBLE);
	}

	/**
	 * Sets the text of the open tab; does nothing while the menu is closed.
	 */
	public void setTabText(String text) {
		if (currentTabPosition != -1) {
			getTab(currentTabPosition).setText(text);
		}
	}

	/**
	 * Closes the open popup, if any.
	 */
	public void closeMenu() {
		if (currentTabPosition != -1) {
			setTabSelected(getTab(currentTabPosition), false);
			popupMenuViews.getChildAt(currentTabPosition).setVisibility(GONE);
			popupMenuViews.setVisibility(GONE);
			maskView.setVisibility(GONE);
			currentTabPosition = -1;
		}
	}
}
