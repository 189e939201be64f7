/*
 * Shows a pageable seller list under a banner carousel, a divider and a filter header, and pins a
 * copy of the filter below the title bar once that header scrolls up. onCreateView builds the
 * views and listeners, then initFragment fetches banners and the first page. Results arrive in
 * onParseSuccess, which appends sellers to mSellerInfoList and banner URLs to adList. Refresh,
 * sort and filter changes reset pageNo before refetching, while load-more keeps it. onScroll turns
 * the header offsets into dp to drive the pinning and the title-bar fade.
 */
package com.misarel.ui.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.adapter.SellerInfoAdapter;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.BannerAdInfo;
import com.misarel.item.SellerInfo;
import com.misarel.manager.SellerInfoManager;
import com.misarel.request.GetBannerAdvRequest;
import com.misarel.request.ListMemberRequest;
import com.misarel.ui.start.MainActivity;
import com.sunfusheng.StickyHeaderListView.model.FilterData;
import com.sunfusheng.StickyHeaderListView.model.FilterEntity;
import com.sunfusheng.StickyHeaderListView.util.ColorUtil;
import com.sunfusheng.StickyHeaderListView.util.DensityUtil;
import com.sunfusheng.StickyHeaderListView.util.ModelUtil;
import com.sunfusheng.StickyHeaderListView.view.FilterView;
import com.sunfusheng.StickyHeaderListView.view.HeaderAdViewView;
import com.sunfusheng.StickyHeaderListView.view.HeaderDividerViewView;
import com.sunfusheng.StickyHeaderListView.view.HeaderFilterViewView;
import com.sunfusheng.StickyHeaderListView.view.SmoothListView.SmoothListView;

import java.util.ArrayList;
import java.util.List;

public class SellerInfoFragment extends UniteFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, SmoothListView.ISmoothListViewListener{

	private Context mContext = null;
	private Activity mActivity = null;
	private OnUniteClickListener mListener = null;
	
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private int mScreenHeight = 0;
	
	/**
	 * Set once the layout is inflated; initFragment and uninitFragment do nothing before that,
	 * because the views they touch do not exist yet.
	 */
	private boolean mInitView = false;

	private SmoothListView smoothListView;
	private FilterView fvTopFilter;
	private FrameLayout flActionMore;
	private View rlBar;
	private TextView tvTitle;
	private View viewTitleBg;
	private View viewActionMoreBg;

	private SellerInfoAdapter mSellerItemAdapter = null;
	private List<SellerInfo> mSellerInfoList = null;
	private List<BannerAdInfo> mBannerAdInfoList = null;
	
	private FilterData filterData;

	private List<String> adList = new ArrayList<>();

	private HeaderAdViewView listViewAdHeaderView;
	private HeaderDividerViewView headerDividerViewView;
	private HeaderFilterViewView headerFilterViewView;
	/**
	 * Top edges of the ad row and the filter row in dp, measured by onScroll from the list top;
	 * they go negative once a row has scrolled above it.
	 */
	private int adViewTopSpace;
	private int filterViewTopSpace;

	private View itemHeaderAdView;
	private View itemHeaderFilterView;
	private boolean isScrollIdle = true;

	private boolean isStickyTop = false;
	private boolean isSmooth = false;
	/**
	 * Title bar height in dp, used as the pin line for the filter; adViewHeight is replaced by the
	 * measured ad row height on scroll.
	 */
	private int titleViewHeight = 50;
	/**
	 * Tab index last clicked in either filter view; it is reopened in fvTopFilter once that view
	 * is pinned.
	 */
	private int filterPosition = -1;
	private int adViewHeight = 180;
	private int filterViewPosition = 4;
	/**
	 * True while a member-list request is out; cleared only in onLoadFinishObserver, and checked
	 * by onRefresh and onLoadMore.
	 */
	private boolean isRefreshing = false;
	
	private final int memberCategory = 1;
	
