/*
 * Shows a payment page for the order last selected in AppGlobalData and sends the chosen payment
 * method to the server. Tapping submit posts a PayOrderRequest and shows a loading dialog. On
 * success the returned charge string goes to the Pingpp SDK, which opens its payment flow. The
 * SDK's result comes back through onActivityResult, where each outcome gets a toast; success also
 * moves to the customer order page.
 */
package com.misarel.ui.main.user;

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
import com.misarel.item.OrderFormInfo;
import com.misarel.item.PayTypeInfo;
import com.misarel.request.PayOrderRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.dialog.LoadDialog;
import com.misarel.util.T;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.List;

public class UserOrderPayFragment extends UniteFragment
	implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Order being paid; it supplies the item count and total for the summary, and its id for the
	 * request.
	 */
	private OrderFormInfo currentOrder;
	
	/**
	 * Becomes true in onCreateView; until then tvInfo is null and the summary cannot be written.
	 */
	private boolean mInitView = false;
	
	private List<PayTypeInfo> mPayTypeInfoList = null;
	private GridView mPayTypeView = null;
	private PayTypeAdapter mPayTypeAdapter = null;
	
	private TextView tvInfo = null;
	
	/**
	 * Value sent as the payment type. It is the 1-based position of the tapped grid entry, so it
	 * starts as if the first entry were chosen.
	 */
	private int paymentType = 1;
	
	public UserOrderPayFragment(Context context,
			OnUniteClickListener listener,
			LocalService service) {
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	
	@Override
	public void initFragment() {
		// The order is read each time the page is shown, so the one last selected is paid. tvInfo
		// exists only after onCreateView, so the summary is refreshed only once the view has been
		// built.
		currentOrder = mAppData.mSelectOrderFormInfo;
		if (mInitView) {
			onUpdateOrderInfo();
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
		View view = inflater.inflate(R.layout.fragment_pay_submit,
				container, false);
		// Set before initFragment runs below, so the summary is filled in on the first build of
		// the view.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}
	
	private void initView(View layout) {
		((TextView) layout.findViewById(R.id.tvTitle)).setText("确认支付");
		((Button) layout.findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) layout.findViewById(R.id.btnPaySubmit)).setOnClickListener(this);
		((Button) layout.findViewById(R.id.btnBack)).setVisibility(View.VISIBLE);
		((Button) layout.findViewById(R.id.btnChoose)).setVisibility(View.GONE);
		
		tvInfo = (TextView) layout.findViewById(R.id.tvInfo);
		
		mPayTypeView = (GridView) layout.findViewById(R.id.gridview_paytype);
		mPayTypeInfoList = new ArrayList<PayTypeInfo>();
		mPayTypeInfoList.add(new PayTypeInfo(0, "微信支付"));
		mPayTypeInfoList.add(new PayTypeInfo(1, "支付宝支付"));
		mPayTypeInfoList.add(new PayTypeInfo(2, "银联在线"));
		mPayTypeAdapter = new PayTypeAdapter(mContext, mPayTypeInfoList);
		mPayTypeView.setAdapter(mPayTypeAdapter);
		mPayTypeView.setOnItemClickListener(this);
	}
	
	private void onUpdateOrderInfo() {
		// totalAmount is in hundredths and divided as a double, so 12345 shows as 123.45 and 1200
		// shows as 12.0.
		tvInfo.setText("共选择" + currentOrder.totalCount() + "件商品,合计" + (currentOrder.totalAmount / 100.0d) + "元");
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
		default:
			break;
		}
	}

	private void onBackEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mPayTypeAdapter.setSelectedPosition(position);
		// Taken from the grid position, not the PayTypeInfo id: the third entry (position 2, id 2)
		// sends 3.
		paymentType = position + 1;
	}
	
	private void onPaySubmitEvent() {
		getPayCharge();
	}
	
	private void getPayCharge() {
		// The dialog stays up until onParseSuccess, or onFailSession for this request, dismisses
		// it.
		LoadDialog.showDialog(mContext, "正在获取上传凭证...");
		PayOrderRequest.Builder builder = new PayOrderRequest.Builder();
		// Registering this fragment as observer routes the reply to onParseSuccess or
		// onFailSession, tagged with PayOrderRequest.HASH_CODE.
		builder.setObserverListener(this, this, this)
			.setSessionId(mAppData.mSessionId)
			.setOrderId(currentOrder.id)
			.setPaymentType(paymentType)
			.build();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pingpp.createPayment returns here. Only RESULT_OK is read; any other result code shows
		// nothing.
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
	        if (resultCode == Activity.RESULT_OK) {
	        	String result = data.getExtras().getString("pay_result");
                /*  处理返回值 
                 *  "success" - 支付成功
                 *  "fail"    - 支付失败
                 *  "cancel"  - 取消支付
                 *  "invalid" - 支付插件未安装
                 */
	        	if (result.equals("success")) {
	        		T.showShort(mContext, "支付成功");
	        		if (mListener != null) {
	        			// After a successful payment the user is taken to the customer order page.
	        			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_CUSTOMER_ORDER, null, null);
	        		}
	        	} else if (result.equals("fail")) {
	        		T.showShort(mContext, "支付失败");
	        	} else if (result.equals("cancel")) {
	        		T.showShort(mContext, "支付已取消");
	        	} else if (result.equals("invalid")) {
	        		T.showShort(mContext, "未安装支付插件！");
	        	} else {
	        		// Any other value is shown to the user as it came.
	        		T.showShort(mContext, result);
	        	}
	        }
	    }
	}
	
	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if (id == PayOrderRequest.HASH_CODE) {
			String charge = (String)t;
			// The reply body is the charge string for the SDK; the payment outcome later arrives
			// in onActivityResult.
			Pingpp.createPayment(this.getActivity(), charge);
		}
		// Dismissed for every id, not only the payment request.
		LoadDialog.dismissDialog();
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		if (id == PayOrderRequest.HASH_CODE) {
			T.showShort(mContext, errorInfo);
			// Here the dialog is closed only for the payment request, so failures of other ids
			// leave it up.
			LoadDialog.dismissDialog();
		}
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		if (id == PayOrderRequest.HASH_CODE) {
			
		}
	}

	@Override
	public void onPreLoadObserver(int id) {
		
	}
}
