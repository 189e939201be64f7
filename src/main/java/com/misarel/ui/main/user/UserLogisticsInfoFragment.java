/*
 * Shows one logistics plan, read from AppGlobalData.mSelectMyLogisticsInfo: the sender, receiver
 * and goods fields at the top, and a grid of price offers for the plan below them. Each time
 * initFragment runs after the views exist, it re-reads the selected plan, empties the offer list,
 * requests page 1 of offers by the plan's id and then fills the text fields. Offer results arrive
 * in onParseSuccess, where they are appended and copied into the adapter. Tapping an offer stores
 * it in AppGlobalData.mSelectLogisticsOfferInfo and signals the listener to move on.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsInfo;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.request.ListOfferOfLogisctics;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UserLogisticsInfoFragment extends UniteFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Set in onCreateView. initFragment and doCallbackEvent do nothing while it is false, because
	 * the offer list and text views are only created in initView.
	 */
	private boolean mInitView = false;
	
	/**
	 * Counts the offer pages appended. Requests ask for page pageNo + 1, and initFragment resets
	 * it to 0 on each show.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	/**
	 * A snapshot of the global selection taken in initFragment. Its id keys the offer request.
	 */
	private LogisticsInfo mLogisticsInfo = null;
	/**
	 * Created in initView rather than the constructor, so it stays null until the view exists.
	 */
	private List<LogisticsPriceSheet> mLogisticsOfferList = null;
	
	private LogisticsOfferAdapter mLogisticsOfferAdapter = null;
	private GridView mGridView = null;
	private boolean isRefreshing = false;
	
	private TextView tvSenderName;
	private TextView tvSenderCompany;
	private TextView tvSenderCity;
	private TextView tvSenderAddress;
	private TextView tvSenderPhone;
	private TextView tvRecverName;
	private TextView tvRecverCompany;
	private TextView tvRecverCity;
	private TextView tvRecverAddress;
	private TextView tvRecverPhone;
	private TextView tvGoodName;
	private TextView tvGoodNum;
	private TextView tvGoodWeight;
	private TextView tvGoodCapacity;
	private TextView tvMemo;

	public UserLogisticsInfoFragment(Context context, OnUniteClickListener listener,
			LocalService service) {
        super();
        
        mContext = context;
        mListener = listener;
        mLocalService = service;
        mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment() {
		// Does nothing until the views exist. onCreateView calls this after initView. Each show
		// reads the selected plan and lists its offers again from the first page.
		if (mInitView) {
			// This must be assigned before onListLogisticsOfferEvent, which reads
			// mLogisticsInfo.id.
			mLogisticsInfo = mAppData.mSelectMyLogisticsInfo;
			pageNo = 0;
			// Cleared before the request so offers of the previously shown plan do not remain. The
			// adapter is updated separately because it holds its own copy.
			mLogisticsOfferList.clear();
			mLogisticsOfferAdapter.updateInfoList(mLogisticsOfferList);
			onListLogisticsOfferEvent();
			
			// updateSubviews skips a null plan, which leaves the previous text in place.
			updateSubviews(mAppData.mSelectMyLogisticsInfo);
		}
	}

	@Override
	public void uninitFragment() {
		
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		if (!mInitView) {
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View containView = inflater.inflate(
				R.layout.fragment_user_logistics_info, container, false);
		
		// initFragment below depends on this flag already being true.
		mInitView = true;
		
		// 初始化控件界面
		initView(containView);
		
		initFragment();
		
		return containView;
	}
	
	private void initView(View containView) {
		TextView title = (TextView) containView.findViewById(R.id.tvTitle);
		title.setText("物流计划详情");

		containView.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		containView.findViewById(R.id.btnBack).setOnClickListener(this);
		
		mGridView = (GridView) containView.findViewById(R.id.gridview);
		// A fresh list is made each time the view is created and handed to a new adapter.
		mLogisticsOfferList = new ArrayList<LogisticsPriceSheet>();
		mLogisticsOfferAdapter = new LogisticsOfferAdapter(mContext,
				mLogisticsOfferList);
		mGridView.setAdapter(mLogisticsOfferAdapter);
		mGridView.setOnItemClickListener(this);
		
		// The text views are looked up here, before initFragment calls updateSubviews.
		initSubviews(containView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackEvent();
			break;
		default:
			break;
		}
	}

	private void onBackEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK,
					null, null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap past the end of the list is ignored. The tapped offer is handed on through the
		// global data, and the listener gets only event 46.
		if (position < mLogisticsOfferList.size()) {
			mAppData.mSelectLogisticsOfferInfo = mLogisticsOfferList.get(position);
			
			if (mListener != null) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_LOGISTICS_ADOPT_OFFER,
						null, null);
			}
		}
	}

	@Override
	public void onParseSuccess(Object obj, int eventCode, Object param) {
		// Offers are appended, so each result extends the list that initFragment emptied.
		if (eventCode == ListOfferOfLogisctics.HASH_CODE) {
			
			if (obj instanceof List) {
				List<LogisticsPriceSheet> infoList = (List<LogisticsPriceSheet>) obj;
				// An empty or non-list result adds nothing and leaves pageNo unchanged.
				if (infoList != null && infoList.size() > 0) {
					for (LogisticsPriceSheet item : infoList) {
						mLogisticsOfferList.add(item);
					}
					
					// For example, a first page of 20 offers leaves pageNo at 1.
					pageNo++;
				}
			}
			
			isRefreshing = false;
			// The adapter gets a new copy every time, so even an empty result triggers a redraw.
			mLogisticsOfferAdapter.updateInfoList(mLogisticsOfferList);
		}
	}

	@Override
	public void onFailSession(String result, int code, int eventCode,
			Object param) {
		if (eventCode == ListOfferOfLogisctics.HASH_CODE) {
				
		}
	}

	@Override
	public void onLoadFinishObserver(int eventCode, Object param) {
		if (eventCode == ListOfferOfLogisctics.HASH_CODE) {
			
		}
	}

	@Override
	public void onPreLoadObserver(int eventCode) {
		
	}

	private void onListLogisticsOfferEvent() {
		ListOfferOfLogisctics.Builder builder = new ListOfferOfLogisctics.Builder();
		// pageNo + 1 makes page numbers start at 1, so right after initFragment this asks for page
		// 1 of 20 for the plan's id.
		builder.setObserverListener(this, this, this)
			   .setSessionId(mAppData.mSessionId)
			   .setLogisticsId(mLogisticsInfo.id)
			   .setPageSize(pageNo + 1, pageSize)
		       .build();
	}
	
	private class LogisticsOfferAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<LogisticsPriceSheet> mInfoList = null;

		public LogisticsOfferAdapter(Context context, List<LogisticsPriceSheet> infoList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}

		/**
		 * Replaces the contents with a copy of the argument. A null argument leaves the current
		 * rows and skips the redraw.
		 */
		public void updateInfoList(List<LogisticsPriceSheet> infoList) {
			if (mInfoList == null) {
				mInfoList = new ArrayList<LogisticsPriceSheet>();
			}
			
			if (infoList != null) {
	            mInfoList.clear();
	            for (LogisticsPriceSheet item : infoList) {
	            	mInfoList.add(item);
	            }
	            
	            notifyDataSetChanged();
			}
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

		private void updateItem(ViewHolder viewHolder, LogisticsPriceSheet item) {
			if (viewHolder != null && item != null) {
				viewHolder.tvName.setText(item.memberInfo.name);
				// amount is divided by 100.0 as a double and joined as text, so 12345 shows
				// "￥123.45" and 1000 shows "￥10.0".
				viewHolder.tvPrice.setText("￥" + item.amount / 100.0);
				// Both branches set an icon on every bind because rows are recycled: status 2 gets
				// the tick and anything else gets the circle.
				if (item.status == 2) {
					viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_right);
				} else {
					viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_circle);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holderView = null;
			// Only new rows are inflated and given a ViewHolder tag. Recycled rows reuse the
			// holder from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_adopt_offer, parent, false);
				
				holderView = new ViewHolder();
				holderView.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holderView.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holderView.ivChoose = (ImageView) convertView.findViewById(R.id.ivChoose);
				
				convertView.setTag(holderView);
			} else {
				holderView = (ViewHolder) convertView.getTag();
			}

			// Guards against a position beyond the adapter's copy.
			if (position < mInfoList.size()) {
				updateItem(holderView, mInfoList.get(position));
			}
			
			return convertView;
		}
	}

	private static class ViewHolder {
		public TextView tvName = null;
		public TextView tvPrice = null;
		public ImageView ivChoose = null;
	}

	/**
	 * The text views are looked up once per view creation and kept for updateSubviews.
	 */
	private void initSubviews(View containView) {
		tvSenderName = (TextView) containView.findViewById(R.id.tvSenderName);
		tvSenderCompany = (TextView) containView.findViewById(R.id.tvSenderCompany);
		tvSenderCity = (TextView) containView.findViewById(R.id.tvSenderCity);
		tvSenderAddress = (TextView) containView.findViewById(R.id.tvSenderAddress);
		tvSenderPhone = (TextView) containView.findViewById(R.id.tvSenderPhone);
		tvRecverName = (TextView) containView.findViewById(R.id.tvRecverName);
		tvRecverCompany = (TextView) containView.findViewById(R.id.tvRecverCompany);
		tvRecverCity = (TextView) containView.findViewById(R.id.tvRecverCity);
		tvRecverAddress = (TextView) containView.findViewById(R.id.tvRecverAddress);
		tvRecverPhone = (TextView) containView.findViewById(R.id.tvRecverPhone);
		tvGoodName = (TextView) containView.findViewById(R.id.tvGoodName);
		tvGoodNum = (TextView) containView.findViewById(R.id.tvGoodNum);
		tvGoodWeight = (TextView) containView.findViewById(R.id.tvGoodWeight);
		tvGoodCapacity = (TextView) containView.findViewById(R.id.tvGoodCapacity);
		tvMemo = (TextView) containView.findViewById(R.id.tvMemo);
	}
	
	/**
	 * Fills the sender, receiver and goods fields from the plan. Numbers are joined to their units
	 * as text, so a goodNum of 3 shows "3件". A null plan leaves every field unchanged.
	 */
	private void updateSubviews(LogisticsInfo info) {
		if (info != null) {
			tvSenderName.setText(info.senderInfo.contact);
			tvSenderCompany.setText(info.senderInfo.company);
			tvSenderCity.setText(info.senderInfo.city);
			tvSenderAddress.setText(info.senderInfo.streetAddress);
			tvSenderPhone.setText(info.senderInfo.phone);
			
			tvRecverName.setText(info.recvInfo.contact);
			tvRecverCompany.setText(info.recvInfo.company);
			tvRecverCity.setText(info.recvInfo.city);
			tvRecverAddress.setText(info.recvInfo.streetAddress);
			tvRecverPhone.setText(info.recvInfo.phone);
			
			tvGoodName.setText(info.goodName);
			tvGoodNum.setText(info.goodNum + "件");
			tvGoodWeight.setText(info.totalWeight + "公斤");
			tvGoodCapacity.setText(info.totalCapacity + "立方米");
			
			tvMemo.setText(info.description);
		}
	}
}
