/*
 * Compound view that inflates layout_common_button into itself and caches its icon and title
 * views. Callers then set the title by resource id or string and set the icon.
 */
package com.misarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelin.unitedonline.R;

public class ExtendedButton extends LinearLayout {
	private ImageView m_ivImageIcon = null;
	private TextView m_tvTitle = null;
	
	public ExtendedButton(Context context) {
		this(context, null);
	}
	public ExtendedButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ExtendedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_common_button, this, true);
		
		// init runs after the inflate because the child views it looks up exist only once the
		// layout is inflated.
		init();
	}
	
	private void init() {
		m_ivImageIcon = (ImageView)findViewById(R.id.ivImageIcon);
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
	}
	
	public void setTitleText(int resid) {
		m_tvTitle.setText(resid);
	}
	
	public void setTitleText(String text) {
		m_tvTitle.setText(text);
	}
	
	/**
	 * The icon is set as the ImageView's background, not its image source, so it is stretched to
	 * the view's bounds.
	 */
	public void setImageIcon(int resid) {
		m_ivImageIcon.setBackgroundResource(resid);
	}
}
