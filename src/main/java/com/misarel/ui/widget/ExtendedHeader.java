/*
 * App header compound view that inflates layout_app_header into itself and exposes the title text
 * and the back button's click listener to the screen that hosts it.
 */
package com.misarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelin.unitedonline.R;

public class ExtendedHeader extends LinearLayout {
	private Button m_btnBack = null;
	private TextView m_tvTitle = null;
	
	public ExtendedHeader(Context context) {
		this(context, null);
	}
	public ExtendedHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ExtendedHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_app_header, this, true);
		
		// init must follow the inflate, since the child views it looks up exist only after it.
		init();
	}
	
	private void init() {
		m_btnBack = (Button)findViewById(R.id.btnBack);
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
	}
	
	public void setTitleText(int resid) {
		m_tvTitle.setText(resid);
	}
	
	/**
	 * Replaces any earlier listener; the header adds no back behaviour of its own.
	 */
	public void setOnBackClickListener(View.OnClickListener listener) {
		m_btnBack.setOnClickListener(listener);
	}
}
