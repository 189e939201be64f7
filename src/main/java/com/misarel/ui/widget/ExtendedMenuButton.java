/*
 * Menu item view that inflates item_main_menu and takes its icon background and label from a type
 * index of 0 to 3. It also forwards enabled state to both children.
 */
package com.misarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrelin.unitedonline.R;

public class ExtendedMenuButton extends LinearLayout {
	private ImageView m_ivMenuType = null;
	private TextView m_tvMenuType = null;
	
	public ExtendedMenuButton(Context context) {
		this(context, null);
	}
	public ExtendedMenuButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ExtendedMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_main_menu, this, true);
		
		init();
	}
	
	private void init() {
		m_ivMenuType = (ImageView) findViewById(R.id.ivMenuType);
		m_tvMenuType = (TextView) findViewById(R.id.tvMenuType);
	}
	
	/**
	 * Types outside 0 to 3 leave the icon and label as they were.
	 */
	public void setMenuType(int nType) {
		switch(nType) {
		case 0: {
			m_ivMenuType.setBackgroundResource(R.drawable.small_seller_bg);
			m_tvMenuType.setText(R.string.text_menu_seller);
			break;
		}
		case 1: {
			m_ivMenuType.setBackgroundResource(R.drawable.small_want_bg);
			m_tvMenuType.setText(R.string.text_menu_want);
			break;
		}
		case 2: {
			m_ivMenuType.setBackgroundResource(R.drawable.small_logistics_bg);
			m_tvMenuType.setText(R.string.text_menu_logistics);
			break;
		}
		case 3: {
			m_ivMenuType.setBackgroundResource(R.drawable.small_me_bg);
			m_tvMenuType.setText(R.string.text_menu_me);
			break;
		}
		}
	}
	
	/**
	 * View.setEnabled does not pass the state to child views. Setting it on the icon and label
	 * makes any enabled-dependent look on them follow the item.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		m_ivMenuType.setEnabled(enabled);
		m_tvMenuType.setEnabled(enabled);
		
		super.setEnabled(enabled);
	}
}
