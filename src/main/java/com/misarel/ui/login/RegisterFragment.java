/*
 * Registers a new user with a mobile number, password and SMS validation code. Requesting a code
 * and submitting each check the number format first, then send a request whose observer is this
 * fragment. Results come back through onParseSuccess, matched by request HASH_CODE. A sent code
 * starts a 60-second countdown on the request button, driven by a Handler that posts itself a
 * message every second. A successful registration moves on to the next registration screen. Server
 * errors are shown as toasts. The submit button is disabled while any request is in flight.
 */
package com.misarel.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.misarel.request.RegisterRequest;
import com.misarel.task.EditIconListener;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.WelcomeActivity;

public class RegisterFragment extends UniteFragment implements View.OnClickListener {
    private final static String TAG = RegisterFragment.class.getSimpleName();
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
    private TextView m_tvUserProtocol = null;
    
    /**
     * Seconds left on the resend countdown. It is reset to 60 each time a code request succeeds.
     */
    private int mTimerNumber = 60;
    /**
     * Created along with the fragment, so its messages run on the looper of the thread that
     * constructed the fragment. Its pending messages are cleared whenever the timer starts or
     * stops.
     */
    private UserHandler mUserHandler = new UserHandler();
    
    public RegisterFragment(Context context, OnUniteClickListener listener, LocalService localService) {
        mContext = context;
        mListener = listener;
        mLocalService = localService;
        
        mAppData = AppGlobalData.getInstance();
    }

    @Override
    public void initFragment() {

    }

    /**
     * Stops the countdown and drops any pending tick, so no delayed message updates the button
     * after the fragment is torn down.
     */
    @Override
    public void uninitFragment() {
        super.uninitFragment();        
        onStopRequestCodeTimer();
    }

    @Override
    public void doCallbackEvent(int nEventID) { 
        if (!mInitView) {
        }
    }

