/*
 * Lets the user publish a shipment request through a form with sender, receiver, goods, memo and
 * expected price. Tapping the publish button reads the form, checks it field by field and sends an
 * AddLogisticsRequest. The checks stop at the first problem and show the prompt for that field, so
 * one tap shows at most one prompt. A parsed response to the request raises
 * EVENT_GOTO_USER_LOGISTICS through the listener, and a failure shows the error text. The back
 * button raises EVENT_BACK.
 */
package com.misarel.ui.main.logistics;

import android.content.Context;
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
import com.misarel.request.AddLogisticsRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

public class LogisticsPublishFragment extends UniteFragment implements View.OnClickListener {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	
	public LogisticsPublishFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	
	public void initFragment() {
	}

	public void uninitFragment() {
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		// Events that arrive before onCreateView sets mInitView are dropped; no event id has its
		// own case.
		if (!mInitView) {
			return ;
		}
		
		switch (nEventID) {
		default:
			break;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_logistics_publish, container, false);
		mInitView = true;
		initView(view);
		initFragment();

		return view;
	}

	private void initView(View layout) {
		TextView textView = (TextView)layout.findViewById(R.id.tvTitle);
		textView.setText("物流计划");
		
		Button button = (Button)layout.findViewById(R.id.btnBack);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		
		// The same local is reused for the publish button; both buttons go to onClick, which tells
		// them apart by view id.
		button = (Button)layout.findViewById(R.id.btnPublish);
		button.setOnClickListener(this);
		
		((Button)layout.findViewById(R.id.btnChoose)).setVisibility(View.GONE);

		// This must run before any publish tap, because onPublishEvent reads every EditText that
		// initSubviews looks up.
		initSubviews(layout);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPublish:
			onPublishEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		}
	}
		
	private void onBackEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void onPublishEvent() {
		// All sixteen fields are read first, before any check runs.
		String senderName = etSenderName.getText().toString();
		String senderCompany = etSenderCompany.getText().toString();
		String senderCity = etSenderCity.getText().toString();
		String senderAddress = etSenderAddress.getText().toString();
		String senderPhone = etSenderPhone.getText().toString();
		
		String recverName = etRecverName.getText().toString();
		String recverCompany = etRecverCompany.getText().toString();
		String recverCity = etRecverCity.getText().toString();
		String recverAddress = etRecverAddress.getText().toString();
		String recverPhone = etRecverPhone.getText().toString();
		
		String goodName = etGoodName.getText().toString();
		String goodNum =etGoodNum.getText().toString();
		String goodWeight =etGoodWeight.getText().toString();
		String goodCapacity = etGoodCapacity.getText().toString();
		String memo = etMemo.getText().toString();
		String price = etPrice.getText().toString();
		// The checks run in this fixed order and stop at the first empty field. The two street
		// addresses, the weight, the capacity and the memo are never required.
		if(TextUtils.isEmpty(senderName)){
			displayToast("请输入发货人联系人");
		}else if(TextUtils.isEmpty(senderCompany)){
			displayToast("请输入发货人公司");
		}else if(TextUtils.isEmpty(senderCity)){
			displayToast("请输入发货人所在地");
		}else if(TextUtils.isEmpty(senderPhone)){
			displayToast("请输入发货人电话");
		}else if(TextUtils.isEmpty(recverName)){
			displayToast("请输入收货人联系人");
		}else if(TextUtils.isEmpty(recverCompany)){
			displayToast("请输入收货人公司");
		}else if(TextUtils.isEmpty(recverCity)){
			displayToast("请输入收货人所在地");
		}else if(TextUtils.isEmpty(recverPhone)){
			displayToast("请输入收货人电话");
		}else if(TextUtils.isEmpty(goodName)){
			displayToast("请输入货物名称");
		}else if(TextUtils.isEmpty(goodNum)){
			displayToast("请输入包装总件数");
		}else{
			// A piece count of zero, or one past an int's range, gets the same prompt as an empty field.
			int iGoodNum;
			// Text that is not a whole number, such as 2.5 or 1e3, also lands in the catch and
			// gets the piece-count prompt.
			try {
				iGoodNum = Integer.parseInt(goodNum);
			} catch (NumberFormatException e) {
				displayToast("请输入包装总件数");
				return;
			}
			if(iGoodNum == 0){
				displayToast("请输入包装总件数");
			}else if(TextUtils.isEmpty(price)){
				displayToast("请输入期望金额");
			}else{
				// Zero, or a price past an int's range, counts as a missing price.
				int iPrice;
				try {
					// The price takes whole units only; text such as 12.5 fails to parse and gets
					// the price prompt.
					iPrice = Integer.parseInt(price);
				} catch (NumberFormatException e) {
					displayToast("请输入期望金额");
					return;
				}
				if(iPrice == 0){
					displayToast("请输入期望金额");
				}else{
					// Weight and capacity are optional. Left empty, each is sent as 0; past an int's
					// range, each is asked for again.
					int iGoodWeight = 0;
					if(!TextUtils.isEmpty(goodWeight)){
						try {
							// A weight that is not a whole number, such as 3.5, also gets the
							// weight prompt and stops the publish.
							iGoodWeight = Integer.parseInt(goodWeight);
						} catch (NumberFormatException e) {
							displayToast("请输入总重量");
							return;
						}
					}
					int iGoodCapacity = 0;
					if(!TextUtils.isEmpty(goodCapacity)){
						try {
							// A capacity that is not a whole number also gets the capacity prompt
							// and stops the publish.
							iGoodCapacity = Integer.parseInt(goodCapacity);
						} catch (NumberFormatException e) {
							displayToast("请输入总体积");
							return;
						}
					}
					AddLogisticsRequest.Builder builder = new AddLogisticsRequest.Builder();
					builder.setObserverListener(this, this, this);
					// The price is sent to setExpectedAmount in hundredths, so an entry of 150
					// goes out as 15000. The weight and capacity go out as parsed, or as 0 when
					// left empty.
					builder.setSessionId(mAppData.mSessionId)
							.setSenderInfo(senderName,senderCompany,senderCity,senderAddress,senderPhone)
							.setRecverInfo(recverName, recverCompany, recverCity, recverAddress, recverPhone)
							.setGoodName(goodName).setGoodNum(iGoodNum)
							.setTotalWeight(iGoodWeight).setTotalCapacity(iGoodCapacity).setDescription(memo)
							.setExpectedAmount(iPrice * 100)
							.build();
				}
			}
		}
		
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		
		// The screen moves on only for this request's response and only when a listener is set;
		// the form fields are not cleared here.
		if(id == AddLogisticsRequest.HASH_CODE && mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_LOGISTICS, null, null);
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		// Failures carrying any other request id are ignored.
		if(id == AddLogisticsRequest.HASH_CODE){
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		
	}

	@Override
	public void onPreLoadObserver(int id) {
		
	}
	/**
	 * Each of these fields is set in initSubviews from the fragment_logistics_publish layout and
	 * read in onPublishEvent.
	 */
	private EditText etSenderName;
	private EditText etSenderCompany;
	private EditText etSenderCity;
	private EditText etSenderAddress;
	private EditText etSenderPhone;
	private EditText etRecverName;
	private EditText etRecverCompany;
	private EditText etRecverCity;
	private EditText etRecverAddress;
	private EditText etRecverPhone;
	private EditText etGoodName;
	private EditText etGoodNum;
	private EditText etGoodWeight;
	private EditText etGoodCapacity;
	private EditText etMemo;
	private EditText etPrice;
	private  void initSubviews(View layout){
		etSenderName = (EditText) layout.findViewById(R.id.etSenderName);
		etSenderCompany= (EditText) layout.findViewById(R.id.etSenderCompany);
		etSenderCity = (EditText) layout.findViewById(R.id.etSenderCity);
		etSenderAddress = (EditText) layout.findViewById(R.id.etSenderAddress);
		etSenderPhone = (EditText) layout.findViewById(R.id.etSenderPhone);
		etRecverName= (EditText) layout.findViewById(R.id.etRecverName);
		etRecverCompany= (EditText) layout.findViewById(R.id.etRecverCompany);
		etRecverCity = (EditText) layout.findViewById(R.id.etRecverCity);
		etRecverAddress = (EditText) layout.findViewById(R.id.etRecverAddress);
		etRecverPhone = (EditText) layout.findViewById(R.id.etRecverPhone);
		etGoodName= (EditText) layout.findViewById(R.id.etGoodName);
		etGoodNum= (EditText) layout.findViewById(R.id.etGoodNum);
		etGoodWeight = (EditText) layout.findViewById(R.id.etGoodWeight);
		etGoodCapacity = (EditText) layout.findViewById(R.id.etGoodCapacity);
		etMemo= (EditText) layout.findViewById(R.id.etMemo);
		etPrice = (EditText)layout.findViewById(R.id.etPrice);
	}
	/**
	 * Empty text shows no toast; every call in this file passes a fixed, non-empty prompt.
	 */
	private void displayToast(String text){
		if(!TextUtils.isEmpty(text))
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}
}