	private int sortType = 1;
	private int memberType = 0; 
	/**
	 * Number of pages loaded so far; a request asks for page pageNo + 1, so the first request asks
	 * for page 1.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	
	public SellerInfoFragment(Context context, final OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		
		mAppData = AppGlobalData.getInstance();
		
		mSellerInfoList = new ArrayList<SellerInfo>();
		mBannerAdInfoList = new ArrayList<BannerAdInfo>();
		
		sortType = 1;
		memberType = 0; 
		pageNo = 0;
		pageSize = 20;
	}
	
	private void onStartTimer(){
		if(listViewAdHeaderView != null)
			listViewAdHeaderView.startADRotate();
	}
	
	private void onStopTimer(){
		if(listViewAdHeaderView != null)
			listViewAdHeaderView.stopADRotate();
	}
	
	/**
	 * Runs again whenever the fragment is shown: it refetches banners or sellers only if that list
	 * is still empty, then restarts the ad rotation.
	 */
	@Override
	public void initFragment() {
		super.initFragment();
		
		if(mInitView){
			if(mBannerAdInfoList.size() == 0)
				onListBannerAdvEvent();
			if(mSellerInfoList.size() == 0)
				onListSellerEvent();
			
			onStartTimer();
		}
	}

	/**
	 * Stops the ad rotation while the fragment is hidden; initFragment starts it again.
	 */
	@Override
	public void uninitFragment() {
		super.uninitFragment();
		
		if(mInitView){
			onStopTimer();
		}
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		super.doCallbackEvent(nEventID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seller_info, container, false);
		// Set before initView and initFragment so that the initFragment call below already fetches
		// data into the views just built.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	/**
	 * Pushes the emptied list to the adapter so that old rows disappear before the new request
	 * returns.
	 */
	private void onClearInfoList() {
		mSellerInfoList.clear();
		mSellerItemAdapter.updateInfoList(mSellerInfoList);
	}
	
	private void initData() {
		// The context passed to the constructor must be an Activity, or this cast throws
		// ClassCastException.
		mActivity = (Activity) mContext;
		mScreenHeight = DensityUtil.getWindowHeight(mActivity);
		
		filterData = new FilterData();
		filterData.setSorts(ModelUtil.getSortData());
		filterData.setFilters(ModelUtil.getFilterData());
		
		// Seeded with a single entry so the ad header has an item before any banner arrives;
		// onListBannerAdvEvent clears it before requesting.
		adList = new ArrayList<>();
		adList.add("");
	}
	
	private void initView(View layout) {
		Button button = (Button) layout.findViewById(R.id.bt_cart);
		button.setOnClickListener(this);
		
		smoothListView = (SmoothListView) layout.findViewById(R.id.listView);
		fvTopFilter = (FilterView) layout.findViewById(R.id.fv_top_filter);
		rlBar = (RelativeLayout) layout.findViewById(R.id.rl_bar);
		tvTitle = (TextView) layout.findViewById(R.id.tv_title);
		viewTitleBg = layout.findViewById(R.id.view_title_bg);
		viewActionMoreBg = layout.findViewById(R.id.view_action_more_bg);
		flActionMore = (FrameLayout) layout.findViewById(R.id.fl_action_more);
		
		tvTitle.setText("商家");
		
		initData();
		initSmoothListView(layout);
		initListener();
	}
	
	private void initSmoothListView(View layout) {
		
		// The pinned filter stays hidden until onScroll finds the filter header at or above the
		// title bar.
		fvTopFilter.setVisibility(View.GONE);
		fvTopFilter.setFilterData(mActivity, filterData);

		listViewAdHeaderView = new HeaderAdViewView(mActivity);
		listViewAdHeaderView.fillView(adList, smoothListView);

		headerDividerViewView = new HeaderDividerViewView(mActivity);
		headerDividerViewView.fillView("", smoothListView);

		headerFilterViewView = new HeaderFilterViewView(mActivity);
		headerFilterViewView.fillView(new Object(), smoothListView);
		// Header rows of a view built before are dropped; onScroll finds this view's rows again.
		itemHeaderAdView = null;
		itemHeaderFilterView = null;
		
		mSellerItemAdapter = new SellerInfoAdapter(mContext, mSellerInfoList);
		smoothListView.setAdapter(mSellerItemAdapter);
		smoothListView.setOnItemClickListener(this);
		
		// Index of the last list header; the filter header is filled last, so the scroll calls
		// below use this index to reach it.
		filterViewPosition = smoothListView.getHeaderViewsCount() - 1;
	}
	
	private void initListener() {
		flActionMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSearchEvent();
			}
		});

		listViewAdHeaderView.setOnAdClickListener(new HeaderAdViewView.OnAdClickListener() {

			@Override
			public void onAdClick(int position) {
				// Banner indices follow the order in which onParseSuccess appended
				// mBannerAdInfoList, and an index past its end is ignored.
				if (position < mBannerAdInfoList.size() && mListener != null) {
					mAppData.mSelectAdWebUrl = mBannerAdInfoList.get(position).webUrl;
					mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_WEB_VIEW, null, null);
				}
			}
		});

		headerFilterViewView.setOnFilterClickListener(new HeaderFilterViewView.OnFilterClickListener() {

			@Override
			public void onFilterClick(int position) {
				filterPosition = position;
				isSmooth = true;
				// Scrolls the filter header up to sit just under the title bar; onScroll then sees
				// isSmooth and opens filterPosition in the pinned filter.
				smoothListView.smoothScrollToPositionFromTop(filterViewPosition, DensityUtil.dip2px(mContext, titleViewHeight));
			}
		});

		fvTopFilter.setOnFilterClickListener(new FilterView.OnFilterClickListener() {

			@Override
			public void onFilterClick(int position) {
				if (isStickyTop) {
					filterPosition = position;
					fvTopFilter.showFilterLayout(position);

					// With the 50 dp title, a filter top between 47 and 53 dp counts as already in
					// place, so no scroll starts.
					if (titleViewHeight-3 > filterViewTopSpace || filterViewTopSpace > titleViewHeight +3) {
						smoothListView.smoothScrollToPositionFromTop(
								filterViewPosition,
								DensityUtil.dip2px(mContext, titleViewHeight));
					}
				}
			}
		});

		fvTopFilter.setOnItemSortClickListener(new FilterView.OnItemSortClickListener() {

			@Override
			public void onItemSortClick(FilterEntity filterEntity) {
				// A value of "0" selects sortType 1, and any other value selects 2; each change
				// restarts from page 1.
				if(filterEntity.getValue().equals("0")){
					sortType = 1;
				}else{
					sortType = 2;
				}
				
				pageNo = 0;
				onClearInfoList();
				onListSellerEvent();
			}
		});
		
		fvTopFilter.setOnItemFilterClickListener(new FilterView.OnItemFilterClickListener() {
			
			@Override
			public void onItemFilterClick(FilterEntity filterEntity) {
				// The filter value must be an integer string, or Integer.valueOf throws
				// NumberFormatException.
				memberType = Integer.valueOf(filterEntity.getValue());
				
				pageNo = 0;
				onClearInfoList();
				onListSellerEvent();
			}
		});

		smoothListView.setRefreshEnable(true);
		smoothListView.setLoadMoreEnable(true);
		smoothListView.setSmoothListViewListener(this);
		smoothListView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {

			@Override
			public void onSmoothScrolling(View view) {

			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				isScrollIdle = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// When the list is at rest and the ad row is already above the top, offsets cannot
				// change, so the work is skipped.
				if (isScrollIdle && adViewTopSpace < 0) {
					return;
				}

				if (itemHeaderAdView == null) {
					// getChildAt counts from the first visible row, so the ad row at list position
					// 1 has child index 1 - firstVisibleItem. An index outside the visible rows
					// returns null, and the lookup is retried on a later scroll.
					itemHeaderAdView = smoothListView.getChildAt(1 - firstVisibleItem);
				}
				if (itemHeaderAdView != null) {
					adViewTopSpace = DensityUtil.px2dip(mContext, itemHeaderAdView.getTop());
					adViewHeight = DensityUtil.px2dip(mContext, itemHeaderAdView.getHeight());
				}

				if (itemHeaderFilterView == null) {
					itemHeaderFilterView = smoothListView.getChildAt(filterViewPosition - firstVisibleItem);
				}
				if (itemHeaderFilterView != null) {
					filterViewTopSpace = DensityUtil.px2dip(mContext, itemHeaderFilterView.getTop());
				}

				// For example, a filter top of 40 dp is at or above the 50 dp title line, so the
				// copy is pinned; at 60 dp it is hidden.
				if (filterViewTopSpace > titleViewHeight) {
					isStickyTop = false;
					fvTopFilter.setVisibility(View.GONE);
				} else {
					isStickyTop = true;
					fvTopFilter.setVisibility(View.VISIBLE);
				}
				// Once the first visible row is past the filter header, that row may no longer be
				// measured, so the filter is pinned regardless of the stale offset.
				if(firstVisibleItem > filterViewPosition){
					isStickyTop = true;
					fvTopFilter.setVisibility(View.VISIBLE);
				}
				
				// Finishes a header-filter click: the tab opens only after the scroll has brought
				// the filter to the pinned position.
				if (isSmooth && isStickyTop) {
					isSmooth = false;
					fvTopFilter.showFilterLayout(filterPosition);
				}
				fvTopFilter.setStickyTop(isStickyTop);

				handleTitleBarColorEvaluate();

			}
		});
	}
	
	private void handleTitleBarColorEvaluate() {
		// Below the list top, the bar fades in as the ad row nears it: at 30 dp, 1 - 30/60 gives
		// alpha 0.5, and at 60 dp or more the alpha is clamped to 0.
		if (adViewTopSpace > 0) {
			float fraction = 1.0f - adViewTopSpace * 1.0f / 60;
			if (fraction < 0) {
				fraction = 0.0f;
			}
			rlBar.setAlpha(fraction);
		} else {
			// Once scrolled, the fade runs over adViewHeight - titleViewHeight, for example 180 -
			// 50 = 130 dp. A top of -65 dp gives a fraction of 0.5: the background is halfway from
			// transparent to color_header, and the title backgrounds are at 0.5 alpha.
			float x = (float) Math.abs(adViewTopSpace) * 1.0f;
			float y = (float) (adViewHeight - titleViewHeight);

			float fraction = x / y;
			if (fraction < 0) {
				fraction = 0.0f;
			}
			if (fraction > 1.0f) {
				fraction = 1.0f;
			}
			rlBar.setAlpha(1.0f);
			// A full fade or an already pinned filter makes the bar solid and forces isStickyTop,
			// which onScroll recomputes on the next call.
			if (fraction >= 1.0f || isStickyTop) {
				isStickyTop = true;
				viewTitleBg.setAlpha(0.0f);
				viewActionMoreBg.setAlpha(0.0f);
				rlBar.setBackgroundColor(mContext.getResources().getColor(R.color.color_header));
			} else {
				viewTitleBg.setAlpha(1 - fraction);
				viewActionMoreBg.setAlpha(1 - fraction);
				rlBar.setBackgroundColor(ColorUtil.getNewColorByStartEndColor(mContext, fraction, R.color.transparent, R.color.color_header));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.bt_cart:	//查看购物车
			
			onShowCartEvent();
			
			break;
		case R.id.btnSearch:	//搜索
			
			onSearchEvent();
			
			break;
		}
	}
	
	private void onShowCartEvent(){
		if(mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SHOP_CART_GROUP, null, null);
		}
	}
	
	private void onListBannerAdvEvent() {
		
		adList.clear();
		
		int bannerPosition = 1;
		GetBannerAdvRequest.Builder builder = new GetBannerAdvRequest.Builder();
		builder.setObserverListener(this, this, this)
				.setBannerPosition(bannerPosition).build();
	}
	
	private void onListSellerEvent() {
		// A pull while any member-list request is out is dropped, so no page is added twice.
		isRefreshing = true;
		ListMemberRequest.Builder builder = new ListMemberRequest.Builder();
		builder.setObserverListener(this, this, this)
				.setSortType(sortType)
				.setMemberType(memberType)
				.setMemberCategory(memberCategory)
				.setPageSize(pageNo + 1, pageSize)
				.build();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position counts header rows, so the data index is read from the row's
		// tag_second tag. Rows without that tag are ignored, and so is an index past the list.
		Integer tag = (Integer)view.getTag(R.id.tag_second);
		if(tag != null){
			int pos = tag;
			if(pos < mSellerInfoList.size()){
				mAppData.mSelectSellerInfo = mSellerInfoList.get(pos);
				if(mListener != null){
					mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SELLER_ENTITY_GROUP, null, null);
				}
			}
		}
	}
	
	private void onSearchEvent(){
		if(mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SELLER_SEARCH_GROUP, null, null);
		}
	}
	
	private void displayToast(String errorInfo){
		if(!TextUtils.isEmpty(errorInfo)){
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// The id tells which request answered, since this fragment observes both the member list
		// and the banner request.
		if(id == ListMemberRequest.HASH_CODE){
			if(t instanceof List<?>){
				List<SellerInfo> infoList = (List<SellerInfo>) t;
				// An empty or null page adds nothing and leaves pageNo unchanged, so the next
				// load-more asks for the same page again.
				if(infoList != null && infoList.size() > 0){
					
					for(SellerInfo info : infoList){
						
						// Entries whose id matches mAppData.mSellerInfo are left out of the list
						// (with no own record, none is), but every entry is still registered with
						// SellerInfoManager.
						if(mAppData.mSellerInfo == null || info.id != mAppData.mSellerInfo.id){
							mSellerInfoList.add(info);
						}
						
						SellerInfoManager.getInstance().addSellerInfo(info.id, info);
					}
					
					// Counts a page as loaded only after it returned entries.
					pageNo++;
				}
				
				mSellerItemAdapter.updateInfoList(mSellerInfoList);
			}
		}else if(id == GetBannerAdvRequest.HASH_CODE){
			if(t instanceof List<?>){
				List<BannerAdInfo> infoList = (List<BannerAdInfo>) t;
				if(infoList != null && infoList.size() > 0){
					
					for(BannerAdInfo info : infoList){
						adList.add(info.bannerUrl);
						mBannerAdInfoList.add(info);
					}
					
					// Re-renders the carousel from the full adList, which holds every URL appended
					// since the last clear.
					listViewAdHeaderView.dealWithTheView(adList);
				}
			}
		}
		
	}
	
	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		displayToast(errorInfo);
	}
	
	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// Re-enables the list that onPreLoadObserver disabled, for any request.
		onSetEnabledEvent(true);
		
		// Only a member-list request ends the pull animations and frees isRefreshing; a finished
		// banner request leaves them as they are.
		if(id == ListMemberRequest.HASH_CODE){
			smoothListView.stopRefresh();
			smoothListView.stopLoadMore();
			
			isRefreshing = false;
		}
	}
	
	@Override
	public void onPreLoadObserver(int id) {
		onSetEnabledEvent(false);
	}
	
	private void onSetEnabledEvent(boolean enabled){
		smoothListView.setEnabled(enabled);
	}

	@Override
	public void onRefresh() {
		// A refresh with no request out clears the list and reloads page 1. While a request is
		// out, the pull is ended at once and only the refresh-time label is set.
		if(!isRefreshing){
			isRefreshing = true;
			
			pageNo = 0;
			onClearInfoList();
			onListSellerEvent();
		}else{	//正在刷新
			smoothListView.stopRefresh();
			smoothListView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more asks for page pageNo + 1 without clearing; while a request is out, it just
		// ends the load-more animation.
		if(!isRefreshing){
			isRefreshing = true;
			onListSellerEvent();
		}else{	//正在加载
			smoothListView.stopLoadMore();
		}
	}
	
}
