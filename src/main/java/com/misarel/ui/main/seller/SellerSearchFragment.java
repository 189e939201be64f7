/*
 * Keeps a list of past seller search terms, loaded from and saved to a database through
 * LocalService, and shows it in a grid under a search box. A search from the box or from a grid
 * entry stores the term in AppGlobalData.mSearchText and adds it to the history if it is new. It
 * then saves the whole list and asks the listener to open the results screen. The list lives in
 * the fragment, and the adapter holds a copy that initFragment and the clear action refresh.
 */
package com.misarel.ui.main.seller;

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
import com.misarel.request.ListHotProductCategoryRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;

import java.util.ArrayList;
import java.util.List;

public class SellerSearchFragment extends UniteFragment	implements View.OnClickListener, AdapterView.OnItemClickListener{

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
	 * Search history in insertion order. It is held by the fragment rather than the view, so it
	 * survives the view being rebuilt.
	 */
	private List<String> mResultInfoList = null;
	
	public SellerSearchFragment(Context context,OnUniteClickListener listener,
			LocalService localService){
		this.mContext = context;
		this.mListener = listener;
		this.mLocalService = localService;
		this.mAppData = AppGlobalData.getInstance();
		this.mResultInfoList = new ArrayList<String>();
	}

	@Override
	public void initFragment(){
		if (mInitView){
			// The database is read only while the in-memory list is empty, so terms added this
			// session are not reloaded over. The adapter's copy is refreshed either way.
			if (mResultInfoList.size() == 0){
				this.mLocalService.loadSellerSearchListFromDB(mResultInfoList);
			}
			this.mSearchResultAdapter.updateInfoList(mResultInfoList);
		}
	}

	@Override
	public void uninitFragment() {
	
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		if (!mInitView){
			
		}
	}

	@Override
	public void onParseSuccess(Object t, int id,Object callBackData) {
		if (id == ListHotProductCategoryRequest.HASH_CODE){
			
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {

	}

	@Override
	public void onLoadFinishObserver(int id,Object callbackData) {
		
	}

	@Override
	public void onPreLoadObserver(int id) {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seller_search, container, false);
		// Set before initFragment runs below, because initFragment skips all work while this flag
		// is false.
		this.mInitView = true;
		this.initView(view);
		this.initFragment();
		return view;
	}
	
	private void initView(View layout){
		Button btnBack = (Button)layout.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		Button btnSearch = (Button)layout.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);
		
		Button btnClearResult = (Button)layout.findViewById(R.id.btnClearResult);
		btnClearResult.setOnClickListener(this);
		
		this.mSearchTextCtrl = (EditText)layout.findViewById(R.id.etSearchText);
		this.mScrollView = (ScrollView)layout.findViewById(R.id.scrollview);
		this.mResultGridView = (ExtendedGridView)layout.findViewById(R.id.gridview_record);
		this.mSearchResultAdapter = new LocalSearchResultAdapter(mContext, mResultInfoList);
		this.mResultGridView.setAdapter(mSearchResultAdapter);
		this.mResultGridView.setOnItemClickListener(this);
		this.mScrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId)
		{
			case R.id.btnClearResult:{
				this.onClearResultEvent();
				break;
			}
			case R.id.btnBack:{
				this.onBackEvent();
				break;
			}
			case R.id.btnSearch:{
				this.onSearchEvent();
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position is checked against the fragment's list, not the adapter's copy. After a
		// search the two can differ until initFragment runs again.
		if (position < mResultInfoList.size()){
			String searchText = this.mResultInfoList.get(position);
			this.doSearchTextEvent(searchText);
		}
	}
	
	private void onBackEvent(){
		if (mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void displayToast(String info){
		if (!TextUtils.isEmpty(info)){
			Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onSearchEvent(){
		String searchText = this.mSearchTextCtrl.getText().toString();
		// Only null or zero-length text is refused with a toast. Text made of spaces passes and is
		// searched as typed.
		if (TextUtils.isEmpty(searchText)){
			this.displayToast("搜索信息为空!");
		}else{
			this.doSearchTextEvent(searchText);
		}
	}
	
	private void doSearchTextEvent(String searchText){
		// The term reaches the results screen through AppGlobalData, since the event itself
		// carries no data.
		this.mAppData.mSearchText = searchText;
		// A term already in the history is not added again and keeps its place, and nothing is
		// saved. Example: with history [a, b], searching b leaves [a, b]; searching c gives [a, b,
		// c] and saves it.
		if (!this.mResultInfoList.contains(searchText)){
			this.mResultInfoList.add(searchText);
			this.mLocalService.saveSellerSearchListToDB(mResultInfoList);
		}
		if (mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SEARCH_RESULT_GROUP, null, null);
		}
	}
	
	private void onClearResultEvent(){
		this.mResultInfoList.clear();
		// The empty list is saved before the adapter is refreshed, so the stored history is
		// emptied as well.
		this.mLocalService.saveSellerSearchListToDB(mResultInfoList);
		this.mSearchResultAdapter.updateInfoList(mResultInfoList);
	}
	
	/**
	 * Caches the row's text view so a recycled row skips the findViewById lookup.
	 */
	private static class ViewHolder{
		public TextView tvResultText;
		
		public ViewHolder(){
			this.tvResultText = null;
		}
	}
	
	private class LocalSearchResultAdapter extends BaseAdapter{

		private LayoutInflater mInflater = null;
		private List<String> mInfoList = null;
		
		public LocalSearchResultAdapter(Context context,List<String> infoList){
			this.mInflater = LayoutInflater.from(context);
			this.updateInfoList(infoList);
		}
		
		public void updateInfoList(List<String> infoList){
			if (this.mInfoList == null){
				this.mInfoList = new ArrayList<String>();
			}
			if (infoList != null){
				this.mInfoList.clear();
				for(String itemInfo : infoList){
					this.mInfoList.add(itemInfo);
				}
				this.notifyDataSetChanged();	
			}
		}
		
		@Override
		public int getCount() {
			return this.mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void updateItem(ViewHolder viewHolder,String info){
			if (viewHolder != null && info != null){
				viewHolder.tvResultText.setText(info);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null){
				convertView = this.mInflater.inflate(R.layout.item_search_result, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvResultText = (TextView)convertView.findViewById(R.id.tvResultText);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Positions beyond the copied list are returned without being rebound.
			if (position < this.mInfoList.size()){
				this.updateItem(viewHolder, this.mInfoList.get(position));
			}
			return convertView;
		}
		
	}
}
