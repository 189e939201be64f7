/*
 * Shows the buyer's order list. Choosing a status tab or pulling down starts again from the first
 * page, and pulling up asks for the next page. onListCustomerOrderEvent builds each request from
 * the session id, the chosen status and pageNo. onParseSuccess appends the returned orders to
 * mOrderInfoList and moves pageNo forward, and the outer adapter copies that list. Each order row
 * holds a nested grid of its sub-orders. Tapping a sub-order or the pay button stores the
 * selection in AppGlobalData and then raises a navigation event through the listener. The status
 * tabs are disabled from onPreLoadObserver until onLoadFinishObserver.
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
import com.misarel.item.OrderFormInfo;
import com.misarel.item.OrderFormItem;
import com.misarel.request.ListMyCustomerOrderRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the orders placed by the current user as a buyer, filtered by status
 * and loaded page by page with pull to refresh.
 */
public class UserOrderCustomerFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
	
	public static final String TAB_TYPE_ALL = "TAB_TYPE_ALL";
	public static final String TAB_TYPE_WAIT_FOR_PAY = "TAB_TYPE_WAIT_FOR_PAY";
	public static final String TAB_TYPE_WAIT_FOR_SUBMIT = "TAB_TYPE_WAIT_FOR_SUBMIT";
    
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	
	private List<OrderFormInfo> mOrderInfoList = null;
	
	private ILoadingLayout loadingLayout;
	private OrderFormInfoAdapter mCustomerAdapter = null;
	private ExtendedGridView mCustomerView = null;
	
	private RadioGroup radioGroup;
	private RadioButton radioAll;
	private RadioButton radioWaitConfirm;
	private RadioButton radioWaitPay;
	
	/**
	 * Status filter sent with every request, set by the tab listener: 0 for All, 1 for the confirm
	 * tab, 2 for the pay tab.
	 */
	private int status = 0;
	/**
	 * Count of non-empty pages loaded so far, and the request asks for page pageNo + 1; after two
	 * non-empty pages it is 2, so the next pull up asks for page 3.
	 */
	private int pageNo = 0;  
	private int pageSize = 20;
	/**
	 * Set while a list request runs, so a pull cannot start an overlapping request; cleared when
	 * this request finishes.
	 */
	private boolean isRefreshing = false; 
	
	
	/**
	 * Only stores collaborators and creates the shared order list; views are built later in
	 * onCreateView, so the list already exists when the adapter is made around it.
	 */
	public UserOrderCustomerFragment(Context context, OnUniteClickListener listener, LocalService service) {
		
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		mOrderInfoList = new ArrayList<OrderFormInfo>();
	}
	
	@Override
	public void initFragment() {
		
		// The first load does not start here; it starts when initRadioGroup checks the All tab,
		// which fires the tab listener if that tab was not already checked.
		if (!mInitView) {
			
			return;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_user_order_customer, container, false);
		// Set before initView and initFragment so the guards in initFragment and doCallbackEvent
		// let them through.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
    }
	
	/**
	 * Empties the shared list and pushes it to the adapter so the grid goes blank at once, before
	 * the new first page arrives.
	 */
	private void onClearInfoList() {
		
		mOrderInfoList.clear();
		mCustomerAdapter.updateInfoList(mOrderInfoList);
	}
	
	private void initView(View layout) {
		
		((TextView)layout.findViewById(R.id.tvTitle)).setText("订单(我是买家)");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		
		mCustomerAdapter = new OrderFormInfoAdapter(mContext, mOrderInfoList);
        mCustomerView = (ExtendedGridView) layout.findViewById(R.id.gridview_myorder);
        mCustomerView.setAdapter(mCustomerAdapter);
        
        initRadioGroup(layout);
    	initScrollView(layout);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Each order row's nested grid has its own OrderFormItemAdapter whose orderInfo getView
		// sets, so the parent grid identifies the order and position indexes that order's
		// subOrders.
		OrderFormItemAdapter adapter = (OrderFormItemAdapter)parent.getAdapter();
		OrderFormInfo order = adapter.orderInfo;
		mAppData.mSelectOrderFormInfo = order;
		mAppData.mSelectOrderFormItem = order.subOrders.get(position);
		if(mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_ORDER_INFO, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnBack: {
			
			onBackEvent();
		} break;
			
		default:
			break;
		}
	}
	
	private void onBackEvent() {
		
		if (null != mListener) {
			
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		
		// Only list responses are handled; with pageNo still 0 the response replaces the shown
		// orders instead of being appended to them.
		if (id == ListMyCustomerOrderRequest.HASH_CODE) {
			if (pageNo == 0) {
				onClearInfoList();
			}
			if (t instanceof List<?>) {

				List<OrderFormInfo> infoList = (List<OrderFormInfo>) t;
				if (infoList != null && infoList.size() > 0) {
					for (OrderFormInfo info : infoList) {
						mOrderInfoList.add(info);
					}
					// pageNo advances only when the page had orders, so after an empty page the
					// next pull up asks for the same page again.
					pageNo++;
				}
			}
			// Runs even when nothing was added, so a cleared first page still reaches the adapter.
			mCustomerAdapter.updateInfoList(mOrderInfoList);
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// The tabs come back for any finished request, but the busy flag and the pull indicator
		// are reset only for the list request.
		onSetEnabledEvent(true);
    	if (id == ListMyCustomerOrderRequest.HASH_CODE) {
			isRefreshing = false;
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPreLoadObserver(int id) {
		onSetEnabledEvent(false);
	}
	
	/**
	 * Keeps the status from changing while a request is in flight, which would mix pages from two
	 * filters in one list.
	 */
	private void onSetEnabledEvent(boolean enabled){
		radioAll.setEnabled(enabled);
		radioWaitConfirm.setEnabled(enabled);
		radioWaitPay.setEnabled(enabled);
	}
	
	private void onListCustomerOrderEvent() {
        isRefreshing = true;
        // The fragment is passed as every listener of the request, so its results come back
        // through onParseSuccess and the load observers; setPageSize takes the page number and its
        // size, page 1 of 20 when pageNo is 0.
        ListMyCustomerOrderRequest.Builder builder = new ListMyCustomerOrderRequest.Builder();
        builder.setObserverListener(this, this, this)
                .setSessionId(mAppData.mSessionId)
                .setStatus(status)
                .setPageSize(pageNo + 1, pageSize)
                .build();
    }
	
	private void initRadioGroup(View layout) {
		radioGroup = (RadioGroup)layout.findViewById(R.id.statusGroup);
		radioAll = (RadioButton)layout.findViewById(R.id.btnAll);
		radioWaitConfirm = (RadioButton)layout.findViewById(R.id.btnWaitConfim);
		radioWaitPay = (RadioButton)layout.findViewById(R.id.btnWaitPay);
		
		// Every tab does the same four steps: set the status code, go back to page 0, clear the
		// list and request again.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		        if (checkedId == radioAll.getId()) {
		        	status = 0;
		        	pageNo = 0;
		        	onClearInfoList();
	            	onListCustomerOrderEvent();
		        }
		        else if(checkedId == radioWaitConfirm.getId()){
		        	status = 1;
		        	pageNo = 0;
		        	onClearInfoList();
	            	onListCustomerOrderEvent();
		        }
		        else if(checkedId == radioWaitPay.getId()){
		        	status = 2;
		        	pageNo = 0;
		        	onClearInfoList();
	            	onListCustomerOrderEvent();
		        }
		    }
		});
		radioAll.setChecked(true);
	}
	
	private PullToRefreshScrollView mScrollView = null;
	
	private void initScrollView(View layout) {

		mScrollView = (PullToRefreshScrollView) layout
				.findViewById(R.id.layout_scrollview);

		// Replaces the indicator's labels with the app's own strings and removes its drawable and
		// last-updated text.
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
		// When a request is already running the pull is ended at once and nothing new is sent;
		// otherwise pull down starts again from page 0 with an empty list.
		if (!isRefreshing) {
			isRefreshing = true;
			pageNo = 0;
			onClearInfoList();
			onListCustomerOrderEvent();
		} else
			mScrollView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

		// Unlike pull down, pageNo is kept, so this request fetches the page after the last
		// non-empty one.
		if (!isRefreshing) {
			isRefreshing = true;
			onListCustomerOrderEvent();
		} else
			mScrollView.onRefreshComplete();
	}
	
	/**
	 * Keeps its own copy of the orders, which changes only through updateInfoList.
	 */
	private class OrderFormInfoAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private List<OrderFormInfo> mInfoList = null;

		public OrderFormInfoAdapter(Context context, List<OrderFormInfo> infoList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}

		/**
		 * A null list leaves the current rows as they are; a non-null one replaces them all and
		 * redraws the grid.
		 */
		public void updateInfoList(List<OrderFormInfo> infoList) {
			if (mInfoList == null) {
				mInfoList = new ArrayList<OrderFormInfo>();
			}
			if (infoList != null) {
				mInfoList.clear();
				for (OrderFormInfo info : infoList) {
					mInfoList.add(info);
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

		private void updateItem(ViewHolder viewHolder, OrderFormInfo info) {
			
			if(viewHolder != null && info != null){
				
				if(info.memberInfo != null){
					viewHolder.tvOrderType.setText(info.memberInfo.name);
				}
				// Amounts are in cents: totalAmount 12345 shows as "￥ 123.45" and 5 as "￥ 0.05".
				viewHolder.tvTotleValue.setText("￥ "+String.format("%d.%02d", info.totalAmount/100, info.totalAmount%100)); 
				
				// Status 1 reads as awaiting confirmation and 2 as awaiting payment; every other
				// value is shown as completed.
				if(info.status == 1){
					viewHolder.ivStatus.setText("待确定");
				}
				else if(info.status == 2){
					viewHolder.ivStatus.setText("待付款");
				}
				else{
					viewHolder.ivStatus.setText("已完成");
				}
				viewHolder.btnConfirm.setText("支付");
				// The pay button shows only for orders awaiting payment.
				viewHolder.btnConfirm.setVisibility(info.status == 2 ? View.VISIBLE : View.GONE);
				// The clicked row is found from the button's tag, which getView sets, because a
				// reused row view is rebound to other positions.
				viewHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mListener != null) {
							mAppData.mSelectOrderFormInfo = mOrderInfoList.get((Integer)v.getTag());
							mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_ORDER_PAY, null, null);
						}
					}
				});
				
				// The nested adapter was stored in the grid's tag when the row was inflated, so a
				// reused row only rebinds its sub-orders.
				OrderFormItemAdapter adapter = (OrderFormItemAdapter) viewHolder.gridview_item.getTag();
				adapter.updateInfoList(info.subOrders);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Inflates and looks up the row's views once, then caches them in the tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_order_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvOrderType = (TextView) convertView.findViewById(R.id.tvOrderType);
				viewHolder.tvTotleValue = (TextView) convertView.findViewById(R.id.tvTotleValue);
				viewHolder.gridview_item = (GridView) convertView.findViewById(R.id.gridview_item);
				viewHolder.ivStatus = (TextView) convertView.findViewById(R.id.ivStatus);
				viewHolder.btnConfirm = (Button) convertView.findViewById(R.id.btnConfirm);
				
				OrderFormItemAdapter adapter = new OrderFormItemAdapter(mContext, null);
				viewHolder.gridview_item.setAdapter(adapter);
				viewHolder.gridview_item.setTag(adapter);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position < mInfoList.size()) {
				OrderFormItemAdapter adapter = (OrderFormItemAdapter)viewHolder.gridview_item.getAdapter();
				// Sets the order behind the nested grid, which onItemClick reads back through the
				// grid's adapter.
				adapter.orderInfo = mInfoList.get(position);
				viewHolder.gridview_item.setOnItemClickListener(UserOrderCustomerFragment.this);
				viewHolder.btnConfirm.setTag(position);
				updateItem(viewHolder, mInfoList.get(position));
			}
			return convertView;
		}
	}
	
	private static class ViewHolder {

		public TextView tvOrderType = null;
		public TextView tvTotleValue = null;
		public GridView gridview_item = null;
		public TextView ivStatus = null;
		public Button btnConfirm = null;
	}
	
	/**
	 * Adapter for the nested sub-order grid of one order row; orderInfo is the parent order for
	 * click handling.
	 */
	private class OrderFormItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private List<OrderFormItem> mInfoList = null;
		private OrderFormInfo orderInfo = null;
		
		public OrderFormItemAdapter(Context context, List<OrderFormItem> infoList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}

		public void updateInfoList(List<OrderFormItem> infoList) {
			if (mInfoList == null) {
				mInfoList = new ArrayList<OrderFormItem>();
			}
			if (infoList != null) {
				mInfoList.clear();
				for (OrderFormItem info : infoList) {
					mInfoList.add(info);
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

		private void updateItem(ItemViewHolder viewHolder, OrderFormItem info) {
			
			if(viewHolder != null && info != null){
				viewHolder.tvNum.setText(String.format("%d个", info.num));
				if(info.product != null){
					viewHolder.tvTitle.setText(info.product.name);
					// Product price is in cents and formatted like the order total: 2500 shows as
					// "￥25.00".
					viewHolder.tvPrice.setText("￥"+String.format("%d.%02d", info.product.price/100, info.product.price%100));
					// Only the first image URL is loaded, scaled and cropped to 200 by 200.
					if(info.product.mImageUrlInfos.size() > 0){
						//load first image
						String path = info.product.mImageUrlInfos.get(0);
						Picasso.with(mContext.getApplicationContext())
						.load(path)
						.resize(200, 200)
						.centerCrop()
						.into(viewHolder.ivLogo);
					} else {
						// With no images, any pending load for this reused cell is cancelled and
						// its old picture cleared, so it cannot show another product's image.
						Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivLogo);
						viewHolder.ivLogo.setImageDrawable(null);
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_order_form, parent, false);
				viewHolder = new ItemViewHolder();
				viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}
			if (position < mInfoList.size()) {
				updateItem(viewHolder, mInfoList.get(position));
			}
			return convertView;
		}
	}
	
	private static class ItemViewHolder {

		public ImageView ivLogo = null;
		public TextView tvTitle = null;
		public TextView tvNum = null;
		public TextView tvPrice = null;
	}
	
}
