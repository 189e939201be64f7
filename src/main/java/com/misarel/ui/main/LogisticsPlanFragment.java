/*
 * Shows logistics plans from ListLogisticsRequest in a grid, through the inner
 * LogisticsInfoAdapter and ViewHolder, leaving out plans whose businessId equals
 * mAppData.mSellerInfo.id. onCreateView builds the views and calls initFragment, which loads when
 * the list is empty. Every load first clears the list and the grid, then sends logisticsScope,
 * sort and page pageNo + 1. The dropdown menu sets sort or scope and reloads. Tapping a row stores
 * it in AppGlobalData and raises EVENT_GOTO_LOGISTICS_PLAN_OFFER. pageNo is only ever set to 0, so
 * each request asks for page 1.
 */
package com.misarel.ui.main;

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
import android.widget.ListView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsInfo;
import com.misarel.request.ListLogisticsRequest;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.menu.DropDownMenu;
import com.misarel.ui.widget.menu.ListDropDownAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogisticsPlanFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Context mContext							= null;
	/**
	 * Every call site checks it for null, so a null listener makes row taps do nothing.
	 */
	private OnUniteClickListener mListener				= null;
	private LocalService mLocalService					= null;
	private AppGlobalData mAppData						= null;
	
	/**
	 * Set in onCreateView; initFragment does nothing before it, because the adapter a load updates
	 * is created in initView.
	 */
	private boolean mInitView 							= false;
	
	private LogisticsInfoAdapter mLogisticsInfoAdapter	= null;
	private GridView mLogisticsView						= null;
	/**
	 * Created in the constructor, so it outlives view rebuilds; initFragment skips the load while
	 * it still holds rows.
	 */
	private List<LogisticsInfo> mLogisticsInfoList		= null;
	
	/**
	 * 0 matches the first scope entry, because the scope menu stores the position unchanged.
	 */
	private int logisticsScope 							= 0;
	/**
	 * 1 matches the first sort entry, because the sort menu stores position + 1.
	 */
	private int sort 									= 1;
	private int pageNo 									= 0;
	private int pageSize 								= 20;
	private boolean isRefreshing						= false;
	
	// 顶部menu控制器
    private DropDownMenu mDropDownMenu 					= null;
    private ListDropDownAdapter menuSortAdapter;
    private ListDropDownAdapter menuTypeAdapter;
    private List<View> popupViews 						= new ArrayList<View>();
    
    private String menuSortList[] 						= {"时间最近", "求购量优先", "总金额优先"};
    private String menuTypeList[]						= {"所有", "省内", "省外", "港台", "国外"}; 
    /**
     * Initial tab texts, the first entry of each list; picking position 0 shows these again.
     */
    private String menuHeaders[] 						= {"时间最近", "所有"};
	
	/**
	 * 构造函数
	 * @param context
	 * @param listener
	 * @param localService
	 */
	public LogisticsPlanFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		mContext 			= context;
		mListener 			= listener;
		mLocalService  		= localService;
		mAppData			= AppGlobalData.getInstance();
		
		mLogisticsInfoList	= new ArrayList<LogisticsInfo>();
	}

	/* (non-Javadoc)
	 * @see com.misarel.ui.main.OnFragmentListener#initFragment()
	 */
	@Override
	public void initFragment() {
		
		// Loads only once the view exists and the list is empty; a rebuilt view over a filled list
		// keeps its rows.
		if (mInitView) {
			
			if (mLogisticsInfoList.size() == 0) {
				
				this.onListLogisticsEvent();
			}
		}
	}
	
	/**
	 * 方法描述：uninitFragment方法
	 * @see com.misarel.ui.main.OnFragmentListener#uninitFragment()
	 */
	@Override
	public void uninitFragment() {
		
	}

	/**
	 * UI回调方法
	 * @see com.misarel.ui.main.OnFragmentListener#doCallbackEvent(int)
	 */
	@Override
	public void doCallbackEvent(int nEventID) {
		
		if (!mInitView) {
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_logistics_plan, container, false);
		
		// Set before initFragment below so the first load runs.
		mInitView = true;
		
		this.initView(view);
		
		this.initFragment();
		
		return view;
	}
	
	/**
	 * 方法描述：initView方法
	 * @param view
	 * @return void
	 * @see LogisticsPlanFragment#initView
	 */
	private void initView(View view) {
		
		((TextView) view.findViewById(R.id.tvTitle)).setText("物流计划");
		
		//-- 缺省是隐藏搜索按钮
		((Button) view.findViewById(R.id.btnSearch)).setVisibility(View.INVISIBLE);
		
		//-- 初始化下拉菜单
		this.initDropDownMenu(view);
		
		mLogisticsView = (GridView) view.findViewById(R.id.gridview_purchase);
		// The adapter copies the list's current rows, so a rebuilt view at once shows whatever the
		// list still holds.
		mLogisticsInfoAdapter = new LogisticsInfoAdapter(mContext, mLogisticsInfoList);
		mLogisticsView.setAdapter(mLogisticsInfoAdapter);
		mLogisticsView.setOnItemClickListener(this);
	}

	/**
	 * @param v
	 * @return void
	 * @see LogisticsPlanFragment#onClick
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
			case R.id.btnBack:
				
				
				
				break;
		}
	}
	
	@Override
	public void onParseSuccess(Object result, int hashCode, Object callbackData) {

		// Only ListLogisticsRequest results are used; a null or empty page changes nothing.
		if (hashCode == ListLogisticsRequest.HASH_CODE) {
			
			if (result instanceof List<?>) {
				
				@SuppressWarnings("unchecked")
				List<LogisticsInfo> lists = (List<LogisticsInfo>) result;
				if (lists != null && lists.size() > 0) {
					
					for (LogisticsInfo logisticsInfo : lists) {
						// Plans from the current seller are dropped: with mSellerInfo.id 7, a plan
						// with businessId 7 is skipped.
						if(logisticsInfo.businessId != mAppData.mSellerInfo.id){
							mLogisticsInfoList.add(logisticsInfo);
						}
					}
					
					// The whole list is handed over; the adapter copies it and redraws.
					mLogisticsInfoAdapter.updateInfoList(mLogisticsInfoList);
					
				}
			}
		}
	}

	@Override
	public void onFailSession(String error, int failCode, int hashCode, Object callbackData) {
		
		if (hashCode == ListLogisticsRequest.HASH_CODE) {
			
		}
	}
	
	/**
	 * 方法描述：onLoadFinishObserver方法
	 */
	@Override
	public void onLoadFinishObserver(int hashCode, Object callbackData) {
		
		if (hashCode == ListLogisticsRequest.HASH_CODE) {
			// Cleared for list requests only.
			isRefreshing = false;
		}
	}
	
	/**
	 * 方法描述：onPreLoadObserver方法
	 * @param hashCode
	 */
	@Override
	public void onPreLoadObserver(int hashCode) {
		
	}
	
	/**
	 * 方法描述：onListLogisticsEvent方法
	 * @return void
	 * @see LogisticsPlanFragment#onListLogisticsEvent
	 */
	private void onListLogisticsEvent() {
		
		// Every load starts from an empty list, so results replace what was shown rather than
		// append to it. The grid is emptied too, so an empty result shows no rows.
		mLogisticsInfoList.clear();
		mLogisticsInfoAdapter.updateInfoList(mLogisticsInfoList);
		ListLogisticsRequest.Builder builder = new ListLogisticsRequest.Builder();
		// The built request is not kept; its result reaches onParseSuccess and
		// onLoadFinishObserver through the callbacks registered by setObserverListener.
		builder.setObserverListener(this, this, this)
				.setLogisticsScope(logisticsScope)
				.setSort(sort)
				.setPageSize(pageNo + 1, pageSize)
				.build();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Positions past the end of the list are ignored.
		if (position < mLogisticsInfoList.size()) {
			
			// The chosen plan is shared through AppGlobalData, because the event passes no data.
			mAppData.mSelectLogisticsInfo = mLogisticsInfoList.get(position);
			
			if (mListener != null) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_PLAN_OFFER, null, null);
			}
		}
	}
	
	/**
	 * 初始化DropDownMenu
	 */
	private void initDropDownMenu(View view) {
		
		mDropDownMenu = (DropDownMenu) view.findViewById(R.id.dropDownMenu_purchase);

		// 初始化Menu1的View
		ListView menuSortView = new ListView(mContext);
		menuSortView.setDividerHeight(0);
		menuSortAdapter = new ListDropDownAdapter(mContext, Arrays.asList(menuSortList));
		menuSortView.setAdapter(menuSortAdapter);

		// 初始化Menu2的View
		ListView menuTypeView = new ListView(mContext);
		menuTypeView.setDividerHeight(0);
		menuTypeAdapter = new ListDropDownAdapter(mContext, Arrays.asList(menuTypeList));
		menuTypeView.setAdapter(menuTypeAdapter);

		// A view built again after a back removal replaces the earlier menu lists.
		popupViews.clear();
		popupViews.add(menuSortView);
		popupViews.add(menuTypeView);

		// add item click event
		menuSortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				menuSortAdapter.setCheckItem(position);
				// Position 0 shows the header text, others show their own entry.
				mDropDownMenu.setTabText(position == 0 ? menuHeaders[0] : menuSortList[position]);
				mDropDownMenu.closeMenu();
				// The first entry gives sort 1 and the third gives 3.
				sort = position + 1;
				pageNo = 0;
				mLogisticsInfoList.clear();
				onListLogisticsEvent();
			}
		});

		// add item click event
		menuTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				menuTypeAdapter.setCheckItem(position);
				mDropDownMenu.setTabText(position == 0 ? menuHeaders[1] : menuTypeList[position]);
				mDropDownMenu.closeMenu();
				// Scope is the position: 0 for the first entry up to 4 for the last.
				logisticsScope = position;
				pageNo = 0;
				mLogisticsInfoList.clear();
				onListLogisticsEvent();
			}
		});

		// 初始化中间部分
		final View contentView = new View(mContext);
		// An empty view filling its parent serves as the menu's content area.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Headers pair by index with popupViews: the sort list first, the scope list second.
		mDropDownMenu.setDropDownMenu(Arrays.asList(menuHeaders), popupViews, contentView);
	}
	
	/**
	 * Keeps its own copy of the rows, refilled by updateInfoList, and binds each one to an
	 * item_logistics_plan row.
	 */
	private class LogisticsInfoAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		private List<LogisticsInfo> mInfoList = null;
		
		/**
		 * 构造函数
		 * @param context
		 * @param infoList
		 */
		public LogisticsInfoAdapter(Context context, List<LogisticsInfo> infoList) {
			mInflater = LayoutInflater.from(context);
			
			// Called from the constructor so that mInfoList exists before getCount runs, even when
			// infoList is null.
			this.updateInfoList(infoList);
		}
		
		/**
		 * 方法描述：updateInfoList方法
		 * @param infoList
		 * @return void
		 * @see LogisticsInfoAdapter#updateInfoList
		 */
		public void updateInfoList(List<LogisticsInfo> infoList) {
			
			if (mInfoList == null) { 
				mInfoList = new ArrayList<LogisticsInfo>();
			}
			
			// A null argument keeps the current rows and sends no change notice; otherwise the
			// rows are replaced by the given list's elements, so later changes to the caller's
			// list show only after the next call.
			if (infoList != null)
			{
				this.mInfoList.clear();
			
				for (LogisticsInfo config : infoList) {
					mInfoList.add(config);
				}
				
				this.notifyDataSetChanged();
			}
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			
			return mInfoList.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {

			return mInfoList.get(position);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {

			// The row id is simply its position.
			return position;
		}
		
		/**
		 * 方法描述：updateItem方法
		 * @param viewHolder
		 * @param info
		 * @return void
		 * @see LogisticsInfoAdapter#updateItem
		 */
		private void updateItem(ViewHolder viewHolder, LogisticsInfo info) {
			
			if(viewHolder!=null && info!=null)
			{
				viewHolder.tvName.setText(info.senderInfo.company);
				viewHolder.tvTitle.setText(info.scopeString());
				viewHolder.tvNum.setText(info.goodNum+"件");
				// The amount is divided by 100.0 for display, so an expectedAmount of 1500 shows
				// as ￥15.0; the time field below shows the sender's city.
				viewHolder.tvPrice.setText("￥"+info.expectedAmount/100.0);
				viewHolder.tvTime.setText(info.senderInfo.city);
			}
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// Rows are inflated once and then reused; the ViewHolder kept in the tag spares the
			// findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_logistics_plan, parent, false);
				
				viewHolder = new ViewHolder();
				viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A position past the copied list leaves a reused row with its old text.
			if (position < mInfoList.size()) {
				this.updateItem(viewHolder, mInfoList.get(position));
			}
			
			return convertView;
		}
	}
	
	/**
	 * Static, so it holds no reference to the adapter or the fragment.
	 */
	private static class ViewHolder {
		
		public ImageView ivLogo	  = null;
		public TextView tvName	  = null;
		public TextView tvTitle   = null;
		public TextView tvNum	  = null;
		public TextView tvPrice   = null;
		public TextView tvTime	  = null;
		
	}

}