    /**
     * A successful registration moves on to the next registration screen. A successful code
     * request starts the countdown, which means the button stays enabled if sending the code
     * failed.
     */
    @Override
    public void onParseSuccess(Object t, int requestId, Object o) {
        if (requestId == RegisterRequest.HASH_CODE) {
            if (mListener != null) {
                mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_REGISTER_MORE_GROUP, null, null);
            }
        } else if (requestId == GetValidateCodeRequest.HASH_CODE) {
            onStartRequestCodeTimer();
        }
    }
    
    /**
     * Shows the server's error text. displayToast ignores empty text.
     */
    @Override
    public void onFailSession(String errorInfo, int errorCode, int id, Object o) {
        displayToast(errorInfo);
    }
    
    @Override
    public void onLoadFinishObserver(int requestId, Object o) {
        onSetEnabledEvent(true);
    }

    @Override
    public void onPreLoadObserver(int requestId) {
        onSetEnabledEvent(false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        initView(view);
        initFragment();
        mInitView = true;
        return view;
    }

    private void initView(View layout) {
        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.text_login_register_new_user);
        m_btnBack = (Button)layout.findViewById(R.id.btnBack);
        m_btnSubmit = (Button)layout.findViewById(R.id.btnSubmit);
        m_btnRequestCode = (Button)layout.findViewById(R.id.btnRequestCode);
        m_btnBack.setOnClickListener(this);
        m_btnSubmit.setOnClickListener(this);
        m_btnRequestCode.setOnClickListener(this);
        
        m_etPhoneNumber = (EditText)layout.findViewById(R.id.etPhoneNumber);
        m_etPassword = (EditText)layout.findViewById(R.id.etPassword);
        m_etCode = (EditText)layout.findViewById(R.id.etCode);
        
        m_tvUserProtocol = (TextView)layout.findViewById(R.id.tvUserProtocol);
        
        String strContent = "<u>用户协议</u>";
        m_tvUserProtocol.setText(Html.fromHtml(strContent));
        m_tvUserProtocol.setOnClickListener(this);
        
        new EditIconListener(m_etPhoneNumber, layout.findViewById(R.id.tvPhoneDel)).setRelateTextView(m_etPassword);
        new EditIconListener(m_etPassword, layout.findViewById(R.id.ivPasswordDel));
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
    
    private void displayToast(String strError) {
        if (TextUtils.isEmpty(strError)) return;
        Toast.makeText(mContext, strError, Toast.LENGTH_SHORT).show();
    }

    private void onBackEvent() {
        if (mListener != null) {
            mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
        }
    }
    
    private void onSetEnabledEvent(boolean enable) {
        m_btnSubmit.setEnabled(enable);
    }
    
    /**
     * Checks run in order: phone or password empty, then code empty, then phone format. The first
     * failure shows a toast and returns, so a request is built only when all three pass.
     */
    private void onSubmitEvent() {
        String strPhoneNumber = m_etPhoneNumber.getText().toString();
        String strPassword = m_etPassword.getText().toString();
        String strCode = m_etCode.getText().toString();
        if (TextUtils.isEmpty(strPhoneNumber) || TextUtils.isEmpty(strPassword)) {
            displayToast("手机号码或者密码为空!");
            return;
        }
        if (TextUtils.isEmpty(strCode)) {
            displayToast("验证码为空!");
            return;
        }
        // Accepts exactly 11 digits starting with 1. For example, 12345678901 passes, while a
        // 10-digit number or one starting with 2 fails.
        if (!strPhoneNumber.matches("^1[0-9][0-9]{9}$")) {
            displayToast("手机号码格式错误");
            return;
        }
        
        RegisterRequest.Builder builder = new RegisterRequest.Builder();
        builder.setObserverListener(this, this, this).setMobile(strPhoneNumber).setPassword(strPassword).setValidateCode(strCode).build();
    }

    /**
     * Checks the number the same way submit does before asking for a code. The countdown starts
     * only when onParseSuccess reports that the code request succeeded.
     */
    private void onRequestCodeEvent() {
        String strPhoneNumber = m_etPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(strPhoneNumber)) {
            displayToast("手机号码为空!");
            return;
        }
        if (!strPhoneNumber.matches("^1[0-9][0-9]{9}$")) {
            displayToast("手机号码格式错误");
            return;
        }
        
        GetValidateCodeRequest.Builder builder = new GetValidateCodeRequest.Builder();
        builder.setMobile(strPhoneNumber).setObserverListener(this, this, this).build();
    }
    
    private void onStopRequestCodeTimer() {
        mUserHandler.removeCallbacksAndMessages(null);
        
        m_btnRequestCode.setEnabled(true);
        m_btnRequestCode.setText("发送验证码");
    }
    
    /**
     * Clears any running countdown first, so a second success cannot start a second chain of ticks
     * that would count down twice as fast. It shows 60S at once and schedules the first tick one
     * second later.
     */
    private void onStartRequestCodeTimer() {
        mUserHandler.removeCallbacksAndMessages(null);
        
        mTimerNumber = 60;
        m_btnRequestCode.setEnabled(false);
        m_btnRequestCode.setText(String.format("%02dS", mTimerNumber));
        mUserHandler.sendEmptyMessageDelayed(UserHandler.EVENT_REQUEST_CODE_TIMER, 1000);
    }

    
    @SuppressLint("HandlerLeak")
    private class UserHandler extends Handler {
        public final static int EVENT_REQUEST_CODE_TIMER        = 1;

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
        
        /**
         * Counts down one step per second: 60S, 59S, and so on down to 01S. The next tick finds
         * the count at 1 and restores the button, about 60 seconds after the start. The two-digit
         * format turns 9 into 09S.
         */
        private void onRequestCodeTimerEvent() {
            if (mTimerNumber > 1) {
                mTimerNumber--;
                m_btnRequestCode.setText(String.format("%02dS", mTimerNumber));
                mUserHandler.sendEmptyMessageDelayed(UserHandler.EVENT_REQUEST_CODE_TIMER, 1000);
            } else {
                onStopRequestCodeTimer();
            }
        }
    }
}
