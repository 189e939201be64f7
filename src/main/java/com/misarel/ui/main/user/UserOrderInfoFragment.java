/*
 * Shows one order line picked on the list screen, read from AppGlobalData, where the list fragment
 * stores the selected item and its order before raising the navigation event. onCreateView marks
 * the view as built and looks up every view. initFragment then fills the product fields from the
 * item and the member's name, corporate name and phone from the order. The back button is the only
 * control; it raises EVENT_BACK through the listener.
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
import com.misarel.item.OrderFormInfo;
import com.misarel.item.OrderFormItem;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the details of the selected order item and of the member behind the order.
 */
public class UserOrderInfoFragment extends UniteFragment implements View.OnClickListener{
	
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;	
	private TextView tvTitle;
	private TextView tvSellerTitle;
	private TextView tvSellerName;
	private TextView tvPerson;
	private TextView tvPhone;
	private List<ImageView> imageViewList = null;
	private TextView tvProductSize;
	private TextView tvProductColor;
	private TextView tvProductNum;
	private TextView tvProductPrice;
	private TextView tvProductDescription;
	private TextView tvTotalValue;
	
	public UserOrderInfoFragment(Context context, OnUniteClickListener listener, LocalService service) {
		
		mContext = context;
		mListener = listener;
		mLocalService = service;
		mAppData = AppGlobalData.getInstance();
	}
	
	@Override
	public void initFragment() {
		
		// Exits while the views are not built yet, since the fill steps below write straight into
		// them.
		if (!mInitView) {
			
			return;
		}
		
		// Both parts are filled only when an item was selected; the order's member details are
		// skipped otherwise too.
		if(mAppData.mSelectOrderFormItem != null){
			initOrderInfo(mAppData.mSelectOrderFormItem);
			initSellerInfo(mAppData.mSelectOrderFormInfo);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_user_order_info, container, false);
		mInitView = true;
		initView(view);
		initFragment();
		return view;
    }
	
	private void initView(View layout) {
		
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		
		tvTitle = (TextView)layout.findViewById(R.id.tvTitle); 
		tvSellerTitle = (TextView)layout.findViewById(R.id.tvSellerTitle);
		tvSellerName = (TextView)layout.findViewById(R.id.tvSellerName);
		tvPerson = (TextView)layout.findViewById(R.id.tvPerson);
		tvPhone = (TextView)layout.findViewById(R.id.tvPhone);
		// Six image slots; products with more image URLs show only the first six.
		imageViewList = new ArrayList<ImageView>();
		imageViewList.add((ImageView)layout.findViewById(R.id.ivImage1));
		imageViewList.add((ImageView)layout.findViewById(R.id.ivImage2));
		imageViewList.add((ImageView)layout.findViewById(R.id.ivImage3));
		imageViewList.add((ImageView)layout.findViewById(R.id.ivImage4));
		imageViewList.add((ImageView)layout.findViewById(R.id.ivImage5));
		imageViewList.add((ImageView)layout.findViewById(R.id.ivImage6));
		tvProductSize = (TextView)layout.findViewById(R.id.tvProductSize);
		tvProductColor = (TextView)layout.findViewById(R.id.tvProductColor);
		tvProductNum = (TextView)layout.findViewById(R.id.tvProductNum);
		tvProductPrice = (TextView)layout.findViewById(R.id.tvProductPrice);
		tvProductDescription = (TextView)layout.findViewById(R.id.tvProductDescription);
		tvTotalValue = (TextView)layout.findViewById(R.id.tvTotalValue);
		
	}
	
	private void initOrderInfo(OrderFormItem info){
		
		if(info != null){
			// Size, colour and quantity are set even when the item has no product.
			tvProductSize.setText(info.size);
			tvProductColor.setText(info.color);
			tvProductNum.setText(info.num+"个");
			if(info.product != null){
				// The product name is overwritten right away by one of two role labels: another
				// member's product makes the order's member the supplier.
				tvTitle.setText(info.product.name);
				if(mAppData.mSellerInfo.id != info.product.businessId){
					tvTitle.setText("供应商");
				}
				else{
					tvTitle.setText("采购商");
				}
				// only as many images as there are image views
				for (int i = 0; i < info.product.mImageUrlInfos.size() && i < imageViewList.size(); i++) {
					String path = info.product.mImageUrlInfos.get(i);
					ImageView imageView = imageViewList.get(i);
					Picasso.with(mContext.getApplicationContext())
					.load(path)
					.resize(100, 100)
					.centerCrop()
					.into(imageView);
				}
				// Price in cents divided as a double: 1999 shows as "￥19.99" and 2000 as "￥20.0".
				tvProductPrice.setText("￥"+info.product.price/100.0);
				tvProductDescription.setText(info.product.description);
				// The total is multiplied in whole cents before dividing: price 1999 and num 3
				// give 5997, shown as "￥59.97".
				tvTotalValue.setText("￥"+(info.product.price*info.num)/100.0);
			}
		}
		
	}
	
	private void initSellerInfo(OrderFormInfo info){
		// Without member details the member fields keep whatever text the layout gave them.
		if(info != null && info.memberInfo != null){
			tvSellerName.setText(info.memberInfo.name);
			tvPerson.setText(info.memberInfo.corporateName);
			tvPhone.setText(info.memberInfo.phone);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnBack: {
			
			onBackEvent();
		} break;
			
		default:
			break;
		}
	}
	
	private void onBackEvent() {
		
		if (null != mListener) {
			
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}

	
}
