/*
 * Shows the details of one selected demand and lets the user send a price offer on it.
 * onCreateView inflates the layout, binds every widget through initView and initSubviews, then
 * calls initFragment, which fills them from mSelectDemandInfo in the shared AppGlobalData
 * instance. The offer button checks the typed amount and builds an OfferDemandRequest with this
 * fragment as its observer. The request callbacks then either show a success toast and go back, or
 * show the error text. The back button and a successful offer both send the listener the same back
 * event.
 */
package com.misarel.ui.main.purchase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.DemandInfo;
import com.misarel.request.OfferDemandRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

//求购个体
public class PurchaseEntityFragment extends UniteFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;

	/**
	 * Stays false until onCreateView has inflated the layout and bound the widgets, and
	 * initFragment checks it before it touches any of them.
	 */
	private boolean mInitView = false;

	/** 卖家名 */
	private TextView tvSellerName = null;
	/** 联系人 */
	private TextView tvPerson = null;
	/** 电话 */
	private TextView tvPhone = null;
	/** 要求尺寸 */
	private TextView tvSizeReq = null;
	/** 数量要求 */
	private TextView tvNumReq = null;
	/** 交货时间 */
	private TextView tvDeliveryTime = null;
	/** 交货地点 */
	private TextView tvDeliveryPlace = null;
	/** 期望价格 */
	private TextView tvExpectAmount = null;
	/** 备注信息 */
	private TextView tvMemo = null;
	/** 报价金额 */
	private EditText etOffer = null;
	/** 我要报价 */
	private Button btOffer = null;

	public PurchaseEntityFragment(Context context, OnUniteClickListener l,
			LocalService localService) {
		mContext = context;
		mListener = l;
		mLocalService = localService;
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment() {
		// Before the layout exists the text views are still null, so the fill is skipped;
		// onCreateView calls initFragment again once they are bound.
		if (mInitView) {
			updateSubviews(mAppData.mSelectDemandInfo);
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
		View view = inflater.inflate(R.layout.fragment_purchase_offer,
				container, false);
		// Set before initFragment below, so the demand's details are filled in on first display
		// rather than left blank.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}

	private void initView(View layout) {
		((TextView) layout.findViewById(R.id.tvTitle)).setText("求购单详情");
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnChoose).setVisibility(View.GONE);

		// Only the back button is wired here; the offer button gets its listener in initSubviews.
		layout.findViewById(R.id.btnBack).setOnClickListener(this);

		initSubviews(layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOffer:
			onOfferPurchaseEvent();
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

	@Override
	public void onParseSuccess(Object t, int id, Object callBackData) {
		// The callback fires for requests by id, and only OfferDemandRequest.HASH_CODE is acted
		// on; other ids are ignored.
		if (id == OfferDemandRequest.HASH_CODE) {
			Toast.makeText(mContext, "报价成功", Toast.LENGTH_SHORT).show();
			// After a successful offer the screen closes through the same back event the back
			// button sends.
			onBackEvent();
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {
		if (id == OfferDemandRequest.HASH_CODE) {
			Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoadFinishObserver(int id, Object callbackData) {
		if (id == OfferDemandRequest.HASH_CODE) {

		}
	}

	@Override
	public void onPreLoadObserver(int id) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void onOfferPurchaseEvent() {
		String amountStr = etOffer.getText().toString();
		if (TextUtils.isEmpty(amountStr)) {
			Toast.makeText(mContext, "请输入报价", Toast.LENGTH_SHORT).show();
			return;
		}

		// The value is sent in hundredths, rounded, so "12.5" becomes 1250 and "0.999" gives 100.
		// Text that is no number, such as a lone ".", gets the same prompt as an empty one.
		float amount;
		try {
			amount = Float.valueOf(amountStr);
		} catch (NumberFormatException e) {
			Toast.makeText(mContext, "请输入报价", Toast.LENGTH_SHORT).show();
			return;
		}
		// An amount that parses to exactly zero, such as "0" or "0.00", gets the same prompt.
		if (amount == 0) {
			Toast.makeText(mContext, "请输入报价", Toast.LENGTH_SHORT).show();
			return;
		}

		// The selected demand is read again at submit time, so it must not be null when the offer
		// button is pressed.
		int demandId = mAppData.mSelectDemandInfo.id;

		OfferDemandRequest.Builder builder = new OfferDemandRequest.Builder();
		// This fragment is passed for all three observer arguments; its callbacks above match on
		// OfferDemandRequest.HASH_CODE to pick out this request's outcome.
		builder.setObserverListener(this, this, this)
				.setSessionId(mAppData.mSessionId).setDemandId(demandId)
				.setAmount(Math.round(amount * 100)).build();

	}

	/**
	 * The six picture slots, in layout order, filled by index in updateSubviews.
	 */
	private List<ImageView> imageViewList = null;

	private void initSubviews(View layout) {
		this.tvSellerName = (TextView) layout.findViewById(R.id.tvSellerName);
		this.tvPerson = (TextView) layout.findViewById(R.id.tvPerson);
		this.tvPhone = (TextView) layout.findViewById(R.id.tvPhone);

		// Order matters: list index i holds ivImage(i+1), so the first URL always lands in
		// ivImage1.
		this.imageViewList = new ArrayList<ImageView>();
		this.imageViewList.add((ImageView) layout.findViewById(R.id.ivImage1));
		this.imageViewList.add((ImageView) layout.findViewById(R.id.ivImage2));
		this.imageViewList.add((ImageView) layout.findViewById(R.id.ivImage3));
		this.imageViewList.add((ImageView) layout.findViewById(R.id.ivImage4));
		this.imageViewList.add((ImageView) layout.findViewById(R.id.ivImage5));
		this.imageViewList.add((ImageView) layout.findViewById(R.id.ivImage6));

		this.tvSizeReq = (TextView) layout.findViewById(R.id.tvSizeReq);
		this.tvNumReq = (TextView) layout.findViewById(R.id.tvNumReq);
		this.tvDeliveryTime = (TextView) layout
				.findViewById(R.id.tvDeliveryTime);
		this.tvDeliveryPlace = (TextView) layout
				.findViewById(R.id.tvDeliveryPlace);
		this.tvExpectAmount = (TextView) layout
				.findViewById(R.id.tvExpectAmount);
		this.tvMemo = (TextView) layout.findViewById(R.id.tvMemo);
		this.etOffer = (EditText) layout.findViewById(R.id.etOfferAmount);
		this.btOffer = (Button) layout.findViewById(R.id.btnOffer);
		this.btOffer.setOnClickListener(this);
	}

	private void updateSubviews(DemandInfo demandInfo) {
		// A null demand leaves every view with whatever it showed before.
		if (demandInfo != null) {
			this.tvSellerName.setText(demandInfo.memberInfo.name);
			this.tvPerson.setText(demandInfo.memberInfo.corporateName);
			this.tvPhone.setText(demandInfo.memberInfo.phone);

			// Image i goes into slot i, scaled to 100x100 and center-cropped. Images past the six
			// slots are not shown. Slots past the URL count keep what they had.
			for (int i = 0; i < demandInfo.imageUrls.size() && i < this.imageViewList.size(); i++) {
				String url = demandInfo.imageUrls.get(i);
				ImageView iv = this.imageViewList.get(i);
				Picasso.with(mContext.getApplicationContext()).load(url)
						.resize(100, 100).centerCrop().into(iv);
			}

			this.tvSizeReq.setText(demandInfo.sizeReq);

			// The count is followed by the unit character, so 3 shows "3只".
			String numReq = demandInfo.numReq + "只";
			this.tvNumReq.setText(numReq);

			this.tvDeliveryTime.setText(demandInfo.time);

			this.tvDeliveryPlace.setText(demandInfo.address);

			// watedPrice is in hundredths and is divided as a double, so 2599 shows "￥25.99" and
			// 2500 shows "￥25.0".
			String expectPrice = "￥" + demandInfo.watedPrice / 100.0;
			this.tvExpectAmount.setText(expectPrice);

			this.tvMemo.setText(demandInfo.description);

		}
	}


}
