/*
 * Lists the product categories of the seller held in the shared app data in a grid, and records
 * the user's pick back into that shared data. onCreateView binds the grid to an adapter over an
 * empty list, then calls initFragment. initFragment clears the list and builds a
 * ListProductCategoryRequest with the seller's id and this fragment as observer. On success,
 * onParseSuccess copies the returned categories into the list and then into the adapter. Picking a
 * grid item stores that category, and the all row clears it; both of these, like back, send
 * EVENT_BACK to the listener.
 */
package com.misarel.ui.main.seller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.ProductCategoryInfo;
import com.misarel.item.SellerInfo;
import com.misarel.request.ListProductCategoryRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类选择界面
 */
public class GoodTypeChoiceFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/* 成员变量定义 */
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/* UI变量定义 */
	private boolean mInitView = false;
	private GridView mGoodTypeView = null;
	private GoodTypeAdapter mGoodTypeAdapter = null;
	/**
	 * The fragment's own list. onItemClick indexes it by grid position, so it must hold the same
	 * entries in the same order as the adapter.
	 */
	private List<ProductCategoryInfo> mGoodTypeInfoList = null;
	
	/**
	 * constructor
	 * @param context
	 * @param listener
	 * @param localService
	 */
	public GoodTypeChoiceFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		super();
		this.mContext = context;
		this.mListener = listener;
		this.mLocalService = localService;
		this.mAppData = AppGlobalData.getInstance();
	}
	
	@Override
	public void initFragment() {
		// Does nothing until the views exist, because the list and the adapter are only created in
		// initView.
		if(mInitView) {
			if(mAppData.mSelectSellerInfo != null) {
				updateProductCategoryList(mAppData.mSelectSellerInfo);
			}
		}
	}

	@Override
	public void uninitFragment() {

	}

	/**
	 * Subclass instance execute
	 * @param nEventID
	 */
	@Override
	public void doCallbackEvent(int nEventID) {
		if (!mInitView) {
			return;
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// Accepts only results of the category request that arrive as a List; results with any
		// other id are ignored.
		if(id == ListProductCategoryRequest.HASH_CODE && t instanceof List) {
			// Cleared before refilling, so a repeated result replaces the entries rather than
			// adding to them.
			mGoodTypeInfoList.clear();
			List<?> infoList = (List<?>)t;
			// An empty result skips the adapter update; the adapter was already emptied when the
			// request was built.
			if(infoList != null && infoList.size() > 0) {
				for(Object object : infoList) {
					// Each element is cast to ProductCategoryInfo; an element of any other type
					// throws ClassCastException.
					mGoodTypeInfoList.add((ProductCategoryInfo)object);
				}
				mGoodTypeAdapter.updateInfoList(mGoodTypeInfoList);
			}
		}
	}

	/**
	 * On failure the grid stays as it was emptied when the request was built.
	 */
	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {

	}

	@Override
	public void onPreLoadObserver(int id) {

	}
	
	/**
	 * 更新公司目录列表
	 * @param info
	 */
	private void updateProductCategoryList(SellerInfo info) {
		if(info != null) {
			// Empties the list and the grid at once, so the previous seller's categories do not
			// show while the request runs.
			mGoodTypeInfoList.clear();
			mGoodTypeAdapter.updateInfoList(mGoodTypeInfoList);
			// Registers this fragment as the observer and passes the seller id; results come back
			// through onParseSuccess, matched by HASH_CODE.
			ListProductCategoryRequest.Builder builder = new ListProductCategoryRequest.Builder();
			builder.setObserverListener(this, this, this)
			.setMemberId(info.id)
			.build();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_good_type, container, false);
		// Set before initView and initFragment so that initFragment's guard lets the first call
		// through.
		mInitView = true;
		// attach layout variables
		initView(view);
		// initialize fragment
		initFragment();
		return view;
	}
	
	/**
	 * Layout component initialization
	 * @param layout
	 */
	private void initView(View layout) {
		((TextView)layout.findViewById(R.id.tvTitle)).setText("供应分类");
		((Button)layout.findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)layout.findViewById(R.id.btnBack)).setVisibility(View.VISIBLE);
		((Button)layout.findViewById(R.id.btnBack)).setOnClickListener(this);
		// The all row clears the category choice.
		layout.findViewById(R.id.layout_all).setOnClickListener(this);
		
		mGoodTypeView = (GridView)layout.findViewById(R.id.gridview_goodtype);
		// The list and the adapter are made here, so initView must run before initFragment or
		// onParseSuccess use them.
		mGoodTypeInfoList = new ArrayList<ProductCategoryInfo>();
		mGoodTypeAdapter = new GoodTypeAdapter(mContext, mGoodTypeInfoList);
		mGoodTypeView.setAdapter(mGoodTypeAdapter);
		// Item clicks go to onItemClick with the grid position.
		mGoodTypeView.setOnItemClickListener(this);
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; back and the all row have handlers, and other ids do nothing.
		switch(v.getId()) {
		case R.id.layout_all:
			onSelectAllEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回事件触发
	 */
	private void onBackEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	/**
	 * 退出事件触发
	 */
	private void onSelectAllEvent() {
		// Sends the same event 0 as back, with no category chosen: the shop shows all products.
		mAppData.mSelectProductCategoryInfo = null;
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen category filters the shop's products when it shows again.
		mAppData.mSelectProductCategoryInfo = mGoodTypeInfoList.get(position);
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	/**
	 * Keeps its own copy of the entries, refilled in full by each call to updateInfoList.
	 */
	private class GoodTypeAdapter extends BaseAdapter {

		/* member variables */
		private LayoutInflater mInflater = null;
		private List<ProductCategoryInfo> mInfoList = null;
		
		/**
		 * constructor 
		 * @param context
		 */
		public GoodTypeAdapter(Context context, List<ProductCategoryInfo> infoList) {
			mInflater = LayoutInflater.from(context);
			// mInfoList is still null here, so this first call creates it.
			updateInfoList(infoList);
		}
		
		/**
		 * refresh info list
		 * @param infoList
		 */
		public void updateInfoList(List<ProductCategoryInfo> infoList) {
			if(mInfoList == null) {
				mInfoList = new ArrayList<ProductCategoryInfo>();
			}
			// A null list keeps the current entries and skips the refresh.
			if(infoList != null) {
				// Copies element by element, so later changes to the caller's list only show after
				// the next update.
				mInfoList.clear();
				for(ProductCategoryInfo object : infoList) {
					mInfoList.add(object);
				}
				// Tells the grid to redraw its rows from the new copy.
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
			// The position also serves as the item id.
			return position;
		}
		
		/**
		 * update item layout
		 * @param viewHolder
		 * @param info
		 */
		private void updateItem(ViewHolder viewHolder, ProductCategoryInfo info) {
			if(viewHolder != null && info != null) {
				viewHolder.tvTitle.setText(info.name);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row when one is given, reading its title view from the holder
			// stored in the tag instead of looking it up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_good_type, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Guards against a position beyond the current copy; such a row keeps its old text.
			if(position < mInfoList.size()) {
				updateItem(viewHolder, mInfoList.get(position));
			}
			return convertView;
		}
	}
	
	/**
	 * Caches a row's title view in the row's tag.
	 */
	private static class ViewHolder {
		public TextView tvTitle = null;
	}
}
