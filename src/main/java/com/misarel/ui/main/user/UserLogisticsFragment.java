/*
 * Lists the current session's logistics plans in a grid, filtered by a three-way status radio
 * group and paged by pull-to-refresh. Choosing a radio button or pulling down resets pageNo to 0,
 * empties the list and calls onListMyLogisticsEvent, while pulling up asks for the next page.
 * Results arrive in onParseSuccess, which appends them and counts the pages loaded.
 * onPreLoadObserver and onLoadFinishObserver lock the radios and end the refresh around each
 * request. Tapping a row stores its plan in AppGlobalData.mSelectMyLogisticsInfo before signalling
 * the listener, which is how the detail screen receives it.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.misarel.item.LogisticsInfo;
import com.misarel.request.ListMyLogisticsRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UserLogisticsFragment extends UniteFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView> {
	/**
	 * The context is kept so that initView can build the adapter's inflater from it.
	 */
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Set in onCreateView before initView runs. doCallbackEvent returns early until then.
	 */
	private boolean mInitView = false;
	
	/**
	 * Sent as the status filter of each list request. Only the radio listener changes it.
	 */
	private int status = 0;             // 0:全部  1：待确认  2：待付款
	/**
	 * Counts the pages already appended to mLogisticsInfoList. Requests ask for page pageNo + 1,
	 * so 0 means the next result starts a fresh list.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	/**
	 * The fragment's own list, which pages are appended to. The adapter keeps a separate copy, so
	 * every change needs an updateInfoList call before the grid shows it.
	 */
	private List<LogisticsInfo> mLogisticsInfoList = null;
	
	private LogisticsInfoAdapter mLogisticsInfoAdapter = null;
	private GridView mLogisticsView = null;
	private RadioGroup radioGroup;
	private RadioButton radioAll;
	private RadioButton radioWaitConfirm;
	private RadioButton radioWaitPay;
	
	/**
	 * True from the moment a request is sent until onLoadFinishObserver. A pull that arrives in
	 * between is closed at once instead of starting a second request.
	 */
	private boolean isRefreshing = false;
	private PullToRefreshScrollView mScrollView = null;
	private ILoadingLayout loadingLayout;

	public UserLogisticsFragment(Context context, OnUniteClickListener listener,
			LocalService service) {
        super();
        
        mContext = context;
        mListener = listener;
        mLocalService = service;
        mAppData = AppGlobalData.getInstance();
        
        // Created once here and kept across view re-creation. initView hands it to each new
        // adapter.
        mLogisticsInfoList = new ArrayList<LogisticsInfo>();
	}

	@Override
	public void initFragment() {
		// Shown again (back, or after publishing): reload. The first load comes from the radio.
		if (getView() != null) {
			// Page 0 makes onParseSuccess clear the old rows when the first result arrives, so a
			// reload replaces the list instead of appending to it.
			pageNo = 0;
			onListMyLogisticsEvent();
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
				R.layout.fragment_user_logistics, container, false);
		
		// Set before initView. In initFragment below, getView() is still null because the view is
		// only returned afterwards, so no load starts from there.
		mInitView = true;
		
		// 初始化控件界面
		initView(containView);
		
		initFragment();
		
		return containView;
	}
	
	/**
	 * Empties the fragment's list and, through updateInfoList, the adapter's copy, so the grid is
	 * blank while a fresh page 1 loads.
	 */
	private void onClearInfoList() {
		mLogisticsInfoList.clear();
		mLogisticsInfoAdapter.updateInfoList(mLogisticsInfoList);
	}

	private void initView(View containView) {
		TextView title = (TextView) containView.findViewById(R.id.tvTitle);
		title.setText("我的物流");

		containView.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		containView.findViewById(R.id.btnBack).setOnClickListener(this);
		containView.findViewById(R.id.btnRight).setOnClickListener(this);
		((Button) containView.findViewById(R.id.btnRight)).setText("发起物流计划");
		
		mLogisticsView = (GridView) containView.findViewById(R.id.gridview_mylogistics);
		mLogisticsInfoAdapter = new LogisticsInfoAdapter(mContext,
				mLogisticsInfoList);
		mLogisticsView.setAdapter(mLogisticsInfoAdapter);
		mLogisticsView.setOnItemClickListener(this);
		
		// Checking All inside initRadioGroup can start the first request, so the adapter must
		// already be attached above.
		initRadioGroup(containView);
		initScrollView(containView);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRight:
			onPublishEvent();
			break;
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
	
	private void onPublishEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_PUBLISH_GROUP,
					null, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the end of the list are ignored, for example a tap that lands after
		// onClearInfoList has emptied it.
		if (position < mLogisticsInfoList.size()) {
			// The selection is stored before the listener fires; UserLogisticsInfoFragment reads
			// this field each time it is shown.
			mAppData.mSelectMyLogisticsInfo = mLogisticsInfoList.get(position);
			
			if (mListener != null) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_LOGISTICS_INFO,
						null, null);
			}
		}
	}

	@Override
	public void onParseSuccess(Object obj, int eventCode, Object param) {
		// Only results of the list request are handled. Any other event code is ignored.
		if (eventCode == ListMyLogisticsRequest.HASH_CODE) {
			// A pageNo of 0 means this result is page 1, so rows left from an earlier filter or
			// pull are dropped first.
			if (pageNo == 0) {
				onClearInfoList();
			}
			
			if (obj instanceof List) {
				List<LogisticsInfo> infoList = (List<LogisticsInfo>) obj;
				if (infoList != null && infoList.size() > 0) {
					for (LogisticsInfo item : infoList) {
						mLogisticsInfoList.add(item);
					}
					
					// pageNo advances only on a non-empty page. After pages of 20 and 5 rows,
					// pageNo is 2 and the next pull-up asks for page 3. If page 3 is empty, pageNo
					// stays at 2 and the same page is requested again next time.
					pageNo++;
				}
			}
			
			// Pushed to the adapter even when nothing was added, so an empty page 1 after a clear
			// shows an empty grid.
			mLogisticsInfoAdapter.updateInfoList(mLogisticsInfoList);
		}
	}

	@Override
	public void onFailSession(String result, int code, int eventCode,
			Object param) {
		if (eventCode == ListMyLogisticsRequest.HASH_CODE) {
				
		}
	}

	@Override
	public void onLoadFinishObserver(int eventCode, Object param) {
		// Re-enables the radios for every event code, undoing onPreLoadObserver.
		onSetEnabledEvent(true);
		
		if (eventCode == ListMyLogisticsRequest.HASH_CODE) {
			// Clearing the flag lets the next pull start a request. onRefreshComplete also ends
			// the pull indicator for loads started by the radio group or initFragment.
			isRefreshing = false;
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPreLoadObserver(int eventCode) {
		// Locks the filter while a request runs, so status cannot change partway through a load.
		onSetEnabledEvent(false);
	}

	private void onSetEnabledEvent(boolean enabled) {
		radioAll.setEnabled(enabled);
		radioWaitConfirm.setEnabled(enabled);
		radioWaitPay.setEnabled(enabled);
	}
	
	private void onListMyLogisticsEvent() {
		// Set here as well, so loads started by the radios or initFragment also block pulls until
		// they finish.
		isRefreshing = true;
		ListMyLogisticsRequest.Builder builder = new ListMyLogisticsRequest.Builder();
		// This fragment is passed as the observer, which matches the callbacks above that filter
		// on ListMyLogisticsRequest.HASH_CODE. pageNo + 1 makes page numbers start at 1, so a
		// pageNo of 0 asks for page 1 of 20.
		builder.setObserverListener(this, this, this)
			   .setSessionId(mAppData.mSessionId)
			   .setStatus(status)
			   .setPageSize(pageNo + 1, pageSize)
		       .build();
	}
	
	private class LogisticsInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<LogisticsInfo> mInfoList = null;

		public LogisticsInfoAdapter(Context context, List<LogisticsInfo> infoList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}

		/**
		 * Replaces the contents with a copy of the argument. A null argument leaves the current
		 * rows in place and skips the redraw. The constructor calls this, so mInfoList exists
		 * before getCount is first called.
		 */
		public void updateInfoList(List<LogisticsInfo> infoList) {
			if (mInfoList == null) {
				mInfoList = new ArrayList<LogisticsInfo>();
			}
			
			if (infoList != null) {
	            mInfoList.clear();
	            for (LogisticsInfo item : infoList) {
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

		private void updateItem(ViewHolder viewHolder, LogisticsInfo item) {
			if (viewHolder != null && item != null) {
				viewHolder.tvStatus.setText(item.statusString());
				viewHolder.tvName.setText(item.scopeString());
				// The count is joined to its unit as text, so a goodNum of 3 shows "3件".
				viewHolder.tvNum.setText(String.valueOf(item.goodNum) + "件");
				viewHolder.tvMemo.setText(item.description);
				
				// Only status 2 gets the green tick image; other statuses clear it.
				if (item.status == 2) {
					viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_right_green);
				} else {
					viewHolder.ivChoose.setBackgroundResource(0);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holderView = null;
			// Only new rows are inflated and have their child views cached in a ViewHolder tag.
			// Recycled rows take the holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_demand, parent, false);
				
				holderView = new ViewHolder();
				holderView.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				holderView.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
				holderView.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holderView.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				holderView.tvMemo = (TextView) convertView.findViewById(R.id.tvMemo);
				holderView.ivChoose = (ImageView) convertView.findViewById(R.id.ivChoose);
				
				convertView.setTag(holderView);
			} else {
				holderView = (ViewHolder) convertView.getTag();
			}

			// Guards against a position beyond the adapter's copy; such a row keeps whatever it
			// showed before.
			if (position < mInfoList.size()) {
				updateItem(holderView, mInfoList.get(position));
			}
			
			return convertView;
		}
	}

	/**
	 * Cached child views of one grid row, stored as that row's tag.
	 */
	private static class ViewHolder {
		public TextView tvStatus = null;
		public ImageView ivLogo = null;
		public TextView tvName = null;
		public TextView tvNum = null;
		public TextView tvMemo = null;
		public ImageView ivChoose = null;
	}

	private void initRadioGroup(View containView) {
		radioGroup = (RadioGroup) containView.findViewById(R.id.statusGroup);
		radioAll = (RadioButton) containView.findViewById(R.id.btnAll);
		radioWaitConfirm  = (RadioButton) containView.findViewById(R.id.btnWaitConfim);
		radioWaitPay  = (RadioButton) containView.findViewById(R.id.btnWaitPay);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioAll.getId()) {
					status = 0;
					pageNo = 0;
					onClearInfoList();
					onListMyLogisticsEvent();
				} else if (checkedId == radioWaitConfirm.getId()) {
					status = 1;
					pageNo = 0;
					onClearInfoList();
					onListMyLogisticsEvent();
				} else if (checkedId == radioWaitPay.getId()) {
					status = 2;
					pageNo = 0;
					onClearInfoList();
					onListMyLogisticsEvent();
				}
			}
		});
		
		// If All is not already checked in the layout, this fires the listener above and makes the
		// first request with status 0.
		radioAll.setChecked(true);
	}

	private void initScrollView(View containView) {
		mScrollView = (PullToRefreshScrollView) containView
				.findViewById(R.id.layout_scrollview);

		// The loading text comes from string resources; the last-updated label is set empty and no
		// loading drawable is used.
		loadingLayout = mScrollView.getLoadingLayoutProxy();
		loadingLayout.setLastUpdatedLabel("");
		loadingLayout.setLoadingDrawable(null);
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));

		mScrollView.getRefreshableView().smoothScrollTo(0, 0);
		mScrollView.setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull during a running request is finished at once instead of sending a second request.
		if (!isRefreshing) {
			isRefreshing = true;
			// Pulling down is a full reload from page 1.
			pageNo = 0;
			onClearInfoList();
			onListMyLogisticsEvent();
		} else {
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			// pageNo is kept, so this asks for the first page not yet loaded.
			onListMyLogisticsEvent();
		} else {
			mScrollView.onRefreshComplete();
		}
	}
}
