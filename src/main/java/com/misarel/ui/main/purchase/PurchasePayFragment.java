/*
 * Shows the payment screen for a chosen quote on a demand and starts the payment. initFragment
 * copies the quote from the shared AppGlobalData, and once the layout exists it shows the demand's
 * requested count and the quote's amount. The user picks one of three pay types in a grid. The
 * submit button shows a loading dialog and builds an AdoptDemandOfferRequest with the demand id,
 * quote id and pay type. On success the response is passed to Pingpp.createPayment, and the
 * outcome returns through onActivityResult, where success moves on to the user's demands and any
 * other result shows a message.
 */
package com.misarel.ui.main.purchase;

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
import com.misarel.item.DemandPriceSheet;
import com.misarel.item.PayTypeInfo;
import com.misarel.request.AdoptDemandOfferRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.dialog.LoadDialog;
import com.pingplusplus.android.Pingpp;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算支付
 */
public class PurchasePayFragment extends UniteFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;

	/**
	 * False until onCreateView has bound the labels; initFragment checks it before writing to
	 * them.
	 */
	private boolean mInitView = false;
	/** 支付类型列表 */
	private List<PayTypeInfo> mPayTypeInfoList = null;
	/** 支付类型 */
	private GridView mPayTypeView = null;
	/** 支付类型的数据适配器 */
	private PayTypeAdapter mPayTypeAdapter = null;
	/** 标签[订单数量] */
	private TextView tvCartNum = null;
	/** 标签[合计金额] */
	private TextView tvTotalValue = null;

	/** 当前选择的报价信息 */
	private DemandPriceSheet currentDemandPriceSheet;

	public PurchasePayFragment(Context context, OnUniteClickListener l,
			LocalService localService) {
		mContext = context;
		mListener = l;
		mLocalService = localService;
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment() {
		// The quote is copied from shared data on every call, before the view check, so
		// getPayCharge always uses the most recently selected quote.
		currentDemandPriceSheet = mAppData.mSelectDemandOfferInfo;
		// This only refreshes after the layout exists. It shows the quote being paid.
		if (mInitView) {
			onUpdateCartInfo();
		}
	}

	@Override
	public void uninitFragment() {
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		if (!mInitView) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_pay_submit, container, false);
		// This must be set before initFragment below so the quote's figures appear on first display.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}

	private void initView(View layout) {
		((TextView) layout.findViewById(R.id.tvTitle)).setText("确认支付");
		((Button) layout.findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button) layout.findViewById(R.id.btnPaySubmit))
				.setOnClickListener(this);

		((Button) layout.findViewById(R.id.btnBack)).setVisibility(View.VISIBLE);
		((Button) layout.findViewById(R.id.btnChoose)).setVisibility(View.GONE);

		tvCartNum = (TextView) layout.findViewById(R.id.tvCartNum);
		tvTotalValue = (TextView) layout.findViewById(R.id.tvTotalValue);

		mPayTypeView = (GridView) layout.findViewById(R.id.gridview_paytype);
		// Each entry's id equals its grid position, and onItemClick stores the position as
		// paymentType, so reordering these rows changes the type that is sent.
		mPayTypeInfoList = new ArrayList<PayTypeInfo>();
		mPayTypeInfoList.add(new PayTypeInfo(0, "微信支付"));
		mPayTypeInfoList.add(new PayTypeInfo(1, "支付宝支付"));
		mPayTypeInfoList.add(new PayTypeInfo(2, "银联在线"));

		mPayTypeAdapter = new PayTypeAdapter(mContext, mPayTypeInfoList);
		mPayTypeView.setAdapter(mPayTypeAdapter);
		mPayTypeView.setOnItemClickListener(this);
	}

	private void onUpdateCartInfo() {
		// The number asked for on the demand, and the quote's amount in hundredths, so 2599 shows
		// "￥25.99".
		if (currentDemandPriceSheet.buyInfo != null) {
			// With no demand attached the count label keeps its layout text, but the amount below
			// is still shown.
			tvCartNum.setText(String.valueOf(currentDemandPriceSheet.buyInfo.numReq));
		}
		tvTotalValue.setText("￥" + currentDemandPriceSheet.amount / 100.0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPaySubmit: // 确认支付
			onPaySubmitEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回事件
	 */
	private void onBackEvent() {
		if (mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}

	/**
	 * 支付提交事件
	 */
	private void onPaySubmitEvent() {
		getPayCharge();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's position is sent to the adapter as the selection and is also kept as
		// paymentType for the next submit.
		mPayTypeAdapter.setSelectedPosition(position);
		paymentType = position;
	}

	/**
	 * Sent as the payment type in getPayCharge, using the same numbering as mPayTypeInfoList. It
	 * starts at the row the grid shows ticked, 0.
	 */
	private int paymentType = 0; // 支付类型

	private void getPayCharge() {
		// The dialog is dismissed in onParseSuccess for any request id, or in onFailSession only
		// for this request.
		LoadDialog.showDialog(mContext, "正在获取上传凭证...");

		AdoptDemandOfferRequest.Builder builder = new AdoptDemandOfferRequest.Builder();
		// buyInfo is read directly here, so it must not be null when the submit button is pressed.
		builder.setObserverListener(this, this, this)
				.setSessionId(mAppData.mSessionId)
				.setDemandId(currentDemandPriceSheet.buyInfo.id)
				.setDemandOfferId(currentDemandPriceSheet.id)
				.setPaymentType(paymentType).build();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK is handled; any other result code closes the payment page without a
			// message.
			if (resultCode == Activity.RESULT_OK) {
				// The "pay_result" extra is matched against four known values; any other text is
				// shown to the user as it is.
				String result = data.getExtras().getString("pay_result");
				if (result.equals("success")) { // 支付成功
					com.misarel.util.T.showShort(mContext, "支付成功");
					if (mListener != null) {
						// After a successful payment, the user's demands are shown.
						mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_DEMAND_GROUP, null, null);
					}
				} else if (result.equals("fail")) { // 支付失败
					com.misarel.util.T.showShort(mContext, "支付失败");
				} else if (result.equals("cancel")) {// 支付取消
					com.misarel.util.T.showShort(mContext, "支付已取消");
				} else if (result.equals("invalid")) {
					com.misarel.util.T.showShort(mContext, "未安装支付插件！");
				} else {
					com.misarel.util.T.showShort(mContext, result);
				}
			}
		}
	}

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		if (id == AdoptDemandOfferRequest.HASH_CODE) {
			// The response is a charge object, handed to Pingpp as a string. The payment result
			// comes back through onActivityResult with REQUEST_CODE_PAYMENT.
			String request = t.toString();
			Pingpp.createPayment(getActivity(), request);
		}
		// This runs outside the id check, so a success callback for any request clears the loading
		// dialog.
		LoadDialog.dismissDialog();
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		if (id == AdoptDemandOfferRequest.HASH_CODE) {
			// The server's error text is shown and the dialog is cleared; failures of other
			// requests leave the dialog up.
			com.misarel.util.T.showShort(mContext, errorInfo);
			LoadDialog.dismissDialog();
		}
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		if (id == AdoptDemandOfferRequest.HASH_CODE) {

		}
	}

	@Override
	public void onPreLoadObserver(int id) {
	}
}
