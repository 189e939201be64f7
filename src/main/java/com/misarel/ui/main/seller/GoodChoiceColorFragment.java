/*
 * Shows the product held in the shared app data as the selected supply info, and turns the user's
 * choice into a shopping cart order. The screen shows the product's name, price, minimum quantity
 * and first image, plus one radio button per size and per color. onCreateView inflates the layout,
 * binds the views in initView, then calls initFragment, which resets the quantity to 1 and fills
 * the screen through onUpdateInfo. The add and buy buttons both build an OrderFormItem through
 * addToCartEvent from the quantity and the checked radio buttons. Add then asks the listener to go
 * back, and buy asks it to open the cart.
 */
package com.misarel.ui.main.seller;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.OrderFormItem;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.manager.ShoppingCartManager;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.CountView;
import com.misarel.ui.widget.MultilineRadioGroup;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 选项
 */
public class GoodChoiceColorFragment extends UniteFragment implements View.OnClickListener{
	/* 成员变量定义 */
	private Context mContext = null;
	/**
	 * Receives the navigation events; every send checks it for null first.
	 */
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	/**
	 * Shared singleton whose selected supply info is read at init and again on each button press,
	 * so an order uses the product selected at click time.
	 */
	private AppGlobalData mAppData = null;
	
	/* UI变量定义 */
	private boolean mInitView = false;
	/**
	 * Product thumbnail, loaded from the first image URL and cropped to 200x200.
	 */
	private ImageView tvGoodLogo = null;
	private TextView tvGoodName = null;
	private TextView tvGoodPrice = null;
	private TextView tvGoodNum = null;
	/**
	 * Quantity chooser: set to 1 on each init and to 0 after an order is added, and an order is
	 * only added while it is above 0.
	 */
	private CountView mCountView = null;
	/**
	 * Size buttons, rebuilt on each update and tagged with their index in mSizeInfos.
	 */
	private MultilineRadioGroup mSizeRadioGroup = null;
	/**
	 * Color buttons, rebuilt on each update and tagged with their index in mColorInfos.
	 */
	private MultilineRadioGroup mColorRadioGroup = null;
	
