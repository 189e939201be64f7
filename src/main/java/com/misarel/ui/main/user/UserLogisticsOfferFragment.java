/*
 * Shows the logistics price sheets that ListMyLogisticsOfferRequest returns for the current
 * session in a grid, filtered by a status chosen with three radio buttons and loaded page by page.
 * A status change or a pull down resets paging and clears the list, while a pull up asks for the
 * next page. Responses arrive in onParseSuccess, which appends rows to mLogisticsOfferInfoList and
 * pushes a copy to the adapter. onPreLoadObserver and onLoadFinishObserver lock the radio buttons
 * and end the pull indicator around each request. Tapping a row stores it in AppGlobalData and
 * asks the host to open the detail screen, which reads that stored sheet.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.request.ListMyLogisticsOfferRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserLogisticsOfferFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	/**
	 * Set once onCreateView has inflated the layout; initFragment and doCallbackEvent check it so
	 * they do nothing before the views exist.
	 */
	private boolean mInitView = false;
	
	private RadioGroup radioGroup;
	private RadioButton radioAll;
	private RadioButton radioWaitConfirm;
	private RadioButton radioWaitPay; //waitPayMoney	
	
	/**
	 * Status code sent with each list request: 0, 1 or 3, depending on which radio button
	 * initRadioGroup sees checked.
	 */
	private int status = 0;
	/**
	 * Number of pages already appended to the list. The request asks for pageNo + 1, so after one
	 * page of 20 it asks for page 2. It only grows when a response has at least one row, so an
	 * empty page is asked for again on the next pull up.
	 */
	private int pageNo = 0;
	private int pageSize = 20;

	/**
	 * Rows loaded so far for the current status. The adapter keeps its own copy, so every change
	 * here must be followed by updateInfoList to show up in the grid.
	 */
	private List<LogisticsPriceSheet> mLogisticsOfferInfoList;
	private LogisticsOfferAdapter mLogisticsOfferAdapter = null;
	private GridView mGridView = null;
	
	/**
	 * Set when a list request is sent and cleared in onLoadFinishObserver. While it is set, a pull
	 * only closes the indicator and sends no second request.
	 */
	private boolean isRefreshing = false;
	private PullToRefreshScrollView mScrollView = null;
	private ILoadingLayout loadingLayout;
		
	/**
	 * Stores the collaborators and creates the empty row list; views are bound later in
	 * onCreateView.
	 */
	public UserLogisticsOfferFragment(Context context, OnUniteClickListener listener,
			LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		mLogisticsOfferInfoList = new ArrayList<LogisticsPriceSheet>();
	}
	
	@Override
	public void initFragment() {
		if (!mInitView) {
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
		// mInitView is set before initView, which through initRadioGroup already starts the first
		// list request.
		View view = inflater.inflate(R.layout.fragment_user_logistics_offer, container, false);
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	/**
	 * Empties both the fragment's list and the adapter's copy; it needs the adapter, so it may
	 * only run after initView has created it.
	 */
	private void onClearInfoList() {
		mLogisticsOfferInfoList.clear();
		mLogisticsOfferAdapter.updateInfoList(mLogisticsOfferInfoList);
	}
	
	private void initView(View layout) {
		((TextView) layout.findViewById(R.id.tvTitle)).setText("物流报价");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		
        // The adapter is created before initRadioGroup runs, because checking the first radio
        // button there calls onClearInfoList on it.
        mGridView = (GridView)layout.findViewById(R.id.gridview);
        mLogisticsOfferAdapter = new LogisticsOfferAdapter(mContext, mLogisticsOfferInfoList);
        mGridView.setAdapter(mLogisticsOfferAdapter);
        mGridView.setOnItemClickListener(this);
        
		initRadioGroup(layout);
		initScrollView(layout);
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
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null,
					null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mLogisticsOfferInfoList.size()) {
			// The detail fragment reads this field in its initFragment, so it is set before the
			// navigation event is fired.
			mAppData.mSelectMyLogisticsOfferInfo = mLogisticsOfferInfoList.get(position);
			if (mListener != null) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_LOGISTICS_OFFER_INFO,
						null, null);
			}
		}
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// Only list responses are handled here. A response while pageNo is still 0 is the first
		// page, so it replaces the current rows instead of adding to them.
		if (id == ListMyLogisticsOfferRequest.HASH_CODE) {
			if (pageNo == 0) {
				onClearInfoList();
			}
			// The parsed result is treated as a list of LogisticsPriceSheet; any other type leaves
			// the rows as they were but still refreshes the adapter.
			if (t instanceof List<?>) {
				List<LogisticsPriceSheet> infoList = (List<LogisticsPriceSheet>)t;
				if (infoList != null && infoList.size() > 0) {
					for (LogisticsPriceSheet info : infoList) {
						mLogisticsOfferInfoList.add(info);
					}
					// Advances only on a non-empty page, so the next pull up asks for the page
					// after this one.
					pageNo++;
				}
			}
			mLogisticsOfferAdapter.updateInfoList(mLogisticsOfferInfoList);
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// Re-enables the radio buttons after any request ends, but only the list request clears
		// isRefreshing and closes the pull indicator.
		onSetEnabledEvent(true);
		if (id == ListMyLogisticsOfferRequest.HASH_CODE) {
			isRefreshing = false;
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPreLoadObserver(int id) {
		// Radio buttons are disabled while a request runs, so the status cannot change during a
		// load.
		onSetEnabledEvent(false);
	}

	private void onSetEnabledEvent(boolean enabled) {
		radioAll.setEnabled(enabled);
		radioWaitConfirm.setEnabled(enabled);
		radioWaitPay.setEnabled(enabled);
	}
	
	private void onListMyLogisticsOfferEvent() {
		// Page numbers sent are one-based: pageNo 0 asks for page 1. This fragment is passed as
		// the listener, so the response comes back to onParseSuccess and the observer methods
		// above.
		isRefreshing = true;
		ListMyLogisticsOfferRequest.Builder builder = new ListMyLogisticsOfferRequest.Builder();
		builder.setObserverListener(this, this, this)
				.setSessionId(mAppData.mSessionId)
				.setStatus(status)
				.setPageSize(pageNo+1, pageSize)
				.build();
	}
	
	private void initRadioGroup(View layout) {
		radioGroup = (RadioGroup) layout.findViewById(R.id.statusGroup);
		radioAll = (RadioButton) layout.findViewById(R.id.btnAll);
		radioWaitConfirm = (RadioButton) layout
				.findViewById(R.id.btnWaitConfim);
		radioWaitPay = (RadioButton) layout
				.findViewById(R.id.btnWaitPay);
		// Each button sets its status code, restarts at page 0, clears the rows and requests the
		// first page.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioAll.getId()) {
					status = 0;
					pageNo = 0;
					onClearInfoList();
					onListMyLogisticsOfferEvent();
				} else if (checkedId == radioWaitConfirm.getId()) {
					status = 1;
					pageNo = 0;
					onClearInfoList();
					onListMyLogisticsOfferEvent();
				} else if (checkedId == radioWaitPay.getId()) {
					status = 3;
					pageNo = 0;
					onClearInfoList();
					onListMyLogisticsOfferEvent();
				}
			}
		});
		// Checking this button fires the listener above, which loads the first page of status 0
		// when the screen opens.
		radioAll.setChecked(true);
	}
	
	/**
	 * Sets the texts of the pull indicator and routes both pull directions to this fragment.
	 */
	private void initScrollView(View layout) {
		mScrollView = (PullToRefreshScrollView) layout
				.findViewById(R.id.layout_scrollview);
		loadingLayout = mScrollView.getLoadingLayoutProxy();
		loadingLayout.setLastUpdatedLabel(""); // 取消更新时间提示
		loadingLayout.setLoadingDrawable(null); // 取消进度条
		// The same bottom-pull strings serve for both pull directions.
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
		mScrollView.getRefreshableView().smoothScrollTo(0, 0);
		mScrollView.setOnRefreshListener(this);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			pageNo = 0;
			onClearInfoList();
			onListMyLogisticsOfferEvent();
		} else {
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			onListMyLogisticsOfferEvent();
		} else {
			mScrollView.onRefreshComplete();
		}
	}
	
	private static class ViewHolder {
		public ImageView ivLogo = null;
		public TextView tvName = null;
		public TextView tvTypeName = null;
		public TextView tvNum = null;
		public TextView tvPrice = null;
		public TextView tvTime = null;
		public ImageView ivChoose = null;
	}
	
	/**
	 * Grid adapter over its own copy of the rows, refilled whenever updateInfoList is called.
	 */
	private class LogisticsOfferAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private List<LogisticsPriceSheet> mInfoList = null;

		public LogisticsOfferAdapter(Context context, List<LogisticsPriceSheet> infoList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}
		
		/**
		 * Copies the given list instead of keeping a reference to it. A null list changes nothing
		 * and sends no change notice.
		 */
		public void updateInfoList(List<LogisticsPriceSheet> infoList) {
			if (mInfoList == null) {
				mInfoList = new ArrayList<LogisticsPriceSheet>();
			}
			if (infoList != null) {
				mInfoList.clear();
				for (LogisticsPriceSheet info : infoList) {
					mInfoList.add(info);
				}
				this.notifyDataSetChanged();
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

		/**
		 * Fills one row. amount is divided by 100, so 12345 shows as "￥123.45". Status 2 or lower
		 * shows the green tick icon, and 3 shows the cross icon. Any other value sets no
		 * background, so the view keeps what it had.
		 */
		private void updateItem(ViewHolder viewHolder, LogisticsPriceSheet info) {
			if (viewHolder != null && info != null) {
				viewHolder.tvName.setText(info.memberInfo.name);
				viewHolder.tvTypeName.setText(info.logisticsInfo.scopeString());
				viewHolder.tvPrice.setText("￥" + info.amount/100.0);
				viewHolder.tvNum.setText(info.logisticsInfo.goodNum + "只");
				Date date = new Date(info.logisticsInfo.createTime);
				viewHolder.tvTime.setText(StringUtil.formatDateReadability(date));
				if (info.status <= 2) {
					viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_right_green);
				} else if (info.status == 3) {
					viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_wrong);
				}
				// With no logo URL, any pending load into this recycled view is cancelled and the
				// image is cleared, so a logo from an earlier row does not appear.
				if (info.memberInfo.logoUrl.length() > 0) {
					Picasso.with(mContext.getApplicationContext())
						.load(info.memberInfo.logoUrl)
						.resize(75, 75)
						.centerCrop()
						.into(viewHolder.ivLogo);
				} else {
					Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivLogo);
					viewHolder.ivLogo.setImageDrawable(null);
				}
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view's tag when the grid recycles a row. A new row
			// inflates the layout and caches its child views once.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_demand_offer, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.ivChoose = (ImageView) convertView.findViewById(R.id.ivChoose);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position < mInfoList.size()) {
				updateItem(viewHolder, mInfoList.get(position));
			}
			return convertView;
		}
	}
}
