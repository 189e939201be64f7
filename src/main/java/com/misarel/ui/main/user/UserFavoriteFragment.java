/*
 * Lists the user's favorited sellers in a paged, swipeable grid inside a pull-to-refresh scroll
 * view. Pages are fetched with ListMyFavoriteRequest; onParseSuccess appends each non-empty page
 * to mInfoList, copies it into the adapter and advances pageNo, while onLoadFinishObserver ends
 * the refresh animation and clears isRefreshing. Pulling down reloads from the first page, pulling
 * up asks for the next one, and isRefreshing stops a second pull from sending another request
 * while one is running. Swiping an item reveals a delete control that sends DeleteFavoriteRequest,
 * and a successful delete reloads the list from page one. Tapping an item stores its seller in
 * AppGlobalData and asks the listener to open that seller.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.SellerFavorite;
import com.misarel.item.SellerInfo;
import com.misarel.request.DeleteFavoriteRequest;
import com.misarel.request.ListMyFavoriteRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;
import com.misarel.ui.widget.ExtendedStarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserFavoriteFragment extends UniteFragment implements 
	View.OnClickListener, AdapterView.OnItemClickListener, 
	PullToRefreshBase.OnRefreshListener2<ScrollView>{
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	private PullToRefreshScrollView mScrollView = null;
	private ExtendedGridView mGridView = null;
	private FavoriteInfoAdapter mGridAdapter = null;
	/**
	 * The fragment's own list; the adapter keeps a separate copy, so every change here must be
	 * followed by updateInfoList to reach the grid.
	 */
	private List<SellerFavorite> mInfoList = null;
	/**
	 * Number of non-empty pages loaded so far; requests ask for page pageNo + 1, so after two
	 * pages the next request is page 3.
	 */
	private int pageNo = 0;
	private int pageSize = 20;
	/**
	 * True from the moment a list request is sent until onLoadFinishObserver reports that request
	 * finished.
	 */
	private boolean isRefreshing = false;
	private ILoadingLayout loadingLayout;	
	
	public UserFavoriteFragment(Context context, OnUniteClickListener listener, LocalService service){
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		mInfoList = new ArrayList<SellerFavorite>();
	}
	
	@Override
	public void initFragment() {
		if(mInitView){
			// Clears first so that opening the fragment again starts from page 1 instead of
			// appending to old rows.
			onClearInfoList();
			onListFavoriteEvent();
		}
	}

	@Override
	public void uninitFragment() {
		
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView){
			return;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_favorite, container, false);
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}	
	
	private void onClearInfoList(){
		pageNo = 0;
		mInfoList.clear();
		// Needs mGridAdapter, which exists only after initView; this is why initFragment checks
		// mInitView first.
		mGridAdapter.updateInfoList(mInfoList);
	}
	
	private void initView(View layout){
		((TextView)layout.findViewById(R.id.tvTitle)).setText("我的收藏夹");		
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		mGridView = (ExtendedGridView)layout.findViewById(R.id.gridview);
	    // The adapter copies mInfoList at construction, so later additions to the fragment's list
	    // are not seen until updateInfoList.
	    mGridAdapter = new FavoriteInfoAdapter(mContext, mGridView, mInfoList);
	    // Single mode lets only one item be swiped open at a time.
	    mGridAdapter.setMode(Attributes.Mode.Single);
	    mGridView.setAdapter(mGridAdapter);
	    mGridView.setOnItemClickListener(this);
		initScrollView(layout);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			onBackEvent();
			break;
		}
	}
	
	private void onBackEvent(){
		if(null != mListener){
			 mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap while any item is swiped open only closes it, so dismissing a delete control does
		// not also open the seller.
		if(mGridAdapter.getOpenItems().size() > 0){
			mGridAdapter.closeAllItems();
		}else{
			if(position < mInfoList.size()){
				SellerFavorite item = mInfoList.get(position);
				// The seller is handed over through the shared AppGlobalData, not the event
				// arguments, which are null.
				mAppData.mSelectSellerInfo = item.memberInfo;
				if(null != mListener){
					mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SELLER_ENTITY_GROUP, null, null);
				}
			}
		}
	}
	
	private void initScrollView(View layout){
		mScrollView = (PullToRefreshScrollView)layout.findViewById(R.id.layout_scrollview);
		loadingLayout = mScrollView.getLoadingLayoutProxy();
		// Empty last-updated label and no loading drawable; the pull, refreshing and release
		// labels come from string resources.
		loadingLayout.setLastUpdatedLabel("");
		loadingLayout.setLoadingDrawable(null);
		loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
		loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
		loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));		
		mScrollView.getRefreshableView().smoothScrollTo(0, 0); 
		mScrollView.setOnRefreshListener(this);
	}
	
	/**
	 * 下拉
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// If a request is already running, the pull only ends its own animation and sends nothing.
		if(!isRefreshing){
			isRefreshing = true;
			pageNo = 0;
			// Resets the page and empties the grid, so the request below asks for page 1.
			onClearInfoList();
			onListFavoriteEvent();
		}else{
			mScrollView.onRefreshComplete();
		}		
	}
	
	/**
	 * 上拉
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if(!isRefreshing){
			isRefreshing = true;
			// No clearing here: the request continues from pageNo, and the new page is appended.
			onListFavoriteEvent();
		}else{
			mScrollView.onRefreshComplete();
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if(id == ListMyFavoriteRequest.HASH_CODE){
			// The result is cast unchecked; its elements are assumed to be SellerFavorite.
			if(t instanceof List<?>){
				List<SellerFavorite> infoList = (List<SellerFavorite>) t;
				// An empty page adds nothing and leaves pageNo as it was, so the next pull up asks
				// for the same page again.
				if(null != infoList && infoList.size() > 0){
					for(SellerFavorite info : infoList){
						mInfoList.add(info);
					}
					mGridAdapter.updateInfoList(mInfoList);
					pageNo ++;
				}
			}		
		}else if(id == DeleteFavoriteRequest.HASH_CODE){
			// After a delete, the whole list is reloaded from page 1 rather than the item being
			// removed locally.
			onClearInfoList();
			onListFavoriteEvent();
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		if(id == ListMyFavoriteRequest.HASH_CODE){
		}else if(id == DeleteFavoriteRequest.HASH_CODE){
		}
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		if(id == ListMyFavoriteRequest.HASH_CODE){
			// isRefreshing is cleared only here, so pulls stay blocked until the list request
			// reports it has finished.
			mScrollView.onRefreshComplete();
			isRefreshing = false;
		}else if(id == DeleteFavoriteRequest.HASH_CODE){
		}
	}
	
	@Override
	public void onPreLoadObserver(int id) {
	}
	
	private void onListFavoriteEvent(){
		// Set here as well as in the pull handlers, so the initial load and the reload after a
		// delete also block further pulls.
		isRefreshing = true;
		//列出我的收藏夹
		ListMyFavoriteRequest.Builder  builder = new ListMyFavoriteRequest.Builder();
		builder.setObserverListener(this, this, this)
			.setSessionId(mAppData.mSessionId)
			.setPageSize(pageNo + 1, pageSize)
			.build();
	}
	
	private void onDeleteFavoriteEvent(SellerFavorite info){
		if(null != info){
			// The seller's member id identifies the favorite to delete; it is sent together with
			// the session id.
			int memberId = info.memberInfo.id;
			DeleteFavoriteRequest.Builder  builder = new DeleteFavoriteRequest.Builder();
			builder.setObserverListener(this, this, this)
				.setSessionId(mAppData.mSessionId)
				.setMemberId(memberId)
				.build();
		}	
	}
	
	/**
	 * Keeps its own copy of the list; the fragment's list and this one are separate objects.
	 */
	public class FavoriteInfoAdapter extends BaseSwipeAdapter{
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private List<SellerFavorite> mInfoList = null;
		
		public FavoriteInfoAdapter(Context context, GridView gridView, List<SellerFavorite> infoList){
			mContext = context;
			mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}
		
		public void updateInfoList(List<SellerFavorite> infoList){
			// mInfoList is still null on the first call, which comes from the constructor, so it
			// is created here.
			if(null == mInfoList){
				mInfoList = new ArrayList<SellerFavorite>();
			}
			// A null argument leaves both the list and the grid unchanged; otherwise the copy is
			// replaced and the grid redrawn.
			if(null != infoList){
				mInfoList.clear();
				for(SellerFavorite info : infoList){
					mInfoList.add(info);
				}
				super.notifyDataSetChanged();			
			}
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
		    return R.id.swipe;
		}

		@Override
		public View generateView(final int position, ViewGroup parent) {
		    // Only inflates the row; all binding happens in fillValues.
		    View v = mInflater.inflate(R.layout.item_user_favorite, parent, false);
		    return v;
		}

		@Override
		public void fillValues(final int position, View convertView) {
			if(null != convertView){
				// A fresh holder is built on every fill and the children are looked up again each
				// time.
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.layout_delete = convertView.findViewById(R.id.layout_delete);
				viewHolder.ivSellerLogo = (ImageView)convertView.findViewById(R.id.ivSellerLogo);
				viewHolder.extendStarView = (ExtendedStarView)convertView.findViewById(R.id.extendStarView);
				viewHolder.tvSellerTitle = (TextView)convertView.findViewById(R.id.tvSellerTitle);
				viewHolder.tvSellNum = (TextView)convertView.findViewById(R.id.tvSellNum);
				viewHolder.tvSellerType = (TextView)convertView.findViewById(R.id.tvSellerType);
				if(position < mInfoList.size()){
			        updateItem(viewHolder, mInfoList.get(position));
				}
				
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
		
		private void updateItem(ViewHolder viewHolder, SellerFavorite item){
			if(null != viewHolder && null != item){
				SellerInfo info = item.memberInfo;
				viewHolder.tvSellerTitle.setText(info.name);
				viewHolder.tvSellerType.setText(info.businessScope);
				Picasso.with(mContext.getApplicationContext())
				.load(info.logoUrl)
				.resize(200, 200)
				.centerCrop()
				.into(viewHolder.ivSellerLogo);
				// A zero or negative count or score clears the sell count or turns the stars off.
				if(info.orderNum > 0){
					viewHolder.tvSellNum.setText("已交易" + info.orderNum + "单");				
				}else{
					viewHolder.tvSellNum.setText("");
				}
				if(info.score > 0){
					// The level is the score minus one: score 3 gives level 2, and score 1 gives
					// level 0.
					viewHolder.extendStarView.setStarLevel(info.score - 1);
				}else{
					viewHolder.extendStarView.setStarLevel(-1);
				}
				// The row's item travels as the view's tag, so the click handler deletes whatever
				// this row shows at the time of the click.
				viewHolder.layout_delete.setTag(item);
				viewHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				        // Closes the swiped row before the delete request is sent.
				        mGridAdapter.closeAllItems();
						Object object = v.getTag();
						if(null != object && object instanceof SellerFavorite){
							SellerFavorite info = (SellerFavorite)object;
							onDeleteFavoriteEvent(info);
						}
					}
				});
			}
		}
		
	}
	
	/**
	 * A plain field holder; it is not stored as a view tag.
	 */
	private static class ViewHolder{
		public View layout_delete = null;
		public ImageView ivSellerLogo = null;
		public ExtendedStarView extendStarView = null;
		public TextView tvSellerTitle = null;
		public TextView tvSellNum = null;
		public TextView tvSellerType = null;
	}
}
