/*
 * Collects a WeChat account number, rejects an empty value, and stores it as the WeChat-type
 * CardInfo in the shared AppGlobalData singleton. The back button and a successful submit both
 * send EVENT_BACK to the OnUniteClickListener from the constructor. On return,
 * RegisterCardFragment shows the WeChat row as set and includes the card in its bind request.
 */
package com.misarel.ui.login;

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
import com.misarel.item.CardInfo;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.WelcomeActivity;
import com.misarel.util.T;

public class RegisterCardWechatFragment extends UniteFragment implements View.OnClickListener {

    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private AppGlobalData mAppData = null;
    private boolean mInitView = false;
    
    private EditText etCardNumber = null;

    public RegisterCardWechatFragment(Context context, OnUniteClickListener listener, LocalService localService) {
        mContext = context;
        mListener = listener;
        mAppData = AppGlobalData.getInstance();
    }

    @Override
    public void initFragment() {

    }

    @Override
    public void uninitFragment() {
        if (!mInitView) {
        }
    }

    @Override
    public void doCallbackEvent(int nEventID) {
        if (!mInitView) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_card_wechat, container, false);

        initView(view);
        initFragment();
        mInitView = true;
        return view;
    }

    private void initView(View layout) {
        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
        tvTitle.setText("绑定帐户");
        Button btnBack = (Button)layout.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        Button btnSubmit = (Button)layout.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        
        etCardNumber = (EditText)layout.findViewById(R.id.etCardNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            onBackEvent();
            break;
            
        case R.id.btnSubmit:
            onSubmitEvent();
            break;

        default:
            break;
        }
    }

    private void onBackEvent() {
        if (mListener != null) {
            mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
        }
    }

    /**
     * Only the account field is required. An empty value shows a prompt and returns with nothing
     * stored.
     */
    private void onSubmitEvent() {
        String strCardNumber = etCardNumber.getText().toString();
        if (TextUtils.isEmpty(strCardNumber)) {
            T.showShort(mContext, "请输入微信帐号");
            return;
        }
        
        CardInfo info = new CardInfo();
        info.type = CardInfo.E_CARD_TYPE_WECHAT;
        // A WeChat entry carries only the account number, so bank and holder are set to empty
        // strings.
        info.depositBank = "";
        info.cardHolder = "";
        info.cardNumber = strCardNumber;
        // This replaces any earlier WeChat card. RegisterCardFragment treats the WeChat row as set
        // as soon as this field is non-null.
        mAppData.wechatCard = info;
        
        if (mListener != null) {
            mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
        }
    }

}
