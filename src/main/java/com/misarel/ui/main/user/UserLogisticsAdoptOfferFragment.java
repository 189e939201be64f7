/*
 * Shows the logistics company behind the selected logistics price sheet,
 * AppGlobalData.mSelectLogisticsOfferInfo, together with an adopt button. onCreateView inflates
 * the layout, sets mInitView and binds the views through initView and initSubviews. It then calls
 * initFragment, which fills name, address, phone, contact, business scope and hours from the
 * sheet's memberInfo. The adopt button sends EVENT_GOTO_LOGISTICS_PAY and the back button sends
 * EVENT_BACK, and neither passes any data.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.item.SellerInfo;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

public class UserLogisticsAdoptOfferFragment extends UniteFragment implements View.OnClickListener{
	private ImageView ivLogo;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvPhone;
	private TextView tvPerson;
	private TextView tvBusinessScope;
	private TextView tvBusinessHour;
	private Button btAdopt;
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	/**
	 * Set in onCreateView so that initFragment only fills views that have already been bound.
	 */
	private boolean mInitView = false;
	
	public UserLogisticsAdoptOfferFragment(Context context, OnUniteClickListener listener, LocalService service){
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	@Override
	public void initFragment() {
		if(mInitView){
			// updateSubviews reads info.memberInfo directly, so a sheet with member info must
			// already be selected when the view is created.
			updateSubviews(mAppData.mSelectLogisticsOfferInfo);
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
		View view = inflater.inflate(R.layout.fragment_user_adopt_offer, container, false);
		// Set before initFragment runs, so the first fill happens during view creation.
		mInitView = true;
		initView(view);
		initFragment();
		return view;
	}

	private void initView(View layout){
		((TextView)layout.findViewById(R.id.tvTitle)).setText("物流公司");		
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		// Both buttons share this fragment as their listener, and onClick dispatches on the view
		// id.
		layout.findViewById(R.id.btAdopt).setOnClickListener(this);
	
		initSubviews(layout);	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			onBackEvent();
			break;
		case R.id.btAdopt:
			onPayEvent();
			break;
		}
	}
	private void onBackEvent(){
		if(null != mListener){
			 mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void onPayEvent(){
		if(null != mListener){
			 // Passes no arguments; the listener receives only the event id.
			 mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_PAY, null, null);
		}
	}
	
	private void initSubviews(View layout){
    	ivLogo =  (ImageView)layout.findViewById(R.id.ivLogo);
   		tvName = (TextView)layout.findViewById(R.id.tvName);
   		tvAddress = (TextView)layout.findViewById(R.id.tvAddress);
   		tvPhone = (TextView)layout.findViewById(R.id.tvPhone);
    	tvPerson = (TextView)layout.findViewById(R.id.tvPerson);
    	tvBusinessScope = (TextView)layout.findViewById(R.id.tvBusinessScope);
    	tvBusinessHour = (TextView)layout.findViewById(R.id.tvBusinessHour);
    	btAdopt = (Button)layout.findViewById(R.id.btAdopt);
	}
	
	private void updateSubviews(LogisticsPriceSheet info){
		// Every text field comes from the company record attached to the sheet, not from the sheet
		// itself.
		SellerInfo seller = info.memberInfo;
    	tvName.setText(seller.name);
    	tvAddress.setText(seller.address);
    	tvPhone.setText(seller.phone);
    	tvPerson.setText(seller.corporateName);
    	tvBusinessScope.setText(seller.businessScope);
    	tvBusinessHour.setText(seller.businessHour);
    	btAdopt.setText(info.statusStringForCustomer());
    	// Adopting is possible only while the offer is open (status 1). The label follows
    	// statusStringForCustomer for every status.
    	btAdopt.setEnabled(info.status == 1);	
	}
}
