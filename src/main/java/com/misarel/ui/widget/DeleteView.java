/*
 * Compound view that inflates item_user_supply_set_color into itself and exposes setters for the
 * text and size of its tvTitle.
 */
package com.misarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelin.unitedonline.R;

public class DeleteView extends LinearLayout {
	private TextView tvTitle = null;
	
	public DeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_user_supply_set_color, this);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
	}
	
	public void setText(String title) {
		tvTitle.setText(title);
	}

	  /**
	   * TextView.setTextSize(float) takes scaled pixels (sp).
	   */
	  public void setTextSize(float size) {
	    tvTitle.setTextSize(size);
	  }
}
