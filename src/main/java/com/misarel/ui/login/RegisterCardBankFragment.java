/*
 * Collects bank account details (bank, holder name, card number) on a form, checks that none is
 * empty, and stores them as the bank-type CardInfo in the shared AppGlobalData singleton.
 * Navigation is left to the OnUniteClickListener passed in at construction. The back button and a
 * successful submit both send it EVENT_BACK, so the caller owns the screen stack. The stored card
 * is later read by RegisterCardFragment, which marks the bank row as set and includes the card
 * when it sends the bind request.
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

public class RegisterCardBankFragment extends UniteFragment implements View.OnClickListener {

    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private AppGlobalData mAppData = null;
    private boolean mInitView = false;
    
    private EditText etCardBank;
    private EditText etCardName;
    private EditText etCardNumber;

    public RegisterCardBankFragment(Context context, OnUniteClickListener listener, LocalService localService) {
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
        View view = inflater.inflate(R.layout.fragment_register_card_bank, container, false);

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
        
        etCardBank = (EditText)layout.findViewById(R.id.etCardBank);
        etCardName = (EditText)layout.findViewById(R.id.etCardName);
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
     * Reads all three fields and then checks them in order: bank, holder name, card number. The
     * first empty one shows a short prompt and returns, so nothing is stored. For example, a
     * filled bank and an empty name stop at the name check, and the card number is never checked.
     */
    private void onSubmitEvent() {
        String strCardBank = etCardBank.getText().toString();
        String strCardName = etCardName.getText().toString();
        String strCardNumber = etCardNumber.getText().toString();
        if (TextUtils.isEmpty(strCardBank)) {
            T.showShort(mContext, "请输入开户行");
            return;
        }
        if (TextUtils.isEmpty(strCardName)) {
            T.showShort(mContext, "请输入持卡人姓名");
            return;
        }
        if (TextUtils.isEmpty(strCardNumber)) {
            T.showShort(mContext, "请输入卡号");
            return;
        }
        
        CardInfo info = new CardInfo();
        info.type = CardInfo.E_CARD_TYPE_BANK;
        info.depositBank = strCardBank;
        info.cardHolder = strCardName;
        info.cardNumber = strCardNumber;        
        // This overwrites any bank card stored earlier. RegisterCardFragment reads the field to
        // draw the row's check mark and to build the card list it submits.
        mAppData.protocolCard = info;
        
        // Returns only after the card is stored, so the list screen it goes back to can already
        // show the bank row as set. Pressing back without submitting leaves any earlier card
        // untouched.
        if (mListener != null) {
            mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
        }
    }
    
}
