/*
 * Lets the user set or recover the VIP password with a validation code requested for the phone
 * number stored in AppGlobalData. Requesting a code checks the number and sends a
 * GetValidateCodeRequest. Once that succeeds, a 60 second countdown on the request button, driven
 * by the inner Handler, blocks further requests. Submitting checks that phone, password and code
 * are filled and the phone is well formed, then sends a VipResetPasswordRequest, and a success
 * returns to the previous screen. Both requests report back through this fragment.
 */
package com.misarel.ui.main.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.misarel.request.GetValidateCodeRequest;
import com.misarel.request.VipResetPasswordRequest;
import com.misarel.task.EditIconListener;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.util.T;

public class VipResetPswFragment extends UniteFragment implements View.OnClickListener {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	private boolean mInitView = false;
	
	private Button m_btnBack = null;
	private Button m_btnSubmit = null;
	private Button m_btnRequestCode = null;
	private EditText m_etPhoneNumber = null;
	private EditText m_etCode = null;
	private EditText m_etPassword = null;
	private View m_ivPasswordDel = null;
	
	/**
	 * Seconds left on the countdown; onStartRequestCodeTimer sets it to 60 and each UserHandler
	 * tick lowers it by one.
	 */
	private int mTimerNumber = 60;
	/**
	 * Built with the fragment, so it binds to the Looper of the thread that constructs the
	 * fragment, and every countdown tick runs there.
	 */
	private UserHandler mUserHandler = new UserHandler();

	public VipResetPswFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		mContext = context;
		mListener = listener;
		mLocalService = localService;
		
		mAppData = AppGlobalData.getInstance();
	}

	public void initFragment() {
		if(!mInitView) {
			return;
		}
	}
	public void uninitFragment() {
		// Drops pending ticks and restores the button, so a countdown does not carry on after
		// leaving; this needs initView to have set m_btnRequestCode.
		onStopRequestCodeTimer();
	}
	public void doCallbackEvent(int nEventID) {
		if(!mInitView) {
			return;
		}
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if(id == VipResetPasswordRequest.HASH_CODE) {
			onBackEvent();
		}
		else if(id == GetValidateCodeRequest.HASH_CODE) {
			// The countdown starts only after the server accepts the code request, not when the
			// button is tapped.
			onStartRequestCodeTimer();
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
		View view = inflater.inflate(R.layout.fragment_vip_reset_psw, container, false);
		
		initView(view);
		initFragment();

		mInitView = true;
		
		return view;
	}
	
	private void initView(View layout) {
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		tvTitle.setText("设置/找回VIP密码");
		
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		m_btnBack = (Button) layout.findViewById(R.id.btnBack);
		m_btnSubmit = (Button) layout.findViewById(R.id.btnSubmit);
		m_btnRequestCode = (Button) layout.findViewById(R.id.btnRequestCode);
		m_btnBack.setOnClickListener(this);
		m_btnSubmit.setOnClickListener(this);
		m_btnRequestCode.setOnClickListener(this);
		
		m_ivPasswordDel = layout.findViewById(R.id.ivPasswordDel);
		m_etPhoneNumber = (EditText) layout.findViewById(R.id.etPhoneNumber);
		m_etPassword = (EditText) layout.findViewById(R.id.etPassword);
		m_etCode = (EditText) layout.findViewById(R.id.etCode);

		new EditIconListener(m_etPassword, m_ivPasswordDel);
		
		// Touch cannot focus this field, so the number is normally the one from AppGlobalData
		// rather than one typed in.
		m_etPhoneNumber.setFocusableInTouchMode(false);
		m_etPhoneNumber.clearFocus();
		m_etPhoneNumber.setText(mAppData.mUserTelephone);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnRequestCode:
				onRequestCodeEvent();
				break;
				
			case R.id.btnSubmit:
				onSubmitEvent();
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
	 * Only submit is toggled, so the end of a code request cannot re-enable the request button
	 * that the countdown has just disabled.
	 */
	private void onSetEnabledEvent(boolean enabled) {
		m_btnSubmit.setEnabled(enabled);
	}
	
	private void onSubmitEvent() {
		String strPhoneNumber = m_etPhoneNumber.getText().toString();
		String strPassword = m_etPassword.getText().toString();
		String strCode = m_etCode.getText().toString();
		
		if(TextUtils.isEmpty(strPhoneNumber) || TextUtils.isEmpty(strPassword)) {
			T.showShort(mContext, "手机号码或者密码为空!");
		}
		else {
			if(TextUtils.isEmpty(strCode)) {
				T.showShort(mContext, "验证码为空!");
			} 
			else if(!strPhoneNumber.matches("^1[0-9][0-9]{9}$")) {
				T.showShort(mContext, "手机号码格式错误");
			} 
			else {
				// The phone number is only checked here; the request carries the session id,
				// password and code.
				VipResetPasswordRequest.Builder builder = new VipResetPasswordRequest.Builder();
				builder.setObserverListener(this, this, this);
				builder.setSessionId(mAppData.mSessionId).setVipPassword(strPassword)
				       .setValidateCode(strCode).build();
			}
		}
	}
	
	private void onRequestCodeEvent() {
		String strPhoneNumber = m_etPhoneNumber.getText().toString();
		
		if(TextUtils.isEmpty(strPhoneNumber)) {
			T.showShort(mContext, "手机号码为空!");
		} 
		else if(!strPhoneNumber.matches("^1[0-9][0-9]{9}$")) {
			T.showShort(mContext, "手机号码格式错误");
		} 
		else {
			GetValidateCodeRequest.Builder builder = new GetValidateCodeRequest.Builder();
			builder.setMobile(strPhoneNumber).setObserverListener(this, this, this).build();
		}
	}

	private void onStopRequestCodeTimer() {
		mUserHandler.removeCallbacksAndMessages(null);
		m_btnRequestCode.setEnabled(true);
		m_btnRequestCode.setText("发送验证码");
	}
	
	private void onStartRequestCodeTimer() {
		// Clearing pending ticks first means a second successful code request restarts at 60
		// instead of running two countdowns at once.
		mUserHandler.removeCallbacksAndMessages(null);
		mTimerNumber = 60;
		m_btnRequestCode.setEnabled(false);
		m_btnRequestCode.setText(String.format("%02dS", mTimerNumber));
		mUserHandler.sendEmptyMessageDelayed(UserHandler.EVENT_REQUEST_CODE_TIMER, 1000);
	}
	
	@SuppressLint("HandlerLeak")
	private class UserHandler extends Handler {
		public static final int EVENT_REQUEST_CODE_TIMER = 1;
		
		private void onRequestCodeTimerEvent() {
			// Trace: the button shows 60S at start, each tick a second later lowers and shows the
			// next value, and the tick that finds 01S stops the timer, so the button stays off for
			// about 60 seconds.
			if(mTimerNumber > 1) {
				mTimerNumber--;
				m_btnRequestCode.setText(String.format("%02dS", mTimerNumber));
				mUserHandler.sendEmptyMessageDelayed(UserHandler.EVENT_REQUEST_CODE_TIMER, 1000);
			}
			else {
				onStopRequestCodeTimer();
			}
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
				case EVENT_REQUEST_CODE_TIMER:
					onRequestCodeTimerEvent();
					break;
				
				default:
					break;
			}
			// The tick is handled before the super call, which still passes the message on to the
			// Handler's usual dispatch.
			super.dispatchMessage(msg);
		}
	}
}
