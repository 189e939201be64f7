/*
 * Asks the user for the VIP password and checks it with the server before the VIP member screen is
 * opened. Tapping check reads the field and, if it is not empty, builds a VipCheckPasswordRequest
 * with the session id held in AppGlobalData. This fragment gets that request's callbacks, which
 * disable both buttons while it loads and enable them when it finishes. A success whose id matches
 * the request's HASH_CODE asks the listener for the VIP member group, while a failure passes the
 * error text to T.showShort.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.request.VipCheckPasswordRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.util.T;

public class VipCheckPswFragment extends UniteFragment implements View.OnClickListener {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Set in onCreateView before initView runs; initFragment and doCallbackEvent return early
	 * while it is false.
	 */
	private boolean mInitView = false;
	
	private Button btnCheckVipPwd = null;
	private Button btnResetVipPwd = null;
	private EditText m_etPassword = null;
	
	public VipCheckPswFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		mContext = context;
		mListener = listener;
		mLocalService = localService;
		
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment() {
		if(!mInitView) {
			return;
		}
	}
	
	@Override
	public void uninitFragment() {
		// Empties the field when the fragment is left, so a typed password is gone on the next
		// visit; it needs m_etPassword, which initView sets.
		m_etPassword.setText("");
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView) {
			return;
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// Only the password check is answered here; any other request id is ignored.
		if(id == VipCheckPasswordRequest.HASH_CODE) {
			if(mListener != null) {
				mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_VIP_MEMBER_GROUP, null, null);
			}
		}
	}
	
	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		T.showShort(mContext, errorInfo);
	}
	
	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		onSetEnabledEvent(true);
	}
	
	@Override
	public void onPreLoadObserver(int id) {
		onSetEnabledEvent(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_check_psw, container, false);

		mInitView = true;
		initView(view);
		initFragment();
		
		return view;
	}
	
	private void initView(View layout) {
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		tvTitle.setText("验证VIP密码");
		
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		
		btnCheckVipPwd = (Button) layout.findViewById(R.id.btnCheckVipPwd);
		btnResetVipPwd = (Button) layout.findViewById(R.id.btnResetVipPwd);
		
		btnCheckVipPwd.setOnClickListener(this);
		btnResetVipPwd.setOnClickListener(this);
		
		m_etPassword = (EditText) layout.findViewById(R.id.etVipPwd);
	}
	
	/**
	 * Both buttons stay off from the start of a request until it finishes, so neither a second
	 * check nor the reset screen can be started while one is pending.
	 */
	private void onSetEnabledEvent(boolean enabled) {
		btnCheckVipPwd.setEnabled(enabled);
		btnResetVipPwd.setEnabled(enabled);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnCheckVipPwd:
				onLoginEvent();
				break;
	
			case R.id.btnResetVipPwd:
				onForgetPswEvent();
				break;
				
			case R.id.btnBack:
				onBackEvent();
				break;
				
			default:
				break;
		}
	}
	
	private void onBackEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	/**
	 * 验证VIP密码
	 * */
	private void onLoginEvent() {
		String strPassword = m_etPassword.getText().toString();
		
		// An empty field stops here with a prompt, so no request is built without a password.
		if (TextUtils.isEmpty(strPassword)) {
			T.showShort(mContext, "请填写VIP密码");
		} 
		else {
			VipCheckPasswordRequest.Builder builder = new VipCheckPasswordRequest.Builder();
			// Passing this fragment as all three arguments is what routes the request's events to
			// onPreLoadObserver, onParseSuccess, onFailSession and onLoadFinishObserver.
			builder.setObserverListener(this, this, this);
			builder.setSessionId(mAppData.mSessionId)
			       .setVipPassword(strPassword).build();
		}
	}
	
	private void onForgetPswEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_VIP_RESET_PSW, null, null);
		}
	}
	
}
