package com.misarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

/**
 * Radio group whose buttons wrap over several lines like WordWrapView. Checking one of its
 * RadioButtons (or other CompoundButtons) unchecks the others.
 */
public class MultilineRadioGroup extends WordWrapView implements CompoundButton.OnCheckedChangeListener {

	public MultilineRadioGroup(Context context) {
		super(context);
	}

	public MultilineRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		if (child instanceof CompoundButton) {
			((CompoundButton) child).setOnCheckedChangeListener(this);
		}
		super.addView(child, index, params);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (!isChecked) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != button && child instanceof CompoundButton) {
				((CompoundButton) child).setChecked(false);
			}
		}
	}
}
