/*
 * Feeds the home menu list, where each integer item from 0 to 3 picks one entry's icon and title.
 * setSelectedValue stores the chosen value and redraws. updateItem then gives the selected entry
 * its highlighted icon and a red title, while the others get the plain icon and the menu text
 * colour. getView reuses rows through a ViewHolder kept in the view tag.
 */
package com.misarel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;

import java.util.List;

/**
 * 首页菜单适配器
 *
 */
public class MenuItemAdapter extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<Integer> mInfoList = null;
	
	/**
	 * Null until setSelectedValue runs, so at first no entry is highlighted.
	 */
	private Integer mSelectedInfo = null;
	
	/**
	 * 步骤：
	 * 1、保存context对象 
	 * 2、创建LayoutInfalter对象 
	 */
	public MenuItemAdapter(Context context, List<Integer> infoList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mInfoList = infoList;
	}
	
	public void setSelectedValue(int infoValue) {
		mSelectedInfo = infoValue;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null holder or item returns early; values outside 0 to 3 set no icon or title but still
	 * get a title colour.
	 */
	private void updateItem(ViewHolder viewHolder, Integer infoValue) {
		if (viewHolder == null || infoValue == null) {
			return;
		}
		
		// For example, after setSelectedValue(2) the row holding 2 shows icon_logistics_on with a
		// red title, and rows 0, 1 and 3 keep their plain icons and menu colour.
		switch (infoValue) {
		case 0:
			if (mSelectedInfo != infoValue) {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.small_seller_bg);
			} else {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.icon_seller_on);
			}
			viewHolder.tvMenuTitle.setText(R.string.text_menu_seller);
			break;
		case 1:
			if (mSelectedInfo != infoValue) {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.small_want_bg);
			} else {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.icon_want_on);
			}
			viewHolder.tvMenuTitle.setText(R.string.text_menu_want);
			break;
		case 2:
			if (mSelectedInfo != infoValue) {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.small_logistics_bg);
			} else {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.icon_logistics_on);
			}
			viewHolder.tvMenuTitle.setText(R.string.text_menu_logistics);
			break;
		case 3:
			if (mSelectedInfo != infoValue) {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.small_me_bg);
			} else {
				viewHolder.ivMenuIcon.setBackgroundResource(R.drawable.icon_me_on);
			}
			viewHolder.tvMenuTitle.setText(R.string.text_menu_me);
			break;
		}
		
		if (mSelectedInfo == infoValue) {
			viewHolder.tvMenuTitle.setTextColor(Color.RED);
		} else {
			viewHolder.tvMenuTitle.setTextColor(mContext.getResources().getColor(R.color.text_menu));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 创建View
			convertView = mInflater.inflate(R.layout.item_main_menu, parent, false);
			
			// 创建ViewHolder，保存View中控件引用
			viewHolder = new ViewHolder();
			viewHolder.ivMenuIcon = (ImageView) convertView.findViewById(R.id.ivMenuType);
			viewHolder.tvMenuTitle = (TextView) convertView.findViewById(R.id.tvMenuType);
			
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder in the tag, so the lookups by id happen
			// once per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A position beyond the list leaves the recycled row as it was.
		if (position < mInfoList.size()) {
			// 更新显示内容
			updateItem(viewHolder, mInfoList.get(position));
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView ivMenuIcon = null;
		public TextView tvMenuTitle = null;
	}
	
}
