/*
 * Shows one shipment request, the one held in AppGlobalData.mSelectLogisticsInfo, and lets the
 * user submit a price offer for it. The screen lists the shipper's company, contact and phone,
 * both parties' details, and the goods. initView looks up every view and wires the back and offer
 * buttons; initFragment then fills those views from the selected request. The offer button parses
 * the typed amount, turns it into hundredths and sends an OfferLogisticsRequest. On success a
 * toast is shown and the screen goes back; on failure the server's error text is shown.
 */
package com.misarel.ui.main.logistics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsInfo;
import com.misarel.request.OfferLogisticsRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

/**
 * 求物流方案报价详情
 *
 */
public class LogisticsPlanOfferFragment extends UniteFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	
	public LogisticsPlanOfferFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}

	public void initFragment() {
		// Before onCreateView has run, the view fields are still null, so this returns without
		// touching them.
		if (mInitView) {
			updateSubviews(mAppData.mSelectLogisticsInfo);
			updateMoreSubviews(mAppData.mSelectLogisticsInfo);
		}
	}

	public void uninitFragment() {
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView)
			return;	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_logistics_plan_offer, container, false);
		
		// The flag is set before initView and initFragment so that initFragment fills the views on
		// the first display.
		mInitView = true;
		initView(view);
		initFragment();

		return view;
	}

	private void initView(View layout) {
		((TextView)layout.findViewById(R.id.tvTitle)).setText("求购单详情");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnChoose).setVisibility(View.GONE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		
		
		initSubviews(layout);
		
		initMoreSubviews(layout);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btnOffer: 
			onOfferLogisticsEvent();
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



	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if(id == OfferLogisticsRequest.HASH_CODE){
			Toast.makeText(mContext, "报价成功", Toast.LENGTH_SHORT).show();
			// After a successful offer, the screen leaves through the same EVENT_BACK that the
			// back button raises.
			onBackEvent();
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		// Only failures of the offer request are shown; failures carrying any other id are
		// ignored.
		if(id == OfferLogisticsRequest.HASH_CODE){
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		if(id == OfferLogisticsRequest.HASH_CODE){
			
		}
		
	}

	@Override
	public void onPreLoadObserver(int id) {
		
	}

	private Button btOffer;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	private void onOfferLogisticsEvent(){
		String sprice = etOffer.getText().toString();
		// An empty field stops here with the prompt; no request is built.
		if(TextUtils.isEmpty(sprice)){
			Toast.makeText(mContext, "请输入报价", Toast.LENGTH_SHORT).show();
		}else{
			float amount;
			try {
				amount = Float.valueOf(sprice);
			} catch (NumberFormatException e) {
				// Text that is no number, such as a lone ".", gets the same prompt as an empty field.
				Toast.makeText(mContext, "请输入报价", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only a value equal to zero is refused here; text such as 0.00 parses to zero and is
			// caught as well.
			if(amount == 0){
				Toast.makeText(mContext, "请输入报价", Toast.LENGTH_SHORT).show();
			}else{				
				// The offer is tied to the request selected in AppGlobalData, the same one the
				// screen shows.
				int logisticsId = mAppData.mSelectLogisticsInfo.id;
				// The amount goes out in hundredths, rounded to the nearest whole number, so 12.34
				// is sent as 1234 and 7 as 700.
				OfferLogisticsRequest.Builder builder = new OfferLogisticsRequest.Builder();
					builder.setObserverListener(this, this, this);
					builder.setSessionId(mAppData.mSessionId)
							.setLogisticsId(logisticsId)
							.setAmount(Math.round(amount*100))
							.build();
			}
		}
		
	}
	private EditText etOffer;
	
	private  void initSubviews(View layout){
		tvSellerName = (TextView) layout.findViewById(R.id.tvSellerName);
		tvPerson = (TextView) layout.findViewById(R.id.tvPerson);
		tvPhone = (TextView) layout.findViewById(R.id.tvPhone);
		etOffer =  (EditText) layout.findViewById(R.id.etOfferAmount);
		// The offer button is wired here rather than in initView; onClick sends its taps to
		// onOfferLogisticsEvent.
		btOffer = (Button)layout.findViewById(R.id.btnOffer);
		btOffer.setOnClickListener(this);
	}
	private TextView tvSellerName;
	private TextView tvPerson;
	private TextView tvPhone;
	
	/**
	 * Fills the top block from senderInfo alone: company, contact and phone. A null senderInfo
	 * would throw here.
	 */
	private void updateSubviews(LogisticsInfo info){
		tvSellerName.setText(info.senderInfo.company);
		tvPerson.setText(info.senderInfo.contact);
		tvPhone.setText(info.senderInfo.phone);
	}
	
	private void initMoreSubviews(View layout) {

		tvSenderName = (TextView) layout.findViewById(R.id.tvSenderName);
		tvSenderCompany= (TextView) layout.findViewById(R.id.tvSenderCompany);
		tvSenderCity = (TextView) layout.findViewById(R.id.tvSenderCity);
		tvSenderAddress = (TextView) layout.findViewById(R.id.tvSenderAddress);
		tvSenderPhone = (TextView) layout.findViewById(R.id.tvSenderPhone);
		tvRecverName= (TextView) layout.findViewById(R.id.tvRecverName);
		tvRecverCompany= (TextView) layout.findViewById(R.id.tvRecverCompany);
		tvRecverCity = (TextView) layout.findViewById(R.id.tvRecverCity);
		tvRecverAddress = (TextView) layout.findViewById(R.id.tvRecverAddress);
		tvRecverPhone = (TextView) layout.findViewById(R.id.tvRecverPhone);
		tvGoodName= (TextView) layout.findViewById(R.id.tvGoodName);
		tvGoodNum= (TextView) layout.findViewById(R.id.tvGoodNum);
		tvGoodWeight = (TextView) layout.findViewById(R.id.tvGoodWeight);
		tvGoodCapacity = (TextView) layout.findViewById(R.id.tvGoodCapacity);
		tvMemo= (TextView) layout.findViewById(R.id.tvMemo);
	}
	private TextView tvSenderName;
	private TextView tvSenderCompany;
	private TextView tvSenderCity;
	private TextView tvSenderAddress;
	private TextView tvSenderPhone;
	private TextView tvRecverName;
	private TextView tvRecverCompany;
	private TextView tvRecverCity;
	private TextView tvRecverAddress;
	private TextView tvRecverPhone;
	private TextView tvGoodName;
	private TextView tvGoodNum;
	private TextView tvGoodWeight;
	private TextView tvGoodCapacity;
	private TextView tvMemo;

	/**
	 * Copies each field of the sender, the receiver and the goods into its view, and description
	 * goes to the memo view. The count, weight and capacity get a unit suffix appended, so a
	 * goodNum of 5 shows as 5 followed by the piece unit.
	 */
	private void updateMoreSubviews(LogisticsInfo info) {
		tvSenderName.setText(info.senderInfo.contact);
		tvSenderCompany.setText(info.senderInfo.company);
		tvSenderCity.setText(info.senderInfo.city);
		tvSenderAddress.setText(info.senderInfo.streetAddress);
		tvSenderPhone.setText(info.senderInfo.phone);
		tvRecverName.setText(info.recvInfo.contact);
		tvRecverCompany.setText(info.recvInfo.company);
		tvRecverCity.setText(info.recvInfo.city);
		tvRecverAddress.setText(info.recvInfo.streetAddress);
		tvRecverPhone.setText(info.recvInfo.phone);
		tvGoodName.setText(info.goodName);
		tvGoodNum.setText(info.goodNum+"件");
		tvGoodWeight.setText(info.totalWeight+"公斤");
		tvGoodCapacity.setText(info.totalCapacity+"立方米");
		tvMemo.setText(info.description);
		
	}

}
