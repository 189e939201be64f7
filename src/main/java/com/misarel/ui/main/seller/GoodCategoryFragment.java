/*
 * Two-level category picker. On the first initFragment, a list request fills the left grid with
 * top-level categories and the right grid with the first category's children. Tapping a left item
 * highlights it and shows its children on the right. Tapping a right item stores that child in
 * AppGlobalData.mSelectProductCategoryInfo and navigates according to
 * AppGlobalData.productCategoryType and, for goods, the item's type. Each adapter copies the
 * fragment's list into its own list, so a change in the fragment shows only after updateInfoList
 * is called.
 */
package com.misarel.ui.main.seller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.ProductCategoryInfo;
import com.misarel.request.ListProductCategoryRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 供应分类
 *
 */
public class GoodCategoryFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 日志记录标记
	private static final String TAG = GoodCategoryFragment.class.getSimpleName();
	// 上下文
	private Context mContext = null;
	// 监听器
	private OnUniteClickListener mListener = null;
	// 数据服务
	private LocalService mLocalService = null;
	// 全局数据
	private AppGlobalData mAppData = null;
	// 初始化
	private boolean mInitView = false;
	
	/**
	 * The left grid lists top-level categories; the right grid lists the children of the
	 * highlighted left item.
	 */
	private GridView mGridViewLeft;
	private GridView mGridViewRight;
	
	private List<ProductCategoryInfo> mInfoListLeft;
	private List<ProductCategoryInfo> mInfoListRight;
	
	private ProductCategoryLeftAdapter mAdapterLeft;
	private ProductCategoryRightAdapter mAdapterRight;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            事件监听
	 * @param localService
	 *            数据服务
	 */
	public GoodCategoryFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		this.mContext = context;
		this.mListener = listener;
		this.mLocalService = localService;
		mAppData = AppGlobalData.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_good_category, container, false);
		initView(view);
		initFragment();
		// Set after initFragment; only doCallbackEvent reads it.
		mInitView = true;
		return view;
	}

	private void initView(View layoutView) {
		((TextView)layoutView.findViewById(R.id.tvTitle)).setText("供应分类");
		layoutView.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layoutView.findViewById(R.id.btnBack).setOnClickListener(this);

		// Created here because initFragment reads mInfoListLeft.size(), so initView must run
		// before initFragment.
		mInfoListLeft = new ArrayList<ProductCategoryInfo>();
		mInfoListRight = new ArrayList<ProductCategoryInfo>();
		
		mAdapterLeft = new ProductCategoryLeftAdapter(mContext, mInfoListLeft);
		mGridViewLeft = (GridView) layoutView.findViewById(R.id.gridview_left);
		mGridViewLeft.setOnItemClickListener(this);
		mGridViewLeft.setAdapter(mAdapterLeft);
		
		mAdapterRight = new ProductCategoryRightAdapter(mContext, mInfoListRight);
		mGridViewRight= (GridView) layoutView.findViewById(R.id.gridview_right);
		mGridViewRight.setOnItemClickListener(this);
		mGridViewRight.setAdapter(mAdapterRight);
	}
	
	@Override
	public void initFragment() {
		LogUtil.e(TAG, ">>>> initFragment ");
		// Requests only while the left list is empty; an empty server reply leaves it empty, so
		// the next initFragment requests again.
		if(mInfoListLeft.size() == 0) {
			onListProductCategory();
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

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * 后退事件
	 */
	private void onBackEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null,
					null);
		}
	}
	
	/**
	 * 选择分类
	 * @param info 分类信息
	 */
	private void onChooseCategory(ProductCategoryInfo info) {
		// Without a listener, the selection is not stored either.
		if(mListener != null) {
			mAppData.mSelectProductCategoryInfo = info;
			// The demand flow opens the publish form. The goods flow routes by type 1 or 2. For
			// any other type or flow, the selection is stored but there is no navigation.
			if(mAppData.productCategoryType == AppGlobalData.GOOD_CATEGORY_TYPE_ADD_DEMAND) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_PURCHASE_PUBLISH_GROUP, null, null);
			} else if(mAppData.productCategoryType == AppGlobalData.GOOD_CATEGORY_TYPE_ADD_GOOD) {
				if(info.type == 1) {
					mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GOOD, null, null);
				}else if(info.type == 2) {
					mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_MATERIAL, null, null);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent view identifies which grid was tapped.
		if(parent == mGridViewLeft) {
			// The highlight moves first, and then the right grid is refilled with that item's
			// children.
			mAdapterLeft.setSelectedPosition(position);
			updateRightInfoListAtIndex(position);
		} else if(parent == mGridViewRight) {
			onChooseCategory(mInfoListRight.get(position));
		}
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// The instanceof check also rejects a null result.
		if(id == ListProductCategoryRequest.HASH_CODE && t instanceof List) {
			@SuppressWarnings("unchecked")
			List<ProductCategoryInfo> list = (List<ProductCategoryInfo>) t;
			if (list != null && list.size() > 0) {
				// Items are appended to any existing entries rather than replacing them.
				for (ProductCategoryInfo info : list) {
					mInfoListLeft.add(info);
				}
				// updateInfoList resets the highlight to 0, which matches the right grid being
				// filled from index 0.
				mAdapterLeft.updateInfoList(mInfoListLeft);
				updateRightInfoListAtIndex(0);
			}
		}
	}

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
	 * 更新二级分类
	 * @param index 一级分类索引
	 */
	private void updateRightInfoListAtIndex(int index) {
		// The index must be within the left list, and that item's childrens must be non-null.
		mInfoListRight.clear();
		ProductCategoryInfo leftInfo = mInfoListLeft.get(index);
		for(ProductCategoryInfo info : leftInfo.childrens) {
			mInfoListRight.add(info);
		}
		// The adapter copies the list, so later edits to mInfoListRight do not show until this is
		// called again.
		mAdapterRight.updateInfoList(mInfoListRight);
	}

	/**
	 * 获取商品类型
	 */
	private void onListProductCategory() {
		// 获取商品分类信息
		ListProductCategoryRequest.Builder builder = new ListProductCategoryRequest.Builder();
		builder.setObserverListener(this, this, this).build();
	}
	
	/**
	 * 商品分类左边适配器
	 */
	private class ProductCategoryLeftAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		private List<ProductCategoryInfo> mInfoList = null;
		/**
		 * Starts at 0, so the first top-level item is highlighted before any tap.
		 */
		private int mSelectedPosition = 0;
		
		public ProductCategoryLeftAdapter(Context context, List<ProductCategoryInfo> infoList) {
			this.mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}
		
		public void updateInfoList(List<ProductCategoryInfo> infoList) {
			// The list is created on the first call, which comes from the constructor. A null
			// argument leaves the current contents unchanged.
			if (mInfoList == null) {
				mInfoList = new ArrayList<ProductCategoryInfo>();
			}
			if (infoList != null) {
				mInfoList.clear();
				// Every refill moves the highlight back to the first item.
				mSelectedPosition = 0;
				for (ProductCategoryInfo info : infoList) {
					mInfoList.add(info);
				}
				notifyDataSetChanged();
			}
		}
		
		public void setSelectedPosition(int position) {
			this.mSelectedPosition = position;
			notifyDataSetChanged();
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
		
		private void updateItem(final ViewHolder viewHolder, final ProductCategoryInfo info, final boolean selected) {
			if (viewHolder == null || info == null) {
				return;
			}
			
			viewHolder.tvTitle.setText(info.name);
			// Both branches set a background on every bind, because recycled rows still carry the
			// previous item's background.
			if(selected){
				viewHolder.layout_item.setBackgroundColor(mContext.getResources().getColor(R.color.login_activity_bg_color));
			}else{
				viewHolder.layout_item.setBackgroundResource(R.drawable.btn_user_item_bg);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated once and its views cached in a ViewHolder tag; a recycled row
			// reuses the cached views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_category_type, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
				viewHolder.layout_item = convertView.findViewById(R.id.layout_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The bounds check keeps rows past the current list size from being rebound.
			if (position < mInfoList.size()) {
				boolean selected = (position == mSelectedPosition) ? true: false;
				updateItem(viewHolder, mInfoList.get(position), selected);
			}
			return convertView;
		}

	}
	
	/**
	 * 商品分类右边适配器
	 */
	private class ProductCategoryRightAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater = null;
		private List<ProductCategoryInfo> mInfoList = null;
		
		public ProductCategoryRightAdapter(Context context, List<ProductCategoryInfo> infoList) {
			this.mInflater = LayoutInflater.from(context);
			updateInfoList(infoList);
		}
		
		public void updateInfoList(List<ProductCategoryInfo> infoList) {
			if (mInfoList == null) {
				mInfoList = new ArrayList<ProductCategoryInfo>();
			}
			if (infoList != null) {
				mInfoList.clear();
				for (ProductCategoryInfo info : infoList) {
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
		
		private void updateItem(final ViewHolder viewHolder, final ProductCategoryInfo info) {
			if (viewHolder == null || info == null) {
				return;
			}
			viewHolder.tvTitle.setText(info.name);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// This row layout is looked up only for tvTitle, so layout_item stays null for
				// right-grid rows.
				convertView = mInflater.inflate(R.layout.item_child_category_type, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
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
	
	/**
	 * 视图
	 */
	private static class ViewHolder {
		/**
		 * Shared by both adapters; only the left adapter sets layout_item.
		 */
		public TextView tvTitle = null;
		public  View layout_item = null;
	}

}
