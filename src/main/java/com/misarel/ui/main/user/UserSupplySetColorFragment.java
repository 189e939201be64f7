/*
 * Edits the global size and colour lists that product add and modify requests send. Each entry is
 * shown as a DeleteView chip in one of two WordWrapViews. Adding an entry appends it to both the
 * list and the row. Tapping a chip removes the list element at that chip's child index. Both
 * operations rely on list order and child order staying the same.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.DeleteView;
import com.misarel.ui.widget.WordWrapView;

public class UserSupplySetColorFragment extends UniteFragment implements View.OnClickListener{
	
	/**
	 * Used as view ids of the chips so onClick can tell size chips from colour chips; they must
	 * not match any R.id in that switch.
	 */
	private final int TAG_SIZE = 100;
	private final int TAG_COLOR = 200;
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	
	private EditText etSize;
	private EditText etColor;
	private WordWrapView sizeWrapView;
	private WordWrapView colorWrapView;

	public UserSupplySetColorFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_user_supply_set_color, container, false);
		mInitView = true;
		
		initView(v);
		
		initFragment();
		return v;
		
	}
	
	private void initView(View v){
		//Title
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		tvTitle.setText("设置颜色尺寸");
		v.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		v.findViewById(R.id.btnBack).setOnClickListener(this);
		
		v.findViewById(R.id.btSize).setOnClickListener(this);
		v.findViewById(R.id.btColor).setOnClickListener(this);
		
		etSize = (EditText)v.findViewById(R.id.etSize);
		etColor = (EditText)v.findViewById(R.id.etColor);
		sizeWrapView = (WordWrapView)v.findViewById(R.id.view_wordwrap_size);
		colorWrapView = (WordWrapView)v.findViewById(R.id.view_wordwrap_color);
	}
	
	@Override
	public void initFragment() {
		// Rebuilds both rows from the global lists, so child i in a row matches element i of its
		// list.
		if(mInitView){
			sizeWrapView.removeAllViews();
			for(String size : mAppData.mSizeTypeList){
				sizeWrapView.addView(createButton(size, TAG_SIZE));
			}
			
			colorWrapView.removeAllViews();
			for(String color : mAppData.mColorTypeList){
				colorWrapView.addView(createButton(color, TAG_COLOR));
			}
		}
	}
	
	@Override
	public void uninitFragment() {
		
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView){
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case TAG_SIZE:
			onDeleteSizeView(v);
			break;
		case TAG_COLOR:
			onDeleteColorView(v);
			break;
		case R.id.btSize:
			onAddSizeEvent();
			break;
		case R.id.btColor:
			onAddColorEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		}
	}
	
	private void onBackEvent(){
		if(mListener != null)
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
	}
	
	private void onAddSizeEvent(){
		// Empty input and exact duplicates (case-sensitive String.equals) are refused with a
		// message. Otherwise the entry is added to list and row together, and the input is
		// cleared.
		String size = etSize.getText().toString();
		if(TextUtils.isEmpty(size))
			displayToast("请输入尺寸");
		else{
			if(mAppData.mSizeTypeList.contains(size))
				displayToast("该尺寸已存在");
			else{
				mAppData.mSizeTypeList.add(size);
				sizeWrapView.addView(createButton(size, TAG_SIZE));
				etSize.setText(null);
			}
		}
	}
	
	private void onDeleteSizeView(View v){
		// indexOfChild gives an int, so List.remove(int) drops by position, which is correct only
		// while list and row are in step. The list entry is removed before the view, since the
		// index is read from the row.
		mAppData.mSizeTypeList.remove(sizeWrapView.indexOfChild(v));
		sizeWrapView.removeView(v);
	}
	
	private void onAddColorEvent(){
		String color = etColor.getText().toString();
		if(TextUtils.isEmpty(color))
			displayToast("请输入颜色");
		else{
			if(mAppData.mColorTypeList.contains(color))
				displayToast("该颜色已存在");
			else{
				mAppData.mColorTypeList.add(color);
				colorWrapView.addView(createButton(color, TAG_COLOR));
				etColor.setText(null);
			}
		}
	}
	
	private void onDeleteColorView(View v){
		mAppData.mColorTypeList.remove(colorWrapView.indexOfChild(v));
		colorWrapView.removeView(v);
	}
	
	private DeleteView createButton(String text, int tag) {
		// Every chip in a row shares the tag as its id. Clicks come back to this fragment, which
		// matches them by that id.
		DeleteView small = new DeleteView(mContext, null);
		small.setText(text);
		small.setId(tag);
		small.setTextSize(18);
		small.setOnClickListener(this);
		return small;
	}
	
	private void displayToast(String info){
		if(!TextUtils.isEmpty(info)){
			Toast toast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