	/**
	 * constructor
	 * @param context
	 * @param listener
	 * @param localService
	 */
	public GoodChoiceColorFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		// No view exists yet; the UI fields stay null until onCreateView binds them.
		super();
		this.mContext = context;
		this.mListener = listener;
		this.mLocalService = localService;
		this.mAppData = AppGlobalData.getInstance();
	}
	
	/**
	 * Public, so it may be called before the view exists; mInitView keeps it from touching null
	 * views. Each call resets the quantity to 1 and redraws from the currently selected product.
	 */
	@Override
	public void initFragment() {
		if(mInitView) {
			if(mCountView != null) {
				mCountView.setCount(1);
			}
			if(mAppData.mSelectSellerSupplyInfo != null) {
				onUpdateInfo(mAppData.mSelectSellerSupplyInfo);
			}
		}
	}

	@Override
	public void uninitFragment() {

	}

	/**
	 * Subclass instance execute
	 * @param nEventID
	 */
	@Override
	public void doCallbackEvent(int nEventID) {
		// Every event id is ignored; the guard only marks that nothing runs before onCreateView.
		if (!mInitView) {
			return;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the returned view is added to the container by the
		// framework.
		View view = inflater.inflate(R.layout.fragment_good_choice_color, container, false);
		// Set before initView and initFragment so that initFragment's guard lets this first call
		// through.
		mInitView = true;
		// attach layout variables
		initView(view);
		// initialize fragment
		initFragment();
		return view;
	}
	
	/**
	 * Layout component initialization
	 * @param layout
	 */
	private void initView(View layout) {
		((Button)layout.findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)layout.findViewById(R.id.btnBack)).setVisibility(View.VISIBLE);
		((TextView)layout.findViewById(R.id.tvTitle)).setText("选择");
		tvGoodLogo = (ImageView)layout.findViewById(R.id.tvGoodLogo);
		tvGoodName = (TextView)layout.findViewById(R.id.tvGoodName);
		tvGoodPrice = (TextView)layout.findViewById(R.id.tvGoodPrice);
		tvGoodNum = (TextView)layout.findViewById(R.id.tvGoodNum);
		mSizeRadioGroup = (MultilineRadioGroup)layout.findViewById(R.id.radioGroup_size);
		mColorRadioGroup = (MultilineRadioGroup)layout.findViewById(R.id.radioGroup_color);
		mCountView = (CountView)layout.findViewById(R.id.count_view);
		((Button)layout.findViewById(R.id.btnAddToCart)).setOnClickListener(this);
		((Button)layout.findViewById(R.id.btnPayFor)).setOnClickListener(this);
	}
	
	/**
	 * Multiplies dp by the screen density and truncates to int; for example 25dp at density 1.5
	 * gives 37.5, returned as 37.
	 */
	public int Dp2Px(Context context, float dp) {  
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());  
	}
	
	/**
	 * 更新所有信息
	 */
	private void onUpdateInfo(SellerSupplyInfo info) {
		if(info != null) {
			tvGoodName.setText(info.name);
			// Price is stored in hundredths: 1234 prints as ￥ 12.34 and 5 as ￥ 0.05.
			tvGoodPrice.setText(String.format("￥ %d.%02d", info.price / 100, info.price % 100));
			tvGoodNum.setText(String.format("%d只", info.minNum));
			// 更新产品图片
			if(info.mImageUrlInfos.size() > 0) {
				// Only the first image is used; a product with no images keeps whatever the view
				// already shows.
				String path = info.mImageUrlInfos.get(0);
				// Picasso loads in the background and sets the image when the download finishes.
				Picasso.with(mContext.getApplicationContext()).load(path).resize(200, 200).centerCrop().into(tvGoodLogo);
			}
			// 更新尺寸信息
			onUpdateSizeInfo(info);
			// 更新颜色信息
			onUpdateColorInfo(info);
		}
	}
	
	/**
	 * 更新尺寸信息
	 * @param info
	 */
	private void onUpdateSizeInfo(SellerSupplyInfo info) {
		// Clears the previous product's buttons so that a second init does not add duplicates; an
		// empty size list leaves the group empty.
		mSizeRadioGroup.removeAllViews();
		for(int i = 0; i < info.mSizeInfos.size(); i++) {
			// The tag is the index i, which getChecked later uses to look the string up in this
			// same list.
			mSizeRadioGroup.addView(createRadioButton(info.mSizeInfos.get(i), i));
		}
	}
	
	/**
	 * 更新颜色信息
	 * @param info
	 */
	private void onUpdateColorInfo(SellerSupplyInfo info) {
		// Same rebuild as the sizes, for the color list.
		mColorRadioGroup.removeAllViews();
		for(int i = 0; i < info.mColorInfos.size(); i++) {
			mColorRadioGroup.addView(createRadioButton(info.mColorInfos.get(i), i));
		}
	}
	
	/**
	 * 创建RadioButton
	 * @param title
	 * @param tag
	 * @return
	 */
	private RadioButton createRadioButton(String title, int tag) {
		RadioButton radioButton = new RadioButton(mContext);
		radioButton.setText(title);
		radioButton.setTag(tag);
		radioButton.setBackgroundColor(Color.rgb(240, 240, 240));
		// Removes the radio circle so the option shows as a text chip.
		radioButton.setButtonDrawable(null);
		radioButton.setTextColor(Color.rgb(51, 51, 51));
		radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		// Width wraps the text, and the height is fixed at 25dp converted to pixels.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Dp2Px(mContext, 25.0f));
		radioButton.setLayoutParams(layoutParams);
		radioButton.setGravity(Gravity.CENTER);
		radioButton.setBackgroundResource(R.drawable.btn_choice_bg);
		// Side padding only: the 25dp height leaves no room for padding above and below the text.
		int padding = Dp2Px(mContext, 12.0f);
		radioButton.setPadding(padding, 0, padding, 0);
		return radioButton;
	}
	
	/**
	 * The entry of the checked radio (its tag is the index), or the first entry.
	 */
	private String getChecked(MultilineRadioGroup group, List<String> list) {
		// Scans the children in order and returns on the first checked one; for example, with
		// buttons tagged 0 to 2 and the one tagged 1 checked, it returns list.get(1).
		for(int i = 0; i < group.getChildCount(); i++) {
			if(((RadioButton)group.getChildAt(i)).isChecked()) {
				// The group and the list must come from the same product, because the tag is an
				// index into the list the buttons were built from.
				return list.get((Integer)group.getChildAt(i).getTag());
			}
		}
		// With no button checked it falls back to the first entry, or to null for an empty list.
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; ids other than the three buttons do nothing.
		switch(v.getId()) {
		case R.id.btnAddToCart:
			onAddToCartEvent();
			break;
		case R.id.btnPayFor:
			onPayForEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 返回事件触发
	 */
	private void onBackEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	/**
	 * 添加入购物车
	 */
	private void onAddToCartEvent() {
		// Goes back even when nothing was added, for example when the quantity is 0 or no product
		// is selected.
		addToCartEvent(mAppData.mSelectSellerSupplyInfo);
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	/**
	 * 购买，跳入购物车
	 */
	private void onPayForEvent() {
		// The order is added before the cart is opened, so the cart screen already includes it.
		addToCartEvent(mAppData.mSelectSellerSupplyInfo);
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SHOP_CART_GROUP, null, null);
		}
	}
	
	/**
	 * 添加入购物车
	 * @param info
	 */
	private void addToCartEvent(SellerSupplyInfo info) {
		// Needs a selected product and a positive quantity; otherwise the press adds nothing.
		if(info != null && mCountView.getCount() > 0) {
			ShoppingCartManager manager = ShoppingCartManager.getInstance();
			OrderFormItem orderInfo = new OrderFormItem();
			orderInfo.num = mCountView.getCount();
			orderInfo.product = info;
			orderInfo.productId = info.id;
            // The order takes the checked size and color, else the first listed. An empty list
            // leaves that field unset.
            orderInfo.size = getChecked(mSizeRadioGroup, info.mSizeInfos);
            orderInfo.color = getChecked(mColorRadioGroup, info.mColorInfos);
			// The order is stored under the product's id.
			manager.addOrderInfo(orderInfo.productId, orderInfo);
			// After adding, the quantity drops to 0, so a second press adds nothing until the user
			// raises the count again.
			mCountView.setCount(0);
		}
	}
}
