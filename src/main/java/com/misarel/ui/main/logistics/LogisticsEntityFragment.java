/*
 * Shows one logistics carrier's details and a grid of its routes, taking the carrier from
 * mSelectLogisticsSellerInfo in the shared AppGlobalData singleton. onCreateView inflates the
 * layout, binds views in initView, then calls initFragment, which fills the header and starts a
 * ListProductRequest for that carrier. Replies arrive in onParseSuccess, which appends matching
 * items to mProductItemList and copies them into LogisticsInfoAdapter. onLoadFinishObserver then
 * closes the pull-to-refresh indicator and clears isRefreshing. Tapping a route image stores it in
 * mSelectSellerSupplyInfo and fires a navigation event, as the back and publish buttons do.
 */
package com.misarel.ui.main.logistics;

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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.request.ListProductRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LogisticsEntityFragment extends UniteFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	private PullToRefreshScrollView mScrollView = null;
	/**
	 * True from when updateProductList builds a request until onLoadFinishObserver sees that
	 * request's code. Pulls made in between start no new request.
	 */
	private boolean isRefreshing = false;
	private ExtendedGridView mProductGridView = null;
	private LogisticsInfoAdapter mProductItemAdapter = null;
	/**
	 * Created in the constructor so it exists before any view. The adapter copies it rather than
	 * sharing it, so changes reach the grid only through updateInfoList.
	 */
	private List<SellerSupplyInfo> mProductItemList = null;
	private TextView tvTitle = null;
	private ImageView tvSellerLogo = null;
	private TextView tvSellerAddr = null;
	private TextView tvSellerPhone = null;
	private TextView tvBusinessScope = null;
	private TextView tvBusinessHour = null;
	/**
	 * Sent as pageNo + 1, so 0 requests page 1.
	 */
	private int pageNo = 0;
	
	public LogisticsEntityFragment(Context context, OnUniteClickListener l, LocalService ls) {
		mContext = context;
		mListener = l;
		mLocalService = ls;
		mAppData = AppGlobalData.getInstance();
		mProductItemList = new ArrayList<SellerSupplyInfo>();
	}

	@Override
	public void initFragment() {
		// Does nothing until onCreateView has set mInitView, because updateSellerInfo writes to
		// views bound in initView.
		if(mInitView) {
			updateSellerInfo(mAppData.mSelectLogisticsSellerInfo);
			updateProductList(mAppData.mSelectLogisticsSellerInfo);
		}
	}
	
	@Override
	public void uninitFragment() {
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View container_view = inflater.inflate(R.layout.fragment_logistics_entity, container, false);
		mInitView = true;
		
		initView(container_view);
		initFragment();
		
		return container_view;
	}
	
	private void initView(View container_view) {
		TextView tvTitle = (TextView) container_view.findViewById(R.id.tvTitle);
		// The title starts as a single space and is replaced by the carrier name in
		// updateSellerInfo.
		tvTitle.setText(" ");
		
		container_view.findViewById(R.id.btnBack).setOnClickListener(this);
		container_view.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		container_view.findViewById(R.id.btnChoose).setVisibility(View.GONE);
		
		container_view.findViewById(R.id.btn_publish).setOnClickListener(this);
		
		// The local tvTitle above shadows this field. Only the field is used later.
		this.tvTitle = (TextView) container_view.findViewById(R.id.tvTitle);
		this.tvSellerLogo = (ImageView) container_view.findViewById(R.id.tvSellerLogo);
		this.tvSellerAddr = (TextView) container_view.findViewById(R.id.tvSellerAddr);
		this.tvSellerPhone = (TextView) container_view.findViewById(R.id.tvSellerPhone);
		this.tvBusinessScope = (TextView) container_view.findViewById(R.id.tvBusinessScope);
		this.tvBusinessHour = (TextView) container_view.findViewById(R.id.tvBusinessHour);
		
		mScrollView = (PullToRefreshScrollView) container_view.findViewById(R.id.layout_scrollview);
		mScrollView.getRefreshableView().smoothScrollTo(0, 0);
		// This fragment implements OnRefreshListener2, so pulls in both directions arrive in
		// onPullDownToRefresh and onPullUpToRefresh.
		mScrollView.setOnRefreshListener(this);
		
		mProductGridView = (ExtendedGridView) container_view.findViewById(R.id.gridview_logistics);
		// The adapter receives the still-empty list and copies it. Items reach the grid only
		// through updateInfoList.
		mProductItemAdapter = new LogisticsInfoAdapter(mContext, mProductItemList);
		mProductGridView.setAdapter(mProductItemAdapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onParseSuccess(Object objData, int nRequestCode, Object cbData) {
		if(nRequestCode == ListProductRequest.HASH_CODE) {
			// A reply that is not a list skips the loop but still refreshes the adapter from the
			// current list.
			if(objData instanceof List<?>) {
				List<SellerSupplyInfo> productList = (List<SellerSupplyInfo>) objData;
				if(productList != null && productList.size() > 0) {
					// Example: with carrier 7 selected, a reply holding items for businesses 7, 7
					// and 9 adds two items.
					for (SellerSupplyInfo productInfo : productList) {
						// Results are appended; updateProductList clears the list before each
						// request, so one response fills it. A late reply for a carrier left
						// before it came adds nothing.
						if(mAppData.mSelectLogisticsSellerInfo != null && productInfo.businessId == mAppData.mSelectLogisticsSellerInfo.id) {
							mProductItemList.add(productInfo);
						}
					}
				}
			}
			// Copies the collected items into the adapter and redraws. An empty reply leaves the
			// grid empty, because updateProductList cleared the list before the request.
			mProductItemAdapter.updateInfoList(mProductItemList);
		}
		
	}

	@Override
	public void onLoadFinishObserver(int nRequestCode, Object cbData) {
		if(nRequestCode == ListProductRequest.HASH_CODE) {
			// Closing the indicator and clearing the flag here lets the next pull start a new
			// request.
			mScrollView.onRefreshComplete();
			isRefreshing = false;
		}
	}

	@Override
	public void onFailSession(String errorMessage, int errCode, int nRequestCode, Object cbData) {
	}

	@Override
	public void onPreLoadObserver(int nRequestCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull either way reloads the carrier's routes, unless they are still loading: that load
		// closes the indicator.
		if(!isRefreshing) {
			updateProductList(mAppData.mSelectLogisticsSellerInfo);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if(!isRefreshing) {
			updateProductList(mAppData.mSelectLogisticsSellerInfo);
		}
	}
	
	private void updateSellerInfo(SellerInfo sellerInfo) {
		// A null carrier leaves the header unchanged. The logo is resized to 200 by 200 without
		// cropping.
		if(sellerInfo != null) {
			tvTitle.setText(sellerInfo.name);
			tvSellerAddr.setText(sellerInfo.address);
			tvSellerPhone.setText(sellerInfo.phone);
			tvBusinessScope.setText(sellerInfo.businessScope);
			tvBusinessHour.setText(sellerInfo.businessHour);			
			Picasso.with(mContext.getApplicationContext()).load(sellerInfo.logoUrl)
			.resize(200, 200).into(tvSellerLogo);
		}
	}
	
	private void updateProductList(SellerInfo sellerInfo) {
		// The list is cleared even when sellerInfo is null, so a missing carrier leaves it empty.
		// The grid still shows the old items until the next updateInfoList.
		mProductItemList.clear();
		if(sellerInfo != null) {
			int memberId = sellerInfo.id;
			int productCategory = 0;
			int pageSize = 20;
			
			// Set before the request is built, so a pull that arrives while it is outstanding is
			// ignored.
			isRefreshing = true;
			ListProductRequest.Builder builder = new ListProductRequest.Builder();
			// Asks for page pageNo + 1 of 20 items in category 0 for this carrier's id. The reply
			// comes back to this fragment's onParseSuccess and onLoadFinishObserver.
			builder.setObserverListener(this, this, this)
			.setMemberId(memberId)
			.setProductCategory(productCategory)
			.setPageSize(pageNo + 1, pageSize)
			.build();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackEvent();
			break;
			
		case R.id.btn_publish:
			onPublishEvent();
			break;

		default:
			break;
		}
	}
	
	private void onBackEvent() {
		if(mListener != null) {
			// Back and publish only fire events, and with no listener they do nothing.
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void onPublishEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_PUBLISH_GROUP, null, null);
		}
	}
	
	/**
	 * Stores the tapped item in shared data before firing the event, so the next screen can read
	 * it. A null item still fires the event and leaves the previous selection in place.
	 */
	private void onChoiceLogisticsEvent(SellerSupplyInfo sellerSupplyInfo) {
		if(sellerSupplyInfo != null) {
			mAppData.mSelectSellerSupplyInfo = sellerSupplyInfo;
		}
		
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_SERVICE_GROUP, null, null);
		}
	}
	
	/**
	 * Holds a cell's image, name and price views, kept in the cell's tag.
	 */
	private static class ViewHolder {
		public ImageView ivLogisticsLogo = null;
		public TextView tvLogisticsText = null;
		public TextView tvLogisticsPrice = null;
	}
	
	/**
	 * Keeps its own copy of the items, refilled by updateInfoList, and binds each one to an
	 * item_logistics_entity cell.
	 */
	private class LogisticsInfoAdapter extends BaseAdapter{
		private LayoutInflater mInflater = null;
		private List<SellerSupplyInfo> mInfoList = null;
		
		public LogisticsInfoAdapter(Context context, List<SellerSupplyInfo> newList) {
			mInflater = LayoutInflater.from(context);
			updateInfoList(newList);
		}
		
		public void updateInfoList(List<SellerSupplyInfo> newList) {
			// The backing list is created on the first call, made from the constructor. A null
			// newList changes nothing and skips the redraw.
			if(mInfoList == null) {
				mInfoList = new ArrayList<SellerSupplyInfo>();
			}
			if(newList != null) {
				// Clearing and copying gives the adapter its own list, so mProductItemList can be
				// cleared for a new request without the grid changing mid-load.
				mInfoList.clear();
				for (SellerSupplyInfo logisticsInfo : newList) {
					mInfoList.add(logisticsInfo);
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
		
		private void updateItem(ViewHolder vh, SellerSupplyInfo logisticsInfo) {
			if(vh != null && logisticsInfo != null) {
				// Example: a price of 12345 shows as ￥ 123.45 and 5 shows as ￥ 0.05, because %02d
				// keeps the leading zero.
				vh.tvLogisticsText.setText(logisticsInfo.name);
				// price is stored in cents
				vh.tvLogisticsPrice.setText(
					String.format("￥ %d.%02d", logisticsInfo.price/100, logisticsInfo.price%100));
				// Only the first image is shown. Without one, a recycled cell drops the picture it
				// showed before.
				if(logisticsInfo.mImageUrlInfos.size() > 0) {
					String logo = logisticsInfo.mImageUrlInfos.get(0);
					Picasso.with(mContext.getApplicationContext()).load(logo)
					.resize(200, 200).centerCrop().into(vh.ivLogisticsLogo);
				} else {
					Picasso.with(mContext.getApplicationContext()).cancelRequest(vh.ivLogisticsLogo);
					vh.ivLogisticsLogo.setImageDrawable(null);
				}
				
				// The tag is reset on every bind and read back at click time, so a recycled cell
				// opens the item it shows now.
				vh.ivLogisticsLogo.setTag(logisticsInfo);
				vh.ivLogisticsLogo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object infoObj = v.getTag();
						if(infoObj != null && infoObj instanceof SellerSupplyInfo) {
							SellerSupplyInfo logisticsInfo = (SellerSupplyInfo) infoObj;
							onChoiceLogisticsEvent(logisticsInfo);
						}
					}
				});
			}
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new cell gets a ViewHolder stored in its tag, and a reused cell reads it back
			// instead of calling findViewById.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_logistics_entity, parent, false);
				vh = new ViewHolder();
				vh.ivLogisticsLogo = (ImageView) convertView.findViewById(R.id.ivLogisticsLogo);
				vh.tvLogisticsText = (TextView) convertView.findViewById(R.id.tvLogisticsText);
				vh.tvLogisticsPrice = (TextView) convertView.findViewById(R.id.tvLogisticsPrice);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// A position past the end of the list returns the cell without binding it.
			if(position < mInfoList.size()) {
				updateItem(vh, mInfoList.get(position));
			}
			
			return convertView;
		}
		
	}
}
