/*
 * Lists the orders where the user is the seller, filtered by a status radio group and loaded page
 * by page through pull-to-refresh. Each loaded page is appended to mOrderInfoList and then copied
 * into the outer adapter. Each order row holds a nested grid of its sub-orders. Tapping a
 * sub-order stores the order and item in AppGlobalData and asks the listener to open the order
 * details. A row's confirm button sends an AdoptOrderRequest; when it succeeds the list reloads
 * from the first page. While any request is in flight the radio buttons are disabled.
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
import com.misarel.request.AdoptOrderRequest;
import com.misarel.request.ListMySellerOrderRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserOrderSellerFragment extends UniteFragment
	implements View.OnClickListener, AdapterView.OnItemClickListener,
	PullToRefreshBase.OnRefreshListener2<ScrollView>{

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	private boolean mInitView = false;
	
	/**
	 * Filter sent with each list request: 0 for all, 1 for awaiting confirmation, 2 for awaiting
	 * payment, set by the radio group.
	 */
	private int status = 0;
	/**
	 * Number of non-empty pages loaded so far. Requests ask for pageNo+1, so the server pages
	 * start at 1.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	
	private List<OrderFormInfo> mOrderInfoList = null;
	private OrderFormInfoAdapter mOrderAdapter = null;
	
	private ExtendedGridView mSellerOrderView = null;
	
	/**
	 * Guards against overlapping list loads. It is set when a list request starts and cleared in
	 * onLoadFinishObserver for list requests.
	 */
	private boolean isRefreshing = false;
	private PullToRefreshScrollView mScrollView = null;
	private RadioGroup radioGroup;
	private RadioButton radioAll;
	private RadioButton radioWaitConfirm;
	private RadioButton radioWaitPay;
	private ILoadingLayout loadingLayout;
	
	public UserOrderSellerFragment(Context context,
			OnUniteClickListener listener,
			LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		// Created here, before the adapter, because initView hands it to OrderFormInfoAdapter.
		mOrderInfoList = new ArrayList<OrderFormInfo>();
	}
	
	@Override
	public void initFragment() {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_order_seller,
				container, false);
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	private void onClearInfoList() {
		mOrderInfoList.clear();
		// The adapter keeps its own copy, so every change to mOrderInfoList must be pushed with
		// updateInfoList.
		mOrderAdapter.updateInfoList(mOrderInfoList);
	}
	
	private void initView(View layout) {
		((TextView) layout.findViewById(R.id.tvTitle)).setText("订单(我是卖家)");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		
		// Must exist before initRadioGroup, because checking the first radio clears the list
		// through this adapter.
		mOrderAdapter = new OrderFormInfoAdapter(mContext, mOrderInfoList);
		mSellerOrderView = (ExtendedGridView) layout.findViewById(R.id.gridview_mySellerOrder);
		mSellerOrderView.setAdapter(mOrderAdapter);
		mSellerOrderView.setOnItemClickListener(this);
		
		initRadioGroup(layout);
		initScrollView(layout);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent is one of the nested sub-order grids, whose adapter carries the order set in
		// getView; position indexes that order's subOrders.
		OrderFormItemAdapter adapter = (OrderFormItemAdapter)parent.getAdapter();
		OrderFormInfo order = adapter.orderInfo;
		mAppData.mSelectOrderFormInfo = order;
		mAppData.mSelectOrderFormItem = order.subOrders.get(position);
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_ORDER_INFO, null, null);
		}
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
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if (id == AdoptOrderRequest.HASH_CODE) {
			// Once an order is confirmed, the list is reloaded from the first page so its status
			// is current.
			pageNo = 0;
			onListOrderEvent();
		} else if (id == ListMySellerOrderRequest.HASH_CODE) {
			// A first-page reply replaces the list; later pages are appended.
			if (pageNo == 0) {
				onClearInfoList();
			}
			if (t instanceof List) {
				List<OrderFormInfo> infoList = (List<OrderFormInfo>)t;
				if (infoList != null && infoList.size() > 0) {
					for (OrderFormInfo info : infoList) {
						mOrderInfoList.add(info);
					}
					// Only a non-empty page advances the counter. With pageNo 1, a pull-up
					// requests page 2; if that page is empty pageNo stays 1, so the next pull-up
					// asks for page 2 again.
					pageNo++;
				}
			}
			mOrderAdapter.updateInfoList(mOrderInfoList);
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// Re-enabled after any request; only list requests also end the refresh state.
		onSetEnabledEvent(true);
		if (id == ListMySellerOrderRequest.HASH_CODE) {
			isRefreshing = false;
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPreLoadObserver(int id) {
		// Disabling the filters stops the status from changing while a reply is pending.
		onSetEnabledEvent(false);
	}
	
	private void onSetEnabledEvent(boolean enabled) {
		radioAll.setEnabled(enabled);
		radioWaitConfirm.setEnabled(enabled);
		radioWaitPay.setEnabled(enabled);
	}
	
	private void onListOrderEvent() {
		isRefreshing = true;
		ListMySellerOrderRequest.Builder builder = new ListMySellerOrderRequest.Builder();
		builder.setObserverListener(this, this, this)
			.setSessionId(mAppData.mSessionId)
			.setStatus(status)
			.setPageSize(pageNo+1, pageSize)
			.build();
	}
	
	private void confirmOrderAtIndex(int index) {
		OrderFormInfo order = mOrderInfoList.get(index);
		AdoptOrderRequest.Builder builder = new AdoptOrderRequest.Builder();
		builder.setObserverListener(this, this, this)
			.setSessionId(mAppData.mSessionId)
			.setOrderId(order.id)
			.build();
	}
	
	private void initRadioGroup(View layout) {
		radioGroup = (RadioGroup) layout.findViewById(R.id.statusGroup);
		radioAll = (RadioButton) layout.findViewById(R.id.btnAll);
		radioWaitConfirm = (RadioButton) layout.findViewById(R.id.btnWaitConfim);
		radioWaitPay = (RadioButton) layout.findViewById(R.id.btnWaitPay);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioAll.getId()) {
					status = 0;
					pageNo = 0;
					onClearInfoList();
					onListOrderEvent();
				} else if (checkedId == radioWaitConfirm.getId()) {
					status = 1;
					pageNo = 0;
					onClearInfoList();
					onListOrderEvent();
				} else if (checkedId == radioWaitPay.getId()) {
					status = 2;
					pageNo = 0;
					onClearInfoList();
					onListOrderEvent();
				}
			}
			
		});
		// Checking this radio after the listener is attached is what requests the first page.
		radioAll.setChecked(true);
	}
	
	private void initScrollView(View layout) {
		mScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.layout_scrollview);
		loadingLayout = mScrollView.getLoadingLayoutProxy();
		// Labels are set for the bottom pull, which loads more pages.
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
		if (!isRefreshing) {
			isRefreshing = true;
			pageNo = 0;
			onClearInfoList();
			onListOrderEvent();
		} else {
			// A load is already running, so the pull gesture's spinner is stopped at once without
			// a second request.
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			// loads the next page
			onListOrderEvent();
		} else {
			mScrollView.onRefreshComplete();
		}
	}
	
	/**
	 * Outer adapter: one row per order, each with its own nested adapter for the sub-orders.
	 */
	private class OrderFormInfoAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		private List<OrderFormInfo> mInfoList = null;
		
		public OrderFormInfoAdapter(Context context, List<OrderFormInfo> infoList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}
		
		/**
		 * Copies the given list into its own list. A null argument leaves the current contents
		 * unchanged and sends no change notice.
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
			if (viewHolder == null || info == null) {
				return;
			}
			if (info.memberInfo != null) {
				viewHolder.tvOrderType.setText(info.memberInfo.name);
			}
			// Amount in hundredths split into whole and two-digit fraction: 12345 shows ￥123.45
			// and 1205 shows ￥12.05.
			viewHolder.tvTotleValue.setText(String.format("￥%d.%02d", info.totalAmount / 100, info.totalAmount % 100));
			if (info.status == 1) {
				viewHolder.ivStatus.setText("待确定");
			} else if (info.status == 2) {
				viewHolder.ivStatus.setText("待付款");
			} else {
				viewHolder.ivStatus.setText("已完成");
			}
			viewHolder.btnConfirm.setText("确认订单");
			// Only orders with status 1 can be confirmed, so the button appears only for them.
			viewHolder.btnConfirm.setVisibility(info.status==1?View.VISIBLE:View.GONE);
			viewHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is the row position set in getView, which indexes mOrderInfoList.
					// That list matches the adapter's copy after every updateInfoList call.
					confirmOrderAtIndex((Integer)v.getTag());
				}
				
			});
			// This is the same adapter that getView reached through getAdapter, stored as a tag
			// when the row was inflated.
			OrderFormItemAdapter adapter = (OrderFormItemAdapter)viewHolder.gridview_item.getTag();
			adapter.updateInfoList(info.subOrders);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_order_list, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvOrderType = (TextView) convertView.findViewById(R.id.tvOrderType);
				viewHolder.tvTotleValue = (TextView) convertView.findViewById(R.id.tvTotleValue);
				viewHolder.gridview_item = (GridView) convertView.findViewById(R.id.gridview_item);
				viewHolder.ivStatus = (TextView) convertView.findViewById(R.id.ivStatus);
				viewHolder.btnConfirm = (Button) convertView.findViewById(R.id.btnConfirm);
				
				// Each inflated row gets its own nested adapter. It starts empty and is filled by
				// updateItem, and is reused when the row view is recycled.
				OrderFormItemAdapter adapter = new OrderFormItemAdapter(mContext, null);
				viewHolder.gridview_item.setAdapter(adapter);
				viewHolder.gridview_item.setTag(adapter);
				// The fragment handles taps on sub-order items; onItemClick relies on this grid's
				// adapter holding orderInfo.
				viewHolder.gridview_item.setOnItemClickListener(UserOrderSellerFragment.this);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if (position < mInfoList.size()) {
				OrderFormItemAdapter adapter = (OrderFormItemAdapter)viewHolder.gridview_item.getAdapter();
				// Set before updateItem so a tap on a recycled row resolves against the order now
				// shown in it.
				adapter.orderInfo = mInfoList.get(position);
				viewHolder.btnConfirm.setTag(position);
				updateItem(viewHolder, mInfoList.get(position));
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView tvOrderType = null;
		public TextView tvTotleValue = null;
		public GridView gridview_item = null;
		public TextView ivStatus = null;
		public Button btnConfirm = null;
	}
	
	private class OrderFormItemAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		private List<OrderFormItem> mInfoList = null;
		/**
		 * Order whose sub-orders this adapter shows; onItemClick reads it to fill AppGlobalData.
		 */
		public OrderFormInfo orderInfo = null;
		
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
			if (viewHolder == null || info == null) {
				return;
			}
			viewHolder.tvNum.setText(String.format("%d个", info.num));
			if (info.product != null) {
				viewHolder.tvTitle.setText(info.product.name);
				// Price in hundredths, formatted the same way as the order total but with a space
				// after the currency sign.
				viewHolder.tvPrice.setText(String.format("￥ %d.%02d", info.product.price / 100, info.product.price % 100));
				if (info.product.mImageUrlInfos.size() > 0) {
					String path = info.product.mImageUrlInfos.get(0);
					Picasso.with(mContext.getApplicationContext())
						.load(path)
						.resize(200, 200)
						.centerCrop()
						.into(viewHolder.ivLogo);
				} else {
					// With no image, any pending load into this recycled view is cancelled and the
					// old picture is cleared, so another product's image does not remain.
					Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivLogo);
					viewHolder.ivLogo.setImageDrawable(null);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder = null;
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
	
	/**
	 * Holds a sub-order row's views for reuse.
	 */
	private static class ItemViewHolder {
		public ImageView ivLogo = null;
		public TextView tvTitle = null;
		public TextView tvNum = null;
		public TextView tvPrice = null;
	}
	
}
