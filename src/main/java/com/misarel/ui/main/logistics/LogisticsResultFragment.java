/*
 * Shows the goods found for the logistics search term held in AppGlobalData as a grid, and passes
 * a tapped item on to the service screen. Creating the view binds the grid to
 * LocalGoodItemAdapter. It then calls initFragment, which clears the list and sends a
 * ListSearchProductRequest for the stored text in the logistics category. The parsed response
 * arrives in onParseSuccess, which appends to mGoodItemList and copies it into the adapter. A tap
 * writes the chosen item to mSelectSellerSupplyInfo in the shared AppGlobalData and raises the
 * service navigation event, while the back button raises the back event.
 */
package com.misarel.ui.main.logistics;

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
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.request.ListSearchProductRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LogisticsResultFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	/**
	 * Set in onCreateView; until then initFragment does nothing, because the adapter it refreshes
	 * does not exist yet.
	 */
	private boolean mInitView = false;
	private GridView mGoodGridView = null;
	private LocalGoodItemAdapter mGoodItemAdapter = null;
	/**
	 * Fragment-side copy of the results. The adapter keeps its own copy, so a change here shows up
	 * only after it is passed to updateInfoList.
	 */
	private List<SellerSupplyInfo> mGoodItemList = null;
	
	public LogisticsResultFragment(Context context, OnUniteClickListener clickListener, LocalService localService)
	{
		mContext = context;
		mListener = clickListener;
		mLocalService = localService;
		mAppData = AppGlobalData.getInstance();
		mGoodItemList = new ArrayList<SellerSupplyInfo>();
	}

	@Override
	public void initFragment()
	{
		if(mInitView)
		{
			onListSearchProduct(mAppData.mLogisticsSearchText, SellerInfo.E_CATEGORY_LOGISTICS);
		}		
	}

	@Override
	public void uninitFragment()
	{
		
	}

	@Override
	public void doCallbackEvent(int nEventID)
	{
		if(!mInitView)
			return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layoutView = inflater.inflate(R.layout.fragment_logistics_result, container, false);
		// The flag is raised before initFragment so that the search actually runs. initView must
		// come first because the search step refreshes mGoodItemAdapter.
		mInitView = true;
		initView(layoutView);
		initFragment();
		return layoutView;
	}
	
	private void initView(View layoutView)
	{
		Button button = (Button)layoutView.findViewById(R.id.btnBack);
		button.setOnClickListener(this);
		mGoodGridView = (GridView)layoutView.findViewById(R.id.gridview_good);
		mGoodItemAdapter = new LocalGoodItemAdapter(mContext, mGoodItemList);
		mGoodGridView.setAdapter(mGoodItemAdapter);
		mGoodGridView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) 
		{
		case R.id.btnBack:
			onBackEvent(); 
			break;
		default:
			break;
		}		
	}

	private void onListSearchProduct(String searchText, int memberCategory)
	{
		// Both lists are emptied before the request so old results vanish at once. onParseSuccess
		// only appends, so it yields a fresh list only because of this clear.
		mGoodItemList.clear();
		mGoodItemAdapter.updateInfoList(mGoodItemList);
        ListSearchProductRequest.Builder request = new ListSearchProductRequest.Builder();
        // The fragment is passed as the listener, and the answer is picked out in onParseSuccess
        // by ListSearchProductRequest.HASH_CODE.
        request.setObserverListener(this, this, this).setKey(searchText).setMemberCategory(memberCategory).setPageSize(1, 20).build();
	}
	
	private void onBackEvent()
	{
		if(mListener != null)
		{
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	/**
	 * Grid adapter over a private copy of the result list; each row shows a SellerSupplyInfo's
	 * name, price and first image.
	 */
	public class LocalGoodItemAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		private List<SellerSupplyInfo> mInfoList = null;
		public LocalGoodItemAdapter(Context context, List<SellerSupplyInfo> infoList)
		{
			mInflater = LayoutInflater.from(context);
	        updateInfoList(infoList);
		}
		
		/**
		 * Replaces the rows with the contents of infoList and redraws; a null argument keeps the
		 * current rows and skips the redraw. The first call, from the constructor, also creates
		 * the backing list.
		 */
		public void updateInfoList(List<SellerSupplyInfo> infoList)
		{
			if (mInfoList == null) 
			{
				mInfoList = new ArrayList<SellerSupplyInfo>();
		    }
			if (infoList != null)
			{
				mInfoList.clear();
				for (SellerSupplyInfo object : infoList) 
				{
					mInfoList.add(object);
				}
				notifyDataSetChanged();
			}
		}
		
		@Override
		public int getCount() 
		{
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mInfoList.get(position);
		}
		
		@Override
		public long getItemId(int position) 
		{
			// Row ids are just positions, so an id follows the slot, not the item.
			return position;
		}
	    
		private void updateItem(ViewHolder viewHolder, SellerSupplyInfo info)
		{
			if(viewHolder == null || info == null)
				return;
			viewHolder.tvProductTitle.setText(info.name);
			// price is in hundredths, so 1234 gives "￥ 12.34" and 5 gives "￥ 0.05"; the %02d keeps
			// two decimal digits.
			String text = String.format("￥ %d.%02d",info.price / 100, info.price % 100);			
			viewHolder.tvProductPrice.setText(text);
			// With no image URL a recycled row drops the picture of the item it showed before.
			if(info.mImageUrlInfos.size() > 0)
			{
				String imagePath = info.mImageUrlInfos.get(0);
				Picasso.with(mContext.getApplicationContext()).load(imagePath).resize(200, 200).centerCrop().into(viewHolder.ivProductLogo);
			}
			else
			{
				Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivProductLogo);
				viewHolder.ivProductLogo.setImageDrawable(null);
			}
		}
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	ViewHolder viewHolder;
	    	if (convertView == null)
	    	{
	    		convertView = mInflater.inflate(R.layout.item_search_good, parent, false);
	    		viewHolder = new ViewHolder();
	    		viewHolder.ivProductLogo = (ImageView)convertView.findViewById(R.id.ivProductLogo);
	    		viewHolder.tvProductTitle = (TextView)convertView.findViewById(R.id.tvProductTitle);
	    		viewHolder.tvProductText = (TextView)convertView.findViewById(R.id.tvProductText);
	    		viewHolder.tvProductPrice = (TextView)convertView.findViewById(R.id.tvProductPrice);
	    		viewHolder.ivAddToCart = (ImageView)convertView.findViewById(R.id.ivAddToCart);
	    		// The add-to-cart icon is hidden once, when the row is inflated, and recycled rows
	    		// keep that state.
	    		viewHolder.ivAddToCart.setVisibility(View.GONE);
	    		convertView.setTag(viewHolder);
	    	}
	    	else
	    	{
	    		// Recycled rows reuse the child views cached in the tag instead of looking them up
	    		// again.
	    		viewHolder = (ViewHolder)convertView.getTag();
	    	}
	    	
	    	// A position past the copied list leaves the row with whatever it showed before.
	    	if(position < mInfoList.size())
	    	{
	    		updateItem(viewHolder, mInfoList.get(position));
	    	}
	    	return convertView;
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// position indexes mGoodItemList, which matches the adapter rows because each change to it
		// is followed by updateInfoList. LogisticsServiceFragment fills its screen from this
		// field, so it is set before the event fires.
		mAppData.mSelectSellerSupplyInfo = mGoodItemList.get(position);
		if(mListener != null)
		{
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_SERVICE_GROUP, null, null);
		}
	}
	
	/**
	 * Child views of one grid row, cached as that row's tag.
	 */
	private static class ViewHolder
	{
	    public ImageView ivProductLogo = null;
	    public TextView tvProductTitle = null;
	    public TextView tvProductText = null;
	    public TextView tvProductPrice = null;
	    public ImageView ivAddToCart = null;
	}

	@Override
	public void onParseSuccess(Object object, int protocolID, Object callbackData) 
	{
		// Only responses to ListSearchProductRequest are handled. An empty or non-list result
		// leaves the grid as it was cleared when the request was sent.
		if(protocolID == ListSearchProductRequest.HASH_CODE)
		{
			if(object instanceof List<?>)
			{
				List<SellerSupplyInfo> infoList = (List<SellerSupplyInfo>)object;
				if(infoList != null && infoList.size() > 0)
				{
					for(SellerSupplyInfo info : infoList)
					{
						mGoodItemList.add(info);
					}
					mGoodItemAdapter.updateInfoList(mGoodItemList);
				}
			}
		}
	}

	@Override
	public void onFailSession(String errorMessage, int errorCode, int requestID, Object callbackData) 
	{
		
	}

	@Override
	public void onLoadFinishObserver(int requestID, Object callbackData) 
	{
		
	}

	@Override
	public void onPreLoadObserver(int requestID) 
	{
		
	}
}
