/*
 * Shows a titled screen whose only control is a back button, which forwards EVENT_BACK to the
 * listener passed to the constructor. onCreateView inflates the layout, sets mInitView, then runs
 * initView and initFragment in that order. Every data and load callback has an empty body, and
 * doCallbackEvent has no effect either way.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

public class UserScoreFragment extends UniteFragment implements View.OnClickListener {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	private boolean mInitView = false;	
	
	public UserScoreFragment(
			Context context, 
			OnUniteClickListener listener,
			LocalService service
		) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
		
	}	
	
	@Override
	public void initFragment() {
		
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
		View view = inflater.inflate(R.layout.fragment_user_score, container, false);
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	/**
	 * Shows the back button, which the layout may keep hidden, and registers this fragment as its
	 * click handler so presses reach onClick.
	 */
	private void initView(View layout) {
		((TextView)layout.findViewById(R.id.tvTitle)).setText("我的评分");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);	
		
		
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackEvent();
			break;
		}
	}
	
	/**
	 * A null listener makes the back press do nothing.
	 */
	private void onBackEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}

}
