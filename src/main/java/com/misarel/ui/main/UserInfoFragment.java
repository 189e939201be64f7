/*
 * Builds the account screen: a header with the seller's name and logo, a six-cell grid of account
 * operations and five buttons, and turns each tap into a navigation event sent to the
 * OnUniteClickListener given at construction. onCreateView inflates the layout and runs initView,
 * which fills the grid list and registers this fragment as the click listener for both the grid
 * and the buttons. Several entries first call checkIsPassAuthentication. It reads the seller's
 * authenticationStatus from the shared AppGlobalData singleton and blocks the event with a toast
 * unless that status is 1. The VIP button can issue a VipHasPasswordRequest, whose success returns
 * through onParseSuccess to pick the next screen.
 */
package com.misarel.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.UserOperateInfo;
import com.misarel.request.VipHasPasswordRequest;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedButton;
import com.misarel.ui.widget.ExtendedGridView;
import com.misarel.util.T;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends UniteFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	/**
	 * Set in onCreateView before initView runs, and nothing in this class resets it.
	 */
	private boolean mInitView = false;
	private ExtendedGridView mOperateGridView = null;
	private UserOperateAdapter mUserOperateAdapter = null;
	/**
	 * Holds the six grid entries built in initView. The adapter keeps this same list reference,
	 * and onItemClick indexes it by position, so grid cells and click targets stay in step.
	 */
	private List<UserOperateInfo> mOperateInfoList = null;
	private ExtendedButton mBtnVIPMember = null;
	private ExtendedButton mBtnSupply = null;
	private ExtendedButton mBtnFavorite = null;
	private ExtendedButton mBtnScore = null;
	private ExtendedButton mBtnAbout = null;
	
	/**
	 * mAppData is the shared AppGlobalData instance. Seller info, session id and vipHasPassword
	 * are read from it each time they are used, not copied here.
	 */
	public UserInfoFragment(Context context, OnUniteClickListener l, LocalService ls) {
		mContext = context;
		mListener = l;
		mLocalService = ls;
		mAppData = AppGlobalData.getInstance();
	}

	@Override
	public void initFragment() {
	}
	
	@Override
	public void uninitFragment() {
	}
	
	@Override
	public void doCallbackEvent(int nEventID) {
		if(!mInitView) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and its container attaches
		// it.
		View container_view = inflater.inflate(R.layout.fragment_user, container, false);
		mInitView = true;
		
		initView(container_view);
		initFragment();
		
		return container_view;
	}
	
	private void initView(View container_view) {
		TextView tvTitle = (TextView) container_view.findViewById(R.id.tvTitle);
		// The header takes the shared seller record, so mSellerInfo must already be set when the
		// view is created.
		tvTitle.setText(mAppData.mSellerInfo.name);
		
		ImageView ivLogo = (ImageView) container_view.findViewById(R.id.tvImage);
		// The logo is loaded asynchronously through the application context, resized to 50 by 50
		// and center-cropped to fill the view.
		Picasso.with(mContext.getApplicationContext()).load(mAppData.mSellerInfo.logoUrl)
		.resize(50, 50).centerCrop().into(ivLogo);
		
		mOperateGridView = (ExtendedGridView) container_view.findViewById(R.id.gridview_item);
		// The int given to each UserOperateInfo is its type code. onItemClick and the adapter's
		// updateItem both switch on it, so codes 0 to 5 here must match their cases. Codes 3 to 5
		// are the ones gated by the seller review check.
		mOperateInfoList = new ArrayList<UserOperateInfo>();
		mOperateInfoList.add(new UserOperateInfo(0, "我的求购"));
		mOperateInfoList.add(new UserOperateInfo(1, "我的物流"));
		mOperateInfoList.add(new UserOperateInfo(2, "我是买家"));
		mOperateInfoList.add(new UserOperateInfo(3, "求购报价"));
		mOperateInfoList.add(new UserOperateInfo(4, "物流报价"));
		mOperateInfoList.add(new UserOperateInfo(5, "我是卖家"));
		mUserOperateAdapter = new UserOperateAdapter(mContext, mOperateInfoList);
		mOperateGridView.setAdapter(mUserOperateAdapter);
		mOperateGridView.setOnItemClickListener(this);
		
		mBtnVIPMember = (ExtendedButton) container_view.findViewById(R.id.btnVIPMember);
		mBtnSupply = (ExtendedButton) container_view.findViewById(R.id.btnSupply);
		mBtnFavorite = (ExtendedButton) container_view.findViewById(R.id.btnFavorite);
		mBtnScore = (ExtendedButton) container_view.findViewById(R.id.btnScore);
		mBtnAbout = (ExtendedButton) container_view.findViewById(R.id.btnAbout);
		
		// Each button sends its clicks to onClick, which dispatches on the view id.
		mBtnVIPMember.setTitleText("VIP 会员");
		mBtnVIPMember.setImageIcon(R.drawable.icon_vip);
		mBtnVIPMember.setOnClickListener(this);
		mBtnSupply.setTitleText("我的供应");
		mBtnSupply.setImageIcon(R.drawable.icon_supply);
		mBtnSupply.setOnClickListener(this);
		mBtnFavorite.setTitleText("我的收藏夹");
		mBtnFavorite.setImageIcon(R.drawable.icon_document);
		mBtnFavorite.setOnClickListener(this);
		mBtnScore.setTitleText("我的评分");
		mBtnScore.setImageIcon(R.drawable.icon_star);
		mBtnScore.setOnClickListener(this);
		mBtnAbout.setTitleText("关于");
		mBtnAbout.setImageIcon(R.drawable.icon_about);
		mBtnAbout.setOnClickListener(this);
	}

	@Override
	public void onParseSuccess(Object objData, int nRequestCode, Object cbData) {
		// Only the VIP-password query is handled. After it succeeds, a vipHasPassword of 1 opens
		// the check-password screen and any other value opens the reset screen. The choice comes
		// from the shared field, not from objData.
		if(nRequestCode == VipHasPasswordRequest.HASH_CODE) {
			if(mAppData.vipHasPassword == 1) {
				onVipCheckPasswordEvent();
			}
			else {
				onVipResetPasswordEvent();
			}
		}
	}

	@Override
	public void onLoadFinishObserver(int nRequestCode, Object cbData) {
	}

	@Override
	public void onFailSession(String errorMessage, int errCode, int nRequestCode, Object cbData) {
		// Any failed request shows the returned message as a short toast, whatever its request
		// code.
		T.showShort(mContext, errorMessage);
	}

	@Override
	public void onPreLoadObserver(int nRequestCode) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatch uses the entry's type code rather than its position, so reordering the list
		// keeps each entry's target.
		if(position < mOperateInfoList.size()) {
			UserOperateInfo operInfo = mOperateInfoList.get(position);
			switch (operInfo.mType) {
			case 0:
				onCallbackEvent(MainActivity.EVENT_GOTO_USER_DEMAND_GROUP);
				break;
				
			case 1:
				onCallbackEvent(MainActivity.EVENT_GOTO_USER_LOGISTICS);
				break;
				
			case 2:
				onCallbackEvent(MainActivity.EVENT_GOTO_USER_CUSTOMER_ORDER);
				break;
								
			case 3:
				// checkIsPassAuthentication returns true when the seller is not approved, so the
				// event fires only on false. Otherwise the user sees its toast and nothing else
				// happens.
				if(!checkIsPassAuthentication()) {
					onCallbackEvent(MainActivity.EVENT_GOTO_USER_DEMAND_OFFER_GROUP);
				}
				break;
				
			case 4:
				if(!checkIsPassAuthentication()) {
					onCallbackEvent(MainActivity.EVENT_GOTO_USER_LOGISTICS_OFFER);
				}
				break;
				
			case 5:
				if(!checkIsPassAuthentication()) {
					onCallbackEvent(MainActivity.EVENT_GOTO_USER_SELLER_ORDER);
				}
				break;
				
			default:
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVIPMember:
			onVipMemberEvent();
			break;
			
		case R.id.btnSupply:
			onSupplyEvent();
			break;
			
		case R.id.btnFavorite:
			onFavoriteEvent();
			break;
			
		case R.id.btnScore:
			onScoreEvent();
			break;
			
		case R.id.btnAbout:
			onAboutEvent();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every navigation path ends here. With no listener attached, taps are ignored, and this class
	 * always passes null for the two extra arguments.
	 */
	private void onCallbackEvent(int iEventID) {
		if(mListener != null) {
			mListener.onUniteClickEvent(iEventID, null, null);
		}
	}
	
	/**
	 * For an approved seller, a stored flag of 1 goes straight to the check screen. Any other
	 * value first issues a VipHasPasswordRequest, and onParseSuccess then chooses check or reset.
	 */
	private void onVipMemberEvent() {
		if(!checkIsPassAuthentication()) {
			if(mAppData.vipHasPassword == 1) {
				onVipCheckPasswordEvent();
			}
			else {
				onVipHasPasswrodEvent();
			}
		}
	}
	
	private void onSupplyEvent() {
		if(!checkIsPassAuthentication()) {
			onCallbackEvent(MainActivity.EVENT_GOTO_USER_SUPPLY_GROUP);
		}
	}
	
	/**
	 * Favorites, score and about fire their events without the review check.
	 */
	private void onFavoriteEvent() {
		onCallbackEvent(MainActivity.EVENT_GOTO_USER_FAVORITE_GROUP);
	}
	
	private void onScoreEvent() {
		onCallbackEvent(MainActivity.EVENT_GOTO_USER_SCORE_GROUP);
	}
	
	private void onAboutEvent() {
		onCallbackEvent(MainActivity.EVENT_GOTO_ABOUT_GROUP);
	}
	
	private void onVipHasPasswrodEvent() {
		// Registers this fragment as the request's listeners and passes the current session id.
		// The outcome arrives in onParseSuccess or onFailSession, not as a return value.
		VipHasPasswordRequest.Builder builder = new VipHasPasswordRequest.Builder();
		builder.setObserverListener(this, this, this)
		.setSessionId(mAppData.mSessionId)
		.build();
	}
	
	private void onVipCheckPasswordEvent() {
		onCallbackEvent(MainActivity.EVENT_GOTO_VIP_CHECK_PSW);
	}
	
	private void onVipResetPasswordEvent() {
		onCallbackEvent(MainActivity.EVENT_GOTO_VIP_RESET_PSW);
	}
	
	// Returns true (and shows a hint) when the seller has not passed review yet
	private boolean checkIsPassAuthentication() {
		boolean bNotPass = true;
		// Approved means authenticationStatus is exactly 1. Any other value, including 0, counts
		// as not passed.
		if(mAppData.mSellerInfo.authenticationStatus != 1) {
			bNotPass = true;
			T.showShort(mContext, "请审核通过后再使用此功能");
		}
		else {
			bNotPass = false;
		}
		
		return bNotPass;
	}
	
	/**
	 * Keeps a grid cell's icon and label views in the cell's tag, so a recycled cell skips
	 * findViewById.
	 */
	private static class ViewHolder {
		public ImageView ivOperateType = null;
		public TextView tvOperateType = null;
	}
	
	/**
	 * Works over the same list instance as mOperateInfoList rather than a copy.
	 */
	private class UserOperateAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private List<UserOperateInfo> mInfoList = null;
		
		public UserOperateAdapter(Context context, List<UserOperateInfo> infoList) {
			mInflater = LayoutInflater.from(context);
			mInfoList = infoList;
		}
		
		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id because the list is not changed after initView builds
			// it.
			return position;
		}
		
		private void updateItem(ViewHolder vh, UserOperateInfo info) {
			// Sets the label, then a text color and icon by type code: types 0 to 2 share one
			// color and 3 to 5 another. An unknown type keeps the color and icon the recycled cell
			// had before.
			if(vh != null && info != null) {
				vh.tvOperateType.setText(info.mOperateText);
				switch (info.mType) {
				case 0:
					vh.tvOperateType.setTextColor(0xFFFF0000);
					vh.ivOperateType.setBackgroundResource(R.drawable.icon_cartorder);
					break;
					
				case 1:
					vh.tvOperateType.setTextColor(0xFFFF0000);
					vh.ivOperateType.setBackgroundResource(R.drawable.icon_trans);
					break;
					
				case 2:
					vh.tvOperateType.setTextColor(0xFFFF0000);
					vh.ivOperateType.setBackgroundResource(R.drawable.icon_buyer);
					break;
					
				case 3:
					vh.tvOperateType.setTextColor(0xFF83B3EA);
					vh.ivOperateType.setBackgroundResource(R.drawable.icon_cart2);
					break;
					
				case 4:
					vh.tvOperateType.setTextColor(0xFF83B3EA);
					vh.ivOperateType.setBackgroundResource(R.drawable.icon_transorder);
					break;
					
				case 5:
					vh.tvOperateType.setTextColor(0xFF83B3EA);
					vh.ivOperateType.setBackgroundResource(R.drawable.icon_seller);
					break;

				default:
					break;
				}
			}
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new cell is inflated only when the grid has none to recycle. A recycled cell
			// carries the ViewHolder stored in its tag on first inflation.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_user_operate, parent, false);
				vh = new ViewHolder();
				vh.ivOperateType = (ImageView) convertView.findViewById(R.id.ivOperateType);
				vh.tvOperateType = (TextView) convertView.findViewById(R.id.tvOperateType);
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			if(position < mInfoList.size()) {
				updateItem(vh, mInfoList.get(position));
			}
			
			return convertView;
		}
		
	}

}
