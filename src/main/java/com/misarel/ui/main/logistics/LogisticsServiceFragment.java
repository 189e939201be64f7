/*
 * Shows the details of the logistics offer chosen on the result screen, read from
 * AppGlobalData.mSelectSellerSupplyInfo: delivery and receiving places, price, description and
 * first image. onCreateView binds the views and then fills them through initFragment. The confirm
 * button raises the logistics info navigation event, and the back button raises the back event.
 */
package com.misarel.ui.main.logistics;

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
import com.misarel.item.SellerSupplyInfo;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

public class LogisticsServiceFragment extends UniteFragment implements View.OnClickListener
{
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	private boolean mInitView = false;	
	private ImageView ivCompanyLogo;//logo
	private TextView tvSendAddr;
	private TextView tvReceiveAddr;
	private TextView tvPrice;
	private TextView tvContent;
	
	public LogisticsServiceFragment(Context context, OnUniteClickListener clickListener, LocalService localService)
	{
		mContext = context;
		mListener = clickListener;
		mLocalService = localService;
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment()
	{
		// Needs the views bound by initView, which onCreateView runs before calling this.
		updateViews();
	}
	
	private void updateViews()
	{
		SellerSupplyInfo supplyInfo = mAppData.mSelectSellerSupplyInfo;
		// With no selection, every view keeps its layout text.
		if(supplyInfo != null)
		{
			tvSendAddr.setText(supplyInfo.deliveryPlace);
			tvReceiveAddr.setText(supplyInfo.receivingPlace);
			// A price of 0 shows a fixed text label instead of an amount.
			if(supplyInfo.price == 0)
			{
				tvPrice.setText("面议");
			}
			else
			{
				// price is in hundredths and printed as a double, so 1250 shows "￥12.5" and 1234
				// shows "￥12.34", without the fixed two decimals of the result grid.
				tvPrice.setText("￥" + supplyInfo.price / 100.0);
			}
			tvContent.setText(supplyInfo.description);
			// Without an image URL the logo view keeps whatever it already shows.
			if(supplyInfo.mImageUrlInfos.size() > 0)
			{
				String imagePath = supplyInfo.mImageUrlInfos.get(0);
				Picasso.with(mContext.getApplicationContext()).load(imagePath).resize(200, 200).centerCrop().into(ivCompanyLogo);
			}
		}
	}

	@Override
	public void uninitFragment()
	{
		
	}

	@Override
	public void doCallbackEvent(int nEventID)
	{
		if(!mInitView)
			return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_logistics_service, container, false);
		initView(view);
		initFragment();
		// Only doCallbackEvent reads this flag; updateViews does not check it.
		mInitView = true;
		return view;
	}
	
	private void initView(View layoutView)
	{
		TextView textView = (TextView)layoutView.findViewById(R.id.tvTitle);
		textView.setText("物流服务");
		layoutView.findViewById(R.id.btnBack).setOnClickListener(this);
		// On this screen the back button is shown and the choose button is hidden.
		layoutView.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layoutView.findViewById(R.id.btnConfirm).setOnClickListener(this);
		layoutView.findViewById(R.id.btnChoose).setVisibility(View.GONE);
		
		ivCompanyLogo = (ImageView) layoutView.findViewById(R.id.ivCompanyLogo);
		tvSendAddr = (TextView) layoutView.findViewById(R.id.tvSendAddr);
		tvReceiveAddr = (TextView) layoutView.findViewById(R.id.tvReceiveAddr);
		tvPrice = (TextView) layoutView.findViewById(R.id.tvPrice);
		tvContent = (TextView) layoutView.findViewById(R.id.tvContent);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) 
		{
		case R.id.btnConfirm:
			onConfirmEvent();
			break;
		case R.id.btnBack:
			onBackEvent(); 
			break;
		default:
			break;
		}		
	}
	
	private void onBackEvent()
	{
		if(mListener != null)
		{
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void onConfirmEvent()
	{
		if(mListener != null)
		{
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_INFO_GROUP, null, null);
		}
	}
}
