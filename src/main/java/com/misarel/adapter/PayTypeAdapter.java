/*
 * Feeds the payment-method list as a single-choice list: each row shows a PayTypeInfo's text and
 * an icon chosen by its type, plus a check mark on the selected row. setSelectedPosition stores
 * the index and redraws. getView compares each position with that index and passes the result to
 * updateItem.
 */
package com.misarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.item.PayTypeInfo;

import java.util.List;

/**
 * 支付方式适配器
 *
 */
public class PayTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<PayTypeInfo> mInfoList = null;
	/**
	 * Starts at 0, so the first row is checked before any selection is made; an index outside the
	 * list checks no row.
	 */
	private int mPosition = 0;
	
	/**
	 * 步骤：
	 * 1、保存context对象 
	 * 2、创建LayoutInfalter对象 
	 */
	public PayTypeAdapter(Context context, List<PayTypeInfo> infoList) {
		mInflater = LayoutInflater.from(context);
		mInfoList = infoList;
	}

	/**
	 * Only one index is kept, so choosing a new one unchecks the previous row on redraw.
	 */
	public void setSelectedPosition(int index) {
		mPosition = index;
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

	private void updateItem(ViewHolder viewHolder, PayTypeInfo info, boolean bChecked) {
		if (viewHolder == null || info == null) {
			return;
		}
		
		// 更新显示内容
		viewHolder.tvTitle.setText(info.mPayText);
		// Types 0, 1 and 2 each pick their own icon; any other value sets none here.
		switch (info.mPayType) {
		case 0:
			viewHolder.tvImage.setBackgroundResource(R.drawable.icon_weixin);
			break;
		case 1:
			viewHolder.tvImage.setBackgroundResource(R.drawable.icon_zhifubao);
			break;
		case 2:
			viewHolder.tvImage.setBackgroundResource(R.drawable.icon_yinglian);
			break;
		}
		
		// Checked rows get icon_right and the others icon_circle, so setting one of the two every
		// time clears a recycled row's old mark.
		if (bChecked) {
			viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_right);
		} else {
			viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_circle);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// 创建View
			convertView = mInflater.inflate(R.layout.item_pay_for, parent, false);
			
			// 创建ViewHolder，保存View中控件引用
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvImage = (ImageView) convertView.findViewById(R.id.tvImage);
			viewHolder.ivChoiced = (ImageView) convertView.findViewById(R.id.ivChoiced);
			
			// The holder is stored in the tag so recycled rows skip the lookups by id.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (position < mInfoList.size()) {
			boolean isChecked = false;
			if (position == mPosition) {
				isChecked = true;
			}
			
			// 更新显示内容
			updateItem(viewHolder, mInfoList.get(position), isChecked);
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView tvTitle = null;
		public ImageView tvImage = null;
		public ImageView ivChoiced = null;
	}
	
}
