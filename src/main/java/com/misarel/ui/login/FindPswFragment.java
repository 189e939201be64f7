/*
 * Drives the password-reset screen: the user enters a phone number, requests a validation code,
 * then submits the number, code and new password. onClick routes each button to a validator that
 * builds a GetValidateCodeRequest or a ResetPasswordRequest with this fragment as listener, and
 * the results come back by request id in onParseSuccess and onFailSession. A successful code
 * request starts a one-second Handler countdown on the request button through the shared
 * mTimerNumber field; the countdown is cancelled when it runs out and in uninitFragment. A
 * successful reset asks the listener to go to the login group.
 */
package com.misarel.ui.login;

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
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.request.GetValidateCodeRequest;
import com.misarel.request.ResetPasswordRequest;
import com.misarel.task.EditIconListener;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.WelcomeActivity;

public class FindPswFragment extends UniteFragment implements View.OnClickListener{
	
	/**
	 * Runs the countdown on the Looper of the thread that built the fragment; each tick lowers
	 * mTimerNumber and posts the next tick one second later.
	 */
	@SuppressLint("HandlerLeak")
	private class UserHandler extends Handler{
		public static final int EVENT_REQUEST_CODE_TIMER = 0x01;
		private void onRequestCodeTimerEvent(){
			// Starting from 60, the ticks show 59S down to 01S; the tick that finds 1 stops the
			// timer and restores the button, about 60 seconds after the start.
			if(mTimerNumber > 1){
				mTimerNumber = mTimerNumber - 1;
				m_btnRequestCode.setText(String.format("%02dS", mTimerNumber));
				mUserHandler.sendEmptyMessageDelayed(EVENT_REQUEST_CODE_TIMER, 1000);
			}else{
				onStopRequestCodeTimer();
			}
		}
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case EVENT_REQUEST_CODE_TIMER:
				onRequestCodeTimerEvent();
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}	
	}	
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Set only after the views are found in onCreateView; doCallbackEvent returns early until
	 * then.
	 */
	private boolean mInitView = false;
	private Button m_btnBack = null;
	private Button m_btnSubmit = null;
	private Button m_btnRequestCode = null;
	private EditText m_etPhoneNumber = null;
	private EditText m_etCode = null;
	private EditText m_etPassword = null;
	private View m_tvPhoneDel = null;
	private View m_ivPasswordDel = null;
	/**
	 * Seconds left in the countdown, reset to 60 on each start and shown with %02d, so 5 appears
	 * as 05S.
	 */
	private int mTimerNumber = 60;
	private UserHandler mUserHandler = new UserHandler();
	
	public FindPswFragment(Context context, OnUniteClickListener listener, LocalService service) {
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
		// Cancels any pending tick and re-enables the request button, so no countdown keeps
		// running after the fragment is uninitialised.
		onStopRequestCodeTimer();
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView)
			return;
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// Results are told apart by request id: a reset success navigates to login, and a code
		// success starts the countdown.
		if(id == ResetPasswordRequest.HASH_CODE){
			if(null != mListener){
				mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_LOGIN_GROUP, null, null);
			}
		}else if(id == GetValidateCodeRequest.HASH_CODE){
			onStartRequestCodeTimer();			
		}
	}
	
	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		// Both request kinds show the server's error text; displayToast ignores an empty message.
		if(id == ResetPasswordRequest.HASH_CODE){
			displayToast(errorInfo);
		}else if(id == GetValidateCodeRequest.HASH_CODE){
			displayToast(errorInfo);
		}
	}
	
	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		onSetEnabledEvent(true);
	}
	
	@Override
	public void onPreLoadObserver(int id) {
		// Only submit is disabled while a request loads; the request-code button is governed by
		// the countdown instead.
		onSetEnabledEvent(false);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_psw, container, false);
		initView(view);
		initFragment();
		
		mInitView = true;
		return view;
	}
	
	private void initView(View layout) {
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.text_login_find_psw);
		
		m_btnBack = (Button) layout.findViewById(R.id.btnBack);
		m_btnSubmit = (Button) layout.findViewById(R.id.btnSubmit);
		m_btnRequestCode = (Button) layout.findViewById(R.id.btnRequestCode);
		m_btnBack.setOnClickListener(this);
		m_btnSubmit.setOnClickListener(this);
		m_btnRequestCode.setOnClickListener(this);
		
		m_tvPhoneDel = layout.findViewById(R.id.tvPhoneDel);
		m_ivPasswordDel = layout.findViewById(R.id.ivPasswordDel);
		m_etPhoneNumber = (EditText) layout.findViewById(R.id.etPhoneNumber);
		m_etPassword = (EditText) layout.findViewById(R.id.etPassword);
		m_etCode = (EditText) layout.findViewById(R.id.etCode);
		
		// The phone field's clear icon also clears the password field; the password listener is
		// not kept because its constructor wires itself.
		EditIconListener phoneIconListener = new EditIconListener(m_etPhoneNumber, m_tvPhoneDel);
		phoneIconListener.setRelateTextView(m_etPassword);
		new EditIconListener(m_etPassword, m_ivPasswordDel);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	
	private void onBackEvent(){
		if(null != mListener){
			mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
		}
	}
	
	private void displayToast(String text){
		if(!TextUtils.isEmpty(text)){
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void onSetEnabledEvent(boolean enable){
		m_btnSubmit.setEnabled(enable);
	}
	
	private void onSubmitEvent(){
		String strPhoneNumber = m_etPhoneNumber.getText().toString();
		String strPassword = m_etPassword.getText().toString();
		String strCode = m_etCode.getText().toString();
		
		// Checks run in order and stop at the first failure: empty phone or password, then empty
		// code, then format. The pattern needs exactly 11 digits starting with 1, so 13800138000
		// passes while 1380013800 (ten digits) and 23800138000 fail.
		if(TextUtils.isEmpty(strPhoneNumber) || TextUtils.isEmpty(strPassword)){
			displayToast("手机号码或者密码为空!");
		}else if(TextUtils.isEmpty(strCode)){
			displayToast("验证码为空!");
		}else if (!strPhoneNumber.matches("^1[0-9][0-9]{9}$")) {
			displayToast("手机号码格式错误");
		} else {
			ResetPasswordRequest.Builder builder = new ResetPasswordRequest.Builder();
			// This fragment is passed as all three observer listeners; the outcome is matched back
			// by ResetPasswordRequest.HASH_CODE in the callbacks above.
			builder.setObserverListener(this, this, this).setMobile(strPhoneNumber).setPassword(strPassword).setValidateCode(strCode).build();
		}
	}
	
	/**
	 * Only the phone number is validated before asking for a code, and the countdown starts on the
	 * server's success, not on the click itself.
	 */
	private void onRequestCodeEvent(){
		String strPhoneNumber = m_etPhoneNumber.getText().toString();
		if(TextUtils.isEmpty(strPhoneNumber)){
			displayToast("手机号码为空!");
		}else if(!strPhoneNumber.matches("^1[0-9][0-9]{9}$")){
			displayToast("手机号码格式错误");
		}else{
			GetValidateCodeRequest.Builder builder = new GetValidateCodeRequest.Builder();
			builder.setMobile(strPhoneNumber).setObserverListener(this, this, this).build();
		}
	}
	
	private void onStopRequestCodeTimer(){
		// Removing every pending message ends the countdown whichever tick is queued.
		mUserHandler.removeCallbacksAndMessages(null);
		m_btnRequestCode.setEnabled(true);
		m_btnRequestCode.setText("发送验证码");
	}
	
	// Starts a 60 second countdown on the request code button, ticking once per second
	private void onStartRequestCodeTimer(){
		// Clearing pending ticks first keeps a repeated success from running two tick chains at
		// once, which would count down twice per second.
		mUserHandler.removeCallbacksAndMessages(null);
		mTimerNumber = 60;
		// The button stays disabled until onStopRequestCodeTimer runs.
		m_btnRequestCode.setEnabled(false);
		m_btnRequestCode.setText(String.format("%02dS", mTimerNumber));
		mUserHandler.sendEmptyMessageDelayed(UserHandler.EVENT_REQUEST_CODE_TIMER, 1000);
	}

}
