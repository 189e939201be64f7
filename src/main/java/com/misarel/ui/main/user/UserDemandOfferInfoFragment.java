/*
 * Shows a read-only detail screen for one of the user's demand offers, taken from the shared
 * AppGlobalData field mSelectMyDemandOfferInfo. onCreateView inflates the layout, sets mInitView
 * and binds the views through initView. It then calls initFragment, which fills the demand part
 * from the offer's buyInfo (up to six images plus text fields) and the offer part from the offer
 * itself. initFragment does nothing before the views exist or while no offer is selected. The back
 * button only forwards EVENT_BACK to the listener.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.DemandInfo;
import com.misarel.item.DemandPriceSheet;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserDemandOfferInfoFragment extends UniteFragment implements View.OnClickListener{	
	private TextView tvSizeReq;
	private TextView tvNumReq;
	private TextView tvDeliveryTime;
	private TextView tvDeliveryPlace;	
	private TextView tvExpectAmount;
	private TextView tvMemo;
	
	private TextView tvOfferPrice;
	private TextView tvOfferStatus;
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	/**
	 * Set in onCreateView; initFragment and doCallbackEvent check it so they never touch view
	 * fields that are still null.
	 */
	private boolean mInitView = false;
		
	/**
	 * The six image slots in layout order; slot i shows imageUrls index i.
	 */
	private List<ImageView> imageViewList = null;
	
	public UserDemandOfferInfoFragment(Context context, OnUniteClickListener listener, LocalService service){
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	@Override
	public void initFragment() {
		// The selected offer supplies both halves of the screen: its buyInfo feeds the demand
		// fields and the offer itself feeds price and status.
		if(mInitView && null != mAppData.mSelectMyDemandOfferInfo){
			updateSubviews(mAppData.mSelectMyDemandOfferInfo.buyInfo);
			updateOfferSubviews(mAppData.mSelectMyDemandOfferInfo);			
		}
	}

	@Override
	public void uninitFragment() {
		
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView){
			return;
		}

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_demand_offer_info, container, false);
		// Set before initView and initFragment so that the guard in initFragment passes on this
		// first fill.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}

	private void initView(View layout){
		((TextView)layout.findViewById(R.id.tvTitle)).setText("求购报价单");		
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);

		initSubviews(layout);	
		initOfferSubviews(layout);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			onBackEvent();
			break;
		}
	}
	
	private void onBackEvent(){
		if(null != mListener){
			 mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void initSubviews(View layout){
        imageViewList = new ArrayList<ImageView>();
        imageViewList.add((ImageView)layout.findViewById(R.id.ivImage1));
        imageViewList.add((ImageView)layout.findViewById(R.id.ivImage2));
        imageViewList.add((ImageView)layout.findViewById(R.id.ivImage3));
        imageViewList.add((ImageView)layout.findViewById(R.id.ivImage4));
        imageViewList.add((ImageView)layout.findViewById(R.id.ivImage5));
        imageViewList.add((ImageView)layout.findViewById(R.id.ivImage6));
        
        tvSizeReq = (TextView)layout.findViewById(R.id.tvSizeReq);
        tvNumReq = (TextView)layout.findViewById(R.id.tvNumReq);
        tvDeliveryTime = (TextView)layout.findViewById(R.id.tvDeliveryTime);
        tvDeliveryPlace = (TextView)layout.findViewById(R.id.tvDeliveryPlace);
        tvExpectAmount = (TextView)layout.findViewById(R.id.tvExpectAmount);
        tvMemo = (TextView)layout.findViewById(R.id.tvMemo);
	}
	
	private void updateSubviews(DemandInfo info){
		// only as many images as there are image views
		for(int i = 0; i < info.imageUrls.size() && i < imageViewList.size(); i ++){
			String path = info.imageUrls.get(i);
			ImageView imageView = imageViewList.get(i);
			 // Loads through the application context, resized to 100x100 and center-cropped to fit
			 // the slot.
			 Picasso.with(mContext.getApplicationContext())	
    			 .load(path)
    			 .resize(100, 100)
    			 .centerCrop()
    			 .into(imageView);
		}
		
		tvSizeReq.setText(info.sizeReq);
		tvNumReq.setText(info.numReq + "件");
		tvDeliveryTime.setText(info.time);
		tvDeliveryPlace.setText(info.address);
		// watedPrice is divided by 100.0, so 12550 shows as ￥125.5 and 12500 as ￥125.0, with no
		// fixed two decimals.
		tvExpectAmount.setText("￥" + (info.watedPrice / 100.0));
		tvMemo.setText(info.description);
	}
	
	private void initOfferSubviews(View layout){
		tvOfferPrice = (TextView)layout.findViewById(R.id.tvOfferPrice);
		tvOfferStatus = (TextView)layout.findViewById(R.id.tvOfferStatus);
	}
	
	private void updateOfferSubviews(DemandPriceSheet info){
		// Same conversion as the expected amount: amount 9900 shows as ￥99.0.
		tvOfferPrice.setText("￥" + (info.amount / 100.0));
		// Uses the seller-facing status text of the price sheet.
		tvOfferStatus.setText(info.statusStringForSeller());
	}
	
}
