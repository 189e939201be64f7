/*
 * Lets the user type a logistics search term or pick one from a saved history grid, then hands the
 * term to the result screen. The history lives in mResultInfoList. It is loaded through
 * LocalService on first display and written back in full after every change. A term, whether typed
 * or tapped, goes through doSearchTextEvent. That method stores the term in
 * AppGlobalData.mLogisticsSearchText, adds it to the history if it is new and raises the
 * navigation event to the results. A clear button empties and saves the history.
 */
package com.misarel.ui.main.logistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;

import java.util.ArrayList;
import java.util.List;

public class LogisticsSearchFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;	
	private EditText mSearchTextCtrl = null;
	private ScrollView mScrollView = null;
	private ExtendedGridView mResultGridView = null;
	private LocalSearchResultAdapter mSearchResultAdapter = null;
	/**
	 * Search history in display order, oldest first since new terms are appended;
	 * doSearchTextEvent keeps duplicates out.
	 */
	private List<String> mResultInfoList = null; 
	
	public LogisticsSearchFragment(Context context, OnUniteClickListener clickListener, LocalService localService)
	{
		mContext = context;
		mListener = clickListener;
		mLocalService = localService;
		mAppData = AppGlobalData.getInstance();
		mResultInfoList = new ArrayList<String>();
	}

	@Override
	public void initFragment()
	{
		if(mInitView)
		{
			// The database is read only while the in-memory list is empty, so later visits reuse
			// the list. After a clear the list is read again, but the saved copy is empty too.
			if(mResultInfoList.size() == 0)
			{
				mLocalService.loadLogisticsSearchListFromDB(mResultInfoList);
			}
			mSearchResultAdapter.updateInfoList(mResultInfoList);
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
		View layoutView = inflater.inflate(R.layout.fragment_logistics_search, container, false);
		// Set before initFragment so the history gets loaded. initView must run first because
		// initFragment refreshes mSearchResultAdapter.
		mInitView = true;
		initView(layoutView);
		initFragment();
		return layoutView;
	}
	
	private void initView(View layoutView)
	{
		Button button = (Button)layoutView.findViewById(R.id.btnBack);
		button.setOnClickListener(this);
		button = (Button)layoutView.findViewById(R.id.btnSearch);
		button.setOnClickListener(this);
		button = (Button)layoutView.findViewById(R.id.btnClearResult);
		button.setOnClickListener(this);
		mSearchTextCtrl = (EditText)layoutView.findViewById(R.id.etSearchText);
		mScrollView = (ScrollView)layoutView.findViewById(R.id.scrollview);
		mResultGridView = (ExtendedGridView)layoutView.findViewById(R.id.gridview_record);
		mSearchResultAdapter = new LocalSearchResultAdapter(mContext, mResultInfoList);
		mResultGridView.setAdapter(mSearchResultAdapter);
		mResultGridView.setOnItemClickListener(this);
		// Resets the scroll view to its top each time the view is built.
		mScrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) 
		{
		case R.id.btnClearResult:
			onClearResultEvent();
			break;
		case R.id.btnBack:
			onBackEvent(); 
			break;
		case R.id.btnSearch:
			onSearchEvent();
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Ignores a tap whose position lies past the history list.
		if(position < mResultInfoList.size())
		{
			doSearchTextEvent(mResultInfoList.get(position));
		}
	}
	
	private void onBackEvent()
	{
		if(mListener != null)
		{
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void displayToast(String text)
	{
		if(!TextUtils.isEmpty(text))
		{
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onSearchEvent()
	{
		String searchText = mSearchTextCtrl.getText().toString();
		// Empty input only shows a toast and neither navigates nor touches the history. Text made
		// only of spaces is not empty here and is searched as typed.
		if(TextUtils.isEmpty(searchText))
		{
			displayToast("搜索信息为空!");
			return;
		}
		doSearchTextEvent(searchText);
	}
	
	private void doSearchTextEvent(String text)
	{
		// Set before the event fires because LogisticsResultFragment.initFragment reads this field
		// as its query.
		mAppData.mLogisticsSearchText = text;
		// contains compares with equals, so an exact repeat, such as a tapped history entry, is
		// not added or saved again. "Abc" and "abc" are kept as two entries.
		if(!mResultInfoList.contains(text))
		{
			mResultInfoList.add(text);
			mLocalService.saveLogisticsSearchListToDB(mResultInfoList);
		}
		if(mListener != null)
		{
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_RESULT_GROUP, null, null);
		}
	}
	
	private void onClearResultEvent()
	{
		mResultInfoList.clear();
		// The empty list is saved so that the history also stays cleared when initFragment reloads
		// it from the database.
		mLocalService.saveLogisticsSearchListToDB(mResultInfoList);
		mSearchResultAdapter.updateInfoList(mResultInfoList);
	}
	
	/**
	 * Grid adapter that shows each history string as one text row, over its own copy of the list.
	 */
	private class LocalSearchResultAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		private List<String> mInfoList = null;
		public LocalSearchResultAdapter(Context context, List<String> infoList)
		{
			mInflater = LayoutInflater.from(context);
	        updateInfoList(infoList);
		}
		
		/**
		 * Copies infoList into the adapter's own list and redraws; null keeps the current rows.
		 * The first call, from the constructor, also creates that list.
		 */
		public void updateInfoList(List<String> infoList)
		{
			if (mInfoList == null) 
			{
				mInfoList = new ArrayList<String>();
		    }
			if (infoList != null)
			{
				mInfoList.clear();
				for (String object : infoList) 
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
			return position;
		}
	    
		private void updateItem(ViewHolder viewHolder, String info)
		{
			if(viewHolder == null || info == null)
				return;
			viewHolder.tvResultText.setText(info);
		}
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	ViewHolder viewHolder;
	    	if (convertView == null)
	    	{
	    		convertView = mInflater.inflate(R.layout.item_search_result, parent, false);
	    		viewHolder = new ViewHolder();
	    		viewHolder.tvResultText = (TextView)convertView.findViewById(R.id.tvResultText);
	    		convertView.setTag(viewHolder);
	    	}
	    	else
	    	{
	    		viewHolder = (ViewHolder)convertView.getTag();
	    	}
	    	
	    	// Skips filling a row whose position lies past the list.
	    	if(position < mInfoList.size())
	    	{
	    		updateItem(viewHolder, mInfoList.get(position));
	    	}
	    	return convertView;
	    }
	}
	
	private static class ViewHolder
	{
	    public TextView tvResultText = null;
	}
}
