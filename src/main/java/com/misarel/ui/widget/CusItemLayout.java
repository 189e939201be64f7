/*
 * LinearLayout that will not show itself pressed while any registered ignore view is pressed, so
 * pressing such a child does not highlight the whole item. Unpressing always passes through, and
 * null entries are skipped.
 */
package com.misarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class CusItemLayout extends LinearLayout{
	
	Set<View> views = new HashSet<View>();
	public CusItemLayout(Context context) {
		super(context);
	}
	
	public CusItemLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void addIgnoreView(View view){
		views.add(view);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		if(pressed){
			for(View view : views){
				if(view!=null && view.isPressed())
					return;
			}
		}
		super.setPressed(pressed);
	}
}
