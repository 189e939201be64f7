/*
 * Lists the current seller's own supply items in a pull-to-refresh grid, loaded one page at a time
 * through ListProductRequest using the seller id kept in AppGlobalData. onCreateView builds the
 * views and then calls initFragment, which starts from page 1 when the list is empty or the shared
 * mUpdateUserSupplyInfo flag asks for a reload. Pulling down clears the list and reloads it, and
 * pulling up fetches the next page. isRefreshing allows only one request at a time and is cleared
 * in onLoadFinishObserver. Tapping an item or the add button stores the selection and its size and
 * colour lists in AppGlobalData before asking the listener to navigate.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.request.ListProductRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserSupplyFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener, 
	PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Set in onCreateView before initFragment runs; until then the adapter is null, so
	 * initFragment skips all work.
	 */
	private boolean mInitView = false;
	
	private PullToRefreshScrollView mScrollView = null;
	private ExtendedGridView mProductGridView = null;
	private LocalProductItemAdapter mProductItemAdapter = null;
	private List<SellerSupplyInfo> mProductItemList = null;	
	
	private ILoadingLayout loadingLayout;
	
	/**
	 * Number of non-empty pages already appended; requests ask for pageNo + 1, so the first
	 * request asks for page 1.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	/**
	 * True while a list request is outstanding, and reset to false only in onLoadFinishObserver.
	 */
	private boolean isRefreshing = false;
	
	public UserSupplyFragment(
			Context context, 
			OnUniteClickListener listener,
			LocalService service
		) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		
		// Created once per fragment, so items already loaded survive a second onCreateView, and
		// initFragment then sends no request.
		mProductItemList = new ArrayList<SellerSupplyInfo>();
	}	
	
	@Override
	public void initFragment() {
		if (mInitView) {
			// Clearing the shared flag here makes the reload happen only once per request from
			// another screen.
			if (mAppData.mUpdateUserSupplyInfo) {
				mAppData.mUpdateUserSupplyInfo = false;
				mProductItemList.clear();
			}
			if (mProductItemList.size() == 0) {
				pageNo = 0;
				// Set as the pulls set it, so a pull before this page arrives loads nothing twice.
				isRefreshing = true;
				onListMyProductEvent();
			}
			// Pushes the current list, possibly still empty, into the adapter; fetched items
			// arrive later through onParseSuccess.
			mProductItemAdapter.updateInfoList(mProductItemList);
		}		
	}

	@Override
	public void uninitFragment() {
		
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if (!mInitView) {
			
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_supply, container, false);
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	private void initView(View layout) {
		((TextView)layout.findViewById(R.id.tvTitle)).setText("我的供应");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);	
		layout.findViewById(R.id.btnAdd).setOnClickListener(this);
		
		initScrollView(layout);
		
		mProductGridView = (ExtendedGridView)layout.findViewById(R.id.gridview_product);
		// The adapter keeps its own list, so every change to mProductItemList must be followed by
		// updateInfoList.
		mProductItemAdapter = new LocalProductItemAdapter(mContext, mProductItemList);
		mProductGridView.setAdapter(mProductItemAdapter);
		mProductGridView.setOnItemClickListener(this);		
	}
	
	private void initScrollView(View layout) {
		mScrollView = (PullToRefreshScrollView)layout.findViewById(R.id.layout_scrollview);
		loadingLayout = mScrollView.getLoadingLayoutProxy();
		// An empty label hides the last-updated text in the pull indicator.
		loadingLayout.setLastUpdatedLabel("");
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
		
		mScrollView.getRefreshableView().smoothScrollTo(0, 0);	
		mScrollView.setOnRefreshListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			onAddGoodEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a position beyond the fragment's list, which can lag behind what the grid
		// shows.
		if (position < mProductItemList.size()) {
			SellerSupplyInfo info = mProductItemList.get(position);
			onSelectProductEvent(info);
		}
	}
	
	private void onBackEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void onAddGoodEvent() {
		// Clears any earlier selection, sizes and colours so the next screen starts without a chosen
		// product.
		mAppData.mSelectUserSupplyInfo = null;
		mAppData.mSizeTypeList = new ArrayList<String>();
		mAppData.mColorTypeList = new ArrayList<String>();
		if (mListener != null) {
			// Sellers whose category is 2 go straight to the logistics form; all others first pick
			// a product category in add-good mode.
			if (mAppData.mSellerInfo.category == 2) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_LOGISTICS, null, null);
			} else {
				mAppData.productCategoryType = AppGlobalData.GOOD_CATEGORY_TYPE_ADD_GOOD;
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_GOOD_CATEGORY_GROUP, null, null);
			}
		}
	}
	
	/**
	 * A null info skips storing the selection. A category other than 1, 2 or 3 stores the
	 * selection but opens no screen.
	 */
	private void onSelectProductEvent(SellerSupplyInfo info) {
		if (info != null) {
			mAppData.mSelectUserSupplyInfo = info;
			// The set-colour screen edits copies of the product's sizes and colours.
			mAppData.mSizeTypeList = new ArrayList<String>(info.mSizeInfos);
			mAppData.mColorTypeList = new ArrayList<String>(info.mColorInfos);
		}
		if (mListener != null) {
			// the product category decides which edit screen is opened
			if (info.category == 1) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GOOD, null, null);
			} else if (info.category == 2) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_MATERIAL, null, null);
			} else if (info.category == 3) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_LOGISTICS, null, null);
			}
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// While a request is running, the pull is ended at once so the indicator does not stay
		// open, and no second request is sent.
		if (!isRefreshing) {
			isRefreshing = true;
			// Resets pageNo to 0, so the reload asks for page 1.
			onClearInfoList();
			onListMyProductEvent();
		} else {
			mScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			// Asks for the page after those already loaded: with pageNo at 2, this requests page
			// 3.
			onListMyProductEvent();
		} else {
			mScrollView.onRefreshComplete();
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if (id == ListProductRequest.HASH_CODE) {
			if (t instanceof List) {
				List<SellerSupplyInfo> infoList = (List<SellerSupplyInfo>)t;
				// An empty or missing page leaves pageNo unchanged, so a later pull-up asks for
				// the same page again.
				if (infoList != null && infoList.size() > 0) {
					for (SellerSupplyInfo info : infoList) {
						mProductItemList.add(info);
					}
					mProductItemAdapter.updateInfoList(mProductItemList);
					// After the first 20-item page arrives, pageNo goes from 0 to 1, and the next
					// pull-up asks for page 2.
					pageNo ++;
				}
			}
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		if (id == ListProductRequest.HASH_CODE) {
			
		}
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		if (id == ListProductRequest.HASH_CODE) {
			// isRefreshing is set back to false only here, so pulls are refused until this
			// callback comes for the list request.
			mScrollView.onRefreshComplete();
			isRefreshing = false;
		}		
	}

	@Override
	public void onPreLoadObserver(int id) {
		
	}	
	
	private void onClearInfoList() {
		pageNo = 0;
		mProductItemList.clear();
		mProductItemAdapter.updateInfoList(mProductItemList);
	}
	
	private void onListMyProductEvent() {
		ListProductRequest.Builder builder = new ListProductRequest.Builder();
		// This fragment is passed as every observer, so the results come back through
		// onParseSuccess and onLoadFinishObserver. Category 0 is sent with page pageNo + 1 and
		// pageSize items per page.
		builder.setObserverListener(this, this, this)
			.setMemberId(mAppData.mSellerInfo.id)
			.setProductCategory(0)
			.setPageSize(pageNo + 1, pageSize)
			.build();		
	}

	/**
	 * Caches the child views of one grid cell and is stored as the cell's tag, so recycled cells
	 * skip findViewById.
	 */
	private static class ViewHolder {
		public ImageView ivProductLogo = null;
		public TextView tvProductText = null;
		public TextView tvProductPrice = null;
		public ImageView ivAddToCart = null;
	}
	
	private class LocalProductItemAdapter extends BaseAdapter {
			
		private LayoutInflater mInflater = null;
		private List<SellerSupplyInfo> mInfoList = null;
		
		public LocalProductItemAdapter(Context context, List<SellerSupplyInfo> infoList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}

		/**
		 * A null list changes nothing and sends no notification. Otherwise the contents are
		 * replaced with the given items and the grid is told to redraw.
		 */
		public void updateInfoList(List<SellerSupplyInfo> infoList) {
			if (mInfoList == null) {
				mInfoList = new ArrayList<SellerSupplyInfo>();
			}
			if (infoList != null) {
				mInfoList.clear();
				for (SellerSupplyInfo info : infoList) {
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

		private void updateItem(ViewHolder viewHolder, SellerSupplyInfo info) {
			if (viewHolder != null && info != null) {
				viewHolder.tvProductText.setText(info.name);
				// price is kept in cents
				viewHolder.tvProductPrice.setText(String.format("￥ %d.%02d", info.price / 100, info.price % 100));
				viewHolder.ivProductLogo.setTag(info);
				viewHolder.ivAddToCart.setVisibility(View.GONE);
				// Only the first image URL is used, loaded at 200×200 with a centre crop.
				if (info.mImageUrlInfos.size() > 0) {
					String path = info.mImageUrlInfos.get(0);
					Picasso.with(mContext.getApplicationContext()).load(path).resize(200, 200).centerCrop().into(viewHolder.ivProductLogo);
				} else {
					// With no image, the pending load is cancelled and the drawable cleared, so a
					// recycled cell does not keep the previous item's picture.
					Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivProductLogo);
					viewHolder.ivProductLogo.setImageDrawable(null);
				}
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// A null convertView means a fresh cell, which is inflated and given a ViewHolder.
			// Otherwise the holder stored on the recycled cell is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_seller_entity, parent, false);
				
				viewHolder = new ViewHolder();
				viewHolder.ivProductLogo = (ImageView)convertView.findViewById(R.id.ivProductLogo);
				viewHolder.tvProductText = (TextView)convertView.findViewById(R.id.tvProductText);
				viewHolder.ivAddToCart = (ImageView)convertView.findViewById(R.id.ivAddToCart);
				viewHolder.tvProductPrice = (TextView)convertView.findViewById(R.id.tvProductPrice);	
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			if (position < mInfoList.size()) {
				updateItem(viewHolder, mInfoList.get(position));
			}
			return convertView;
		}
	}	
}
