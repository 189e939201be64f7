/*
 * Shows a payment confirmation screen for the offer stored in AppGlobalData: the piece count and
 * the amount come from that offer, and the user picks one of three payment types from a grid. The
 * pay button opens a loading dialog and sends an AdoptLogisticsOfferRequest carrying the chosen
 * type. When that request's parsed response arrives, its text goes to Pingpp.createPayment, and
 * the outcome comes back through onActivityResult. On success, onActivityResult raises
 * EVENT_GOTO_USER_LOGISTICS; any other outcome shows a short message. initFragment writes into
 * views that initView looks up, so onCreateView runs initView first.
 */
package com.misarel.ui.main.logistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.adapter.PayTypeAdapter;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.item.PayTypeInfo;
import com.misarel.request.AdoptLogisticsOfferRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.dialog.LoadDialog;
import com.misarel.util.T;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps state between the user's steps: currentLogisticsPriceSheet is read in initFragment and
 * used again when the pay request is built, and paymentType is set by a grid tap and sent with
 * that request.
 */
public class LogisticsPayFragment extends UniteFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;
	
	private List<PayTypeInfo> mPayTypeInfoList = null;
	private GridView mPayTypeView = null;
	private PayTypeAdapter mPayTypeAdapter = null;
	private TextView tvCartNum = null;
	private TextView tvTotalValue = null;
	/**
	 * Starts at 0, the type of the grid's first entry, so a pay tap with no grid tap sends type 0.
	 */
	private int paymentType = 0; //0:微信，1：支付宝 2：银联在线
	private LogisticsPriceSheet currentLogisticsPriceSheet;
	
	public LogisticsPayFragment(Context context, OnUniteClickListener listener, LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	public void initFragment() {
		// The offer tapped on the shipper's plan, read each time this screen is shown.
		currentLogisticsPriceSheet = mAppData.mSelectLogisticsOfferInfo;
		// The pieces of the plan, and the offer's amount in hundredths.
		if (currentLogisticsPriceSheet.logisticsInfo != null) {
			tvCartNum.setText(String.valueOf(currentLogisticsPriceSheet.logisticsInfo.goodNum));
		}
		// The division is by 100.0, so it is done in floating point: 12345 shows as ￥123.45 and
		// 1000 as ￥10.0.
		tvTotalValue.setText("￥" + currentLogisticsPriceSheet.amount / 100.0);
	}

	public void uninitFragment() {
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		// Events that arrive before onCreateView sets mInitView are dropped; no event id has its
		// own case, so the rest end at default.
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
		View view = inflater.inflate(R.layout.fragment_pay_submit, container, false);
		initView(view);
		// Must follow initView, since it writes into tvCartNum and tvTotalValue, which initView
		// looks up.
		initFragment();
		mInitView = true;
		return view;
	}

	private void initView(View layout) {
		TextView textView = (TextView)layout.findViewById(R.id.tvTitle);
		textView.setText("确认支付");
		((Button)layout.findViewById(R.id.btnChoose)).setVisibility(View.GONE);
		((Button)layout.findViewById(R.id.btnBack)).setVisibility(View.VISIBLE);
		((Button)layout.findViewById(R.id.btnBack)).setOnClickListener(this);
		
		((Button)layout.findViewById(R.id.btnPaySubmit)).setOnClickListener(this);
		
		this.tvCartNum = (TextView)layout.findViewById(R.id.tvCartNum);
		this.tvTotalValue = (TextView)layout.findViewById(R.id.tvTotalValue);
		
		mPayTypeView = (GridView)layout.findViewById(R.id.gridview_paytype);
		mPayTypeInfoList = new ArrayList<PayTypeInfo>();
		// The first argument of each entry is the type that onItemClick copies into paymentType,
		// so the value sent comes from the entry, not from its grid position.
		mPayTypeInfoList.add(new PayTypeInfo(0, "微信支付"));
		mPayTypeInfoList.add(new PayTypeInfo(1, "支付宝支付"));
		mPayTypeInfoList.add(new PayTypeInfo(2, "银联在线"));
		
		mPayTypeAdapter = new PayTypeAdapter(mContext, mPayTypeInfoList);
		mPayTypeView.setAdapter(mPayTypeAdapter);
		mPayTypeView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPaySubmit:
			onPaySubmitEvent();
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
	private void onPaySubmitEvent() {
		 getPayCharge();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPayTypeAdapter.setSelectedPosition(position);
		// Tapping position 2 reads the third entry and sets paymentType to 2; the adapter is told
		// the position so it can mark the selected cell.
		paymentType = mPayTypeInfoList.get(position).mPayType;
	}
	private void getPayCharge(){
		// The dialog opened here is closed in onParseSuccess, or in onFailSession when this
		// request fails.
		LoadDialog.showDialog(mContext, "正在获取上传凭证...");

		AdoptLogisticsOfferRequest.Builder builder = new AdoptLogisticsOfferRequest.Builder();
		// The fragment is passed three times as observer, so responses come back to onParseSuccess
		// and onFailSession, which tell this request apart by
		// AdoptLogisticsOfferRequest.HASH_CODE.
		builder.setObserverListener(this,this,this).setSessionId(mAppData.mSessionId)
		.setLogisticsId(currentLogisticsPriceSheet.logisticsInfo.id)
		.setLogisticsOfferId(currentLogisticsPriceSheet.id)
		.setPaymentType(paymentType).build();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    //支付页面返回处理
	    if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
	        if (resultCode == Activity.RESULT_OK) {
	            String result = data.getExtras().getString("pay_result");
	            //处理返回值
	            //"success" - payment succeed
	            //"fail"    - payment failed
	            //"cancel"  - user canceld
	            //"invalid" - payment plugin not installed
	            if(result.equals("success")){
	                T.showShort(mContext,"支付成功");
	                if (mListener != null) {
	        			// EVENT_GOTO_USER_LOGISTICS is the same event the publish screen raises after a successful
	        			// publish.
	        			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_LOGISTICS, null, null);
	        		}
	            }else if(result.equals("fail")){
	                T.showShort(mContext,"支付失败");
	            }else if(result.equals("cancel")){
	                T.showShort(mContext,"支付已取消");
	            }else if(result.equals("invalid")){
	                T.showShort(mContext,"未安装支付插件！");
	            }else{
	                // A pay_result outside the four known values is shown to the user as it is.
	                T.showShort(mContext,result);
	            }
	        }
	    }
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		if(id == AdoptLogisticsOfferRequest.HASH_CODE){
			
		}
		
	}

	@Override
	public void onPreLoadObserver(int id) {
		
	}
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if(id == AdoptLogisticsOfferRequest.HASH_CODE){
			String object = t.toString();
			// The response text is passed unchanged to Pingpp.createPayment with the host
			// activity; the outcome of the payment arrives later through onActivityResult.
			Pingpp.createPayment(getActivity(), object);
		}
		// This runs for every parsed response, not only for the adopt request.
		LoadDialog.dismissDialog();
	}
	@Override
	public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
		if(id == AdoptLogisticsOfferRequest.HASH_CODE){
			T.showShort(mContext, errorInfo);
			//上传凭证失败
			LoadDialog.dismissDialog();
		}
	}

}
