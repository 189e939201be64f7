/*
 * Drives the login screen: it validates the phone number and password, sends a LoginRequest with
 * this fragment as listener, and on success routes to the next screen according to the
 * registration progress held in AppGlobalData. After each successful login the phone number is
 * saved in a private "login" preferences file, and it is restored into the form when the view is
 * created. Navigation, back and forgot-password are all passed to OnUniteClickListener as
 * WelcomeActivity event ids.
 */
package com.misarel.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.misarel.item.LoginResponse;
import com.misarel.request.LoginRequest;
import com.misarel.task.EditIconListener;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.WelcomeActivity;

public class LoginFragment extends UniteFragment implements View.OnClickListener{
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Set in onCreateView before initView and initFragment, so the initFragment call there passes
	 * its guard; a call before any view exists returns early.
	 */
	private boolean mInitView = false;
	private Button m_btnLogin = null;
	private Button m_btnForgetPsw = null;
	private Button m_btnBack = null;
	private EditText m_etPhoneNumber = null;
	private EditText m_etPassword = null;
	
	public LoginFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment() {
		if(!mInitView)
			return;
		readAccount();
	}

	@Override
	public void uninitFragment() {
    }

	@Override
	public void doCallbackEvent(int nEventID) { 
		if(!mInitView)
			return;
		

	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if(id == LoginRequest.HASH_CODE){
			// Continue with the registration step the user has reached
			if(mAppData.regProgress == LoginResponse.E_REG_PROGRESS_REGISTER_CARD){
				mAppData.mUserTelephone = m_etPhoneNumber.getText().toString();
				onSendUserEvent(WelcomeActivity.EVENT_GOTO_MAIN_ACTIVITY);
			}
			else if(mAppData.regProgress == LoginResponse.E_REG_PROGRESS_REGISTER){
				onSendUserEvent(WelcomeActivity.EVENT_GOTO_REGISTER_MORE_GROUP);
			}
			else if(mAppData.regProgress == LoginResponse.E_REG_PROGRESS_REGISTER_MORE){
				onSendUserEvent(WelcomeActivity.EVENT_GOTO_REGISTER_CARD_GROUP);
			} 
			
			// Runs after any navigation event and for every successful login, whatever the
			// progress value.
			saveAccount();
			
		} 
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		if(id == LoginRequest.HASH_CODE){
			displayToast(errorInfo);			
		}
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		// Login and forgot-password are disabled from the start of a request until it finishes, so
		// a second tap cannot start another request meanwhile.
		onSetEnabledEvent(true);
	}

	@Override
	public void onPreLoadObserver(int id) {
		onSetEnabledEvent(false);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		mInitView = true;
		initView(view);
		initFragment();
		
		return view;
	}
	
	private void initView(View layout){
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.text_login);
		
		m_btnBack = (Button) layout.findViewById(R.id.btnBack);
		m_btnLogin = (Button) layout.findViewById(R.id.btnLogin);
		m_btnForgetPsw = (Button) layout.findViewById(R.id.btnForgetPsw);
		m_btnBack.setOnClickListener(this);
		m_btnLogin.setOnClickListener(this);
		m_btnForgetPsw.setOnClickListener(this);
		
		m_etPhoneNumber = (EditText) layout.findViewById(R.id.etPhoneNumber);
		m_etPassword = (EditText) layout.findViewById(R.id.etPassword);
		
		// Clearing the phone number also clears the password; the password's clear listener wires
		// itself, so no reference is kept.
		EditIconListener phoneIconListener = new EditIconListener(m_etPhoneNumber, layout.findViewById(R.id.tvPhoneDel));
		phoneIconListener.setRelateTextView(m_etPassword);
		new EditIconListener(m_etPassword, layout.findViewById(R.id.ivPasswordDel));
	}
	
	private void onSetEnabledEvent(boolean enable){
		m_btnLogin.setEnabled(enable);
		m_btnForgetPsw.setEnabled(enable);
	}
	
	private void onSendUserEvent(int nEventId){
		if (null != mListener) {
			mListener.onUniteClickEvent(nEventId, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			onLoginEvent();
			break;
		case R.id.btnForgetPsw:
			onForgetPswEvent();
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

	private void onLoginEvent(){
		String strPhoneNumber = m_etPhoneNumber.getText().toString();
		String strPassword = m_etPassword.getText().toString();
		// Emptiness is checked before format; the number must be exactly 11 digits beginning with
		// 1, for example 13912345678.
		if(TextUtils.isEmpty(strPhoneNumber) || TextUtils.isEmpty(strPassword)){
			displayToast("用户名或者密码为空,请确认!");
		}else if (!strPhoneNumber.matches("^1[0-9][0-9]{9}$")) {
			displayToast("手机号码格式错误");
		}else{
			// The number is stored globally before the request goes out, so it stays set even if
			// the login then fails.
			mAppData.mUserTelephone = strPhoneNumber;
			
			LoginRequest.Builder builder = new LoginRequest.Builder();
			// This fragment is passed as all three observer listeners; results return by
			// LoginRequest.HASH_CODE in the callbacks above.
			builder.setObserverListener(this, this, this).setMobile(strPhoneNumber).setPassword(strPassword).build();			
		}
	}
	
	private void onForgetPswEvent(){
		if(null != mListener){
			mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_FIND_PSW_GROUP, null, null);
		}
	}	
	
	private void readAccount() {
		// Both reads default to empty; because saveAccount removes the password key, the phone
		// number comes back while the password field is normally restored empty.
		SharedPreferences sharedPreferences = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
		m_etPhoneNumber.setText(sharedPreferences.getString("account", ""));
		m_etPassword.setText(sharedPreferences.getString("password", ""));
	}

	private void saveAccount() {
		// Only the phone number is kept; removing the password key drops any password written
		// earlier, and commit() writes synchronously.
		SharedPreferences.Editor editor = mContext.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
		editor.putString("account", m_etPhoneNumber.getText().toString());
		editor.remove("password");
		editor.commit();
	}
}
