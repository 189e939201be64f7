/*
 * Collects an Alipay account number and keeps it in the app's global state: submit builds a
 * CardInfo, stores it in AppGlobalData.alipayCard and asks the listener to go back. No request is
 * sent from this screen.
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

public class RegisterCardAlipayFragment extends UniteFragment implements View.OnClickListener{
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Set at the end of onCreateView; uninitFragment and doCallbackEvent return early before then.
	 */
	private boolean mInitView = false;
	private EditText etCardNumber = null;
	
	public RegisterCardAlipayFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment() {
		
	}

	@Override
	public void uninitFragment() {
		if(!mInitView)
			return;
	}

	@Override
	public void doCallbackEvent(int nEventID) { 
		if(!mInitView)
			return;
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_card_alipay, container, false);
		initView(view);
		initFragment();
		
		mInitView = true;
		return view;
	}
	
	private void initView(View layout) {
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		tvTitle.setText("绑定帐户");
		Button btnBack = (Button) layout.findViewById(R.id.btnBack);
		Button btnSubmit = (Button) layout.findViewById(R.id.btnSubmit);
		
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		etCardNumber = (EditText) layout.findViewById(R.id.etCardNumber);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	
	private void onSubmitEvent(){
		String cardNumber = etCardNumber.getText().toString();
		// Only emptiness is checked; any non-empty text is accepted as the account.
		if(TextUtils.isEmpty(cardNumber)){
			T.showShort(mContext, "请输入支付宝帐号");
		}else{
			// Holder and bank are set to empty strings for this card type, and each submit
			// replaces any card stored earlier.
			CardInfo info = new CardInfo();
			info.type = CardInfo.E_CARD_TYPE_ALIPAY;
			info.cardNumber = cardNumber;
			info.cardHolder = "";
			info.depositBank = "";
			mAppData.alipayCard = info;
			// Back is signalled only after the card is stored, with the same EVENT_BACK as the
			// back button.
			if(null != mListener){
				mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
			}
		}
	}
}
