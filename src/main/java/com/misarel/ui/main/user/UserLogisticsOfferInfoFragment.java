/*
 * Shows one logistics price sheet: the sender, receiver and goods of its logistics plan, plus the
 * offered price and status. The sheet comes from AppGlobalData.mSelectMyLogisticsOfferInfo, which
 * the list screen sets before asking the host to open this screen. onCreateView inflates the
 * layout and binds the text views, then calls initFragment, which fills them only when the views
 * exist and a sheet is selected. The back button asks the host to go back.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsInfo;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

public class UserLogisticsOfferInfoFragment extends UniteFragment implements View.OnClickListener {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	/**
	 * Set in onCreateView; until then the text views are null, so initFragment fills nothing.
	 */
	private boolean mInitView = false;
	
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
	
	private TextView tvOfferPrice;
	private TextView tvOfferStatus;
	
	public UserLogisticsOfferInfoFragment(Context context, OnUniteClickListener listener,
			LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	
	@Override
	public void initFragment() {
		// With no selected sheet, nothing is filled and the views keep the text from the layout.
		if (mInitView) {
			if (mAppData.mSelectMyLogisticsOfferInfo != null) {
				updateSubviews(mAppData.mSelectMyLogisticsOfferInfo.logisticsInfo);
				updateOfferSubviews(mAppData.mSelectMyLogisticsOfferInfo);
			}
		}
	}
	
	@Override
	public void uninitFragment() {
		
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if (!mInitView) {
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_logistics_offer_info, container, false);
		// mInitView must be set and initView must run before initFragment, or the views it fills
		// would not yet be bound.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	private void initView(View layout) {
		((TextView) layout.findViewById(R.id.tvTitle)).setText("物流计划报价单");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		initSubviews(layout);
		
		initOfferSubviews(layout);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			onBackEvent();
			break;
		default:
			break;
		}
	}
	
	private void onBackEvent() {
		// Without a listener the back button does nothing.
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null,
					null);
		}
	}

	private void initSubviews(View layout) {
		tvSenderName = (TextView) layout.findViewById(R.id.tvSenderName);
		tvSenderCompany = (TextView) layout.findViewById(R.id.tvSenderCompany);
		tvSenderCity = (TextView) layout.findViewById(R.id.tvSenderCity);
		tvSenderAddress = (TextView) layout.findViewById(R.id.tvSenderAddress);
		tvSenderPhone = (TextView) layout.findViewById(R.id.tvSenderPhone);
		tvRecverName = (TextView) layout.findViewById(R.id.tvRecverName);
		tvRecverCompany = (TextView) layout.findViewById(R.id.tvRecverCompany);
		tvRecverCity = (TextView) layout.findViewById(R.id.tvRecverCity);
		tvRecverAddress = (TextView) layout.findViewById(R.id.tvRecverAddress);
		tvRecverPhone = (TextView) layout.findViewById(R.id.tvRecverPhone);
		tvGoodName = (TextView) layout.findViewById(R.id.tvGoodName);
		tvGoodNum = (TextView) layout.findViewById(R.id.tvGoodNum);
		tvGoodWeight = (TextView) layout.findViewById(R.id.tvGoodWeight);
		tvGoodCapacity = (TextView) layout.findViewById(R.id.tvGoodCapacity);
		tvMemo = (TextView) layout.findViewById(R.id.tvMemo);
	}
	
	/**
	 * Copies the plan's fields into the views and appends unit words to the count, weight and
	 * capacity, so goodNum 5 shows as "5件". senderInfo and recvInfo are read without null checks,
	 * so both must be present.
	 */
	private void updateSubviews(LogisticsInfo info) {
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
		tvGoodNum.setText(info.goodNum + "件");
		tvGoodWeight.setText(info.totalWeight + "公斤");
		tvGoodCapacity.setText(info.totalCapacity + "立方米");
		tvMemo.setText(info.description);
	}
	
	private void initOfferSubviews(View layout) {
		tvOfferPrice = (TextView) layout.findViewById(R.id.tvOfferPrice);
		tvOfferStatus = (TextView) layout.findViewById(R.id.tvOfferStatus);
	}
	
	/**
	 * amount is in hundredths, so 12345 shows as "￥123.45". The status text comes from the sheet's
	 * own statusStringForSeller.
	 */
	private void updateOfferSubviews(LogisticsPriceSheet info) {
		tvOfferPrice.setText("￥" + info.amount/100.0);
		tvOfferStatus.setText(info.statusStringForSeller());
	}
}
