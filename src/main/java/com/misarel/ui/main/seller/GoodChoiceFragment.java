/*
 * Shows the selected product from the shared app data: a swipeable gallery of its images with a
 * page indicator, its price and minimum quantity, and the cart's item count and total.
 * onCreateView binds the views and calls initFragment. initFragment resets the quantity to 1,
 * refreshes the cart summary, and rebuilds the text and the gallery from the current product.
 * Adding to the cart builds an order from the quantity and the first size and color, then
 * refreshes the summary; buy does the same and then asks the listener to open the cart. The other
 * buttons send navigation events to the listener: back, open cart, and
 * EVENT_GOTO_GOOD_CHOICE_MORE_GROUP.
 */
package com.misarel.ui.main.seller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.misarel.ui.widget.ExtendedViewPager;
import com.misarel.ui.widget.indicator.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品选择Fragment
 */
public class GoodChoiceFragment extends UniteFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	/* 成员变量定义 */
	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	/**
	 * Shared singleton read for the selected product at init and at each click.
	 */
	private AppGlobalData mAppData = null;
	
	/* UI变量定义 */
	private boolean mInitView = false;
	private TextView mTitleView = null;
	private ExtendedViewPager mViewPager = null;
	private PageViewAdapter mPageViewAdapter = null;
	/**
	 * One ImageView per image URL. The adapter holds this same list object, so clearing it here
	 * also empties the adapter's data.
	 */
	private List<ImageView> mImageViewList = null;
	private TextView tvPrice = null;
	private TextView tvMiniNum = null;
	private TextView tvCartNum = null;
	private TextView tvTotalValue = null;
	/**
	 * Quantity chooser: set to 1 on init and to 0 after each order is added.
	 */
	private CountView mCountView = null;
	private CirclePageIndicator indicator;
	
	/**
	 * constructor
	 * @param context
	 * @param listener
	 * @param localService
	 */
	public GoodChoiceFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		super();
		this.mContext = context;
		this.mListener = listener;
		this.mLocalService = localService;
		this.mAppData = AppGlobalData.getInstance();
		// Created once and reused: each gallery update clears and refills it.
		this.mImageViewList = new ArrayList<ImageView>();
	}
	
	@Override
	public void initFragment() {
		// Skips everything until onCreateView has bound the views, because the text views and the
		// pager would still be null.
		if(mInitView) {
			if(mCountView != null) {
				mCountView.setCount(1);
			}
			// The cart summary is refreshed even when no product is selected.
			onUpdateCartInfo();
			if(mAppData.mSelectSellerSupplyInfo != null) {
				onUpdateInfo(mAppData.mSelectSellerSupplyInfo);
				// The gallery is rebuilt after the text, from the same selected product.
				onUpdateViewPager(mAppData.mSelectSellerSupplyInfo);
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
		View view = inflater.inflate(R.layout.fragment_good_choice, container, false);
		// Set before initFragment runs so that its guard lets the first call through.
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
		mTitleView = (TextView)layout.findViewById(R.id.tvTitle);
		((Button)layout.findViewById(R.id.btnBack)).setOnClickListener(this);
		((Button)layout.findViewById(R.id.btnBack)).setVisibility(View.VISIBLE);
		// The whole cart area is clickable and opens the cart.
		layout.findViewById(R.id.layout_cart).setOnClickListener(this);
		((Button)layout.findViewById(R.id.btnAddToCart)).setOnClickListener(this);
		((Button)layout.findViewById(R.id.btnPayFor)).setOnClickListener(this);
		((Button)layout.findViewById(R.id.btnChoiceType)).setOnClickListener(this);
		tvCartNum = (TextView)layout.findViewById(R.id.tvCartNum);
		tvTotalValue = (TextView)layout.findViewById(R.id.tvTotalValue);
		tvPrice = (TextView)layout.findViewById(R.id.tvPrice);
		tvMiniNum = (TextView)layout.findViewById(R.id.tvMiniNum);
		indicator = (CirclePageIndicator)layout.findViewById(R.id.PageIndicator);
		mViewPager = (ExtendedViewPager)layout.findViewById(R.id.view_pager);
		// The page change callbacks below have empty bodies, so page changes only move the pager
		// and its indicator.
		mViewPager.setOnPageChangeListener(this);
		mCountView = (CountView)layout.findViewById(R.id.count_view);
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the view id; unknown ids do nothing.
		switch(v.getId()) {
		case R.id.btnChoiceType:
			onChoiceTypeEvent();
			break;
		case R.id.btnAddToCart:
			// Adds the product selected at click time and stays on this screen.
			onAddToCartEvent(mAppData.mSelectSellerSupplyInfo);
			break;
		case R.id.btnPayFor:
			onPayForEvent();
			break;
		case R.id.btnBack:
			onBackEvent();
			break;
		case R.id.layout_cart:
			onGotoCartEvent();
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
	 * 跳转至购物车
	 */
	private void onGotoCartEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SHOP_CART_GROUP, null, null);
		}
	}
	
	/**
	 * 购买，跳入购物车
	 */
	private void onPayForEvent() {
		// The order is added first, so the cart opened next already includes it. The cart still
		// opens when nothing was added, for example with a quantity of 0.
		onAddToCartEvent(mAppData.mSelectSellerSupplyInfo);
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SHOP_CART_GROUP, null, null);
		}
	}
	
	/**
	 * 打开类型选择界面
	 */
	private void onChoiceTypeEvent() {
		if(mListener != null) {
			// Leaves the choice of the next screen to the listener.
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_GOOD_CHOICE_MORE_GROUP, null, null);
		}
	}
	
	/**
	 * 更新所有信息
	 */
	private void onUpdateInfo(SellerSupplyInfo info) {
		if(info != null) {
			// The title reads the name from the shared selection rather than from info; the only
			// caller passes that same object.
			mTitleView.setText(mAppData.mSelectSellerSupplyInfo.name);
			// Price is stored in hundredths: 1999 prints as ￥ 19.99.
			tvPrice.setText(String.format("￥ %d.%02d", info.price / 100, info.price % 100));
			tvMiniNum.setText(String.format("%d个", info.minNum));
		}
	}
	
	/**
	 * 添加购物车
	 * @param info
	 */
	private void onAddToCartEvent(SellerSupplyInfo info) {
		// Needs a product and a positive quantity; otherwise the press adds nothing and the
		// summary is left as it was.
		if(info != null && mCountView.getCount() > 0) {
			ShoppingCartManager manager = ShoppingCartManager.getInstance();
			OrderFormItem orderInfo = new OrderFormItem();
			orderInfo.num = mCountView.getCount();
			orderInfo.product = info;
			orderInfo.productId = info.id;
            // This screen has no size or color picker, so the first listed value is used; an empty
            // list leaves the field unset.
            if(info.mSizeInfos.size() > 0) {
                orderInfo.size = info.mSizeInfos.get(0);
            }
            if(info.mColorInfos.size() > 0) {
                orderInfo.color = info.mColorInfos.get(0);
            }
			manager.addOrderInfo(orderInfo.productId, orderInfo);
			// Setting the quantity to 0 keeps a repeat press from adding the same order again
			// until the user raises the count.
			mCountView.setCount(0);
			// Redraws the count and the total so that they include the order just added.
			onUpdateCartInfo();
		}
	}
	
	/**
	 * 更新ViewPager信息
	 */
	private void onUpdateViewPager(SellerSupplyInfo info) {
		// Drops the old ImageViews and creates new ones each time; a new adapter then replaces the
		// old one.
		mImageViewList.clear();
		ImageView imageView = null;
		for(String urlPath : mAppData.mSelectSellerSupplyInfo.mImageUrlInfos) {
			imageView = new ImageView(mContext);
			// Each image loads in the background at 600x600, center cropped, so pages may appear
			// blank until the download ends.
			Picasso.with(mContext.getApplicationContext()).load(urlPath).resize(600, 600).centerCrop().into(imageView);
			mImageViewList.add(imageView);
		}
		mPageViewAdapter = new PageViewAdapter(mContext, mImageViewList);
		mViewPager.setAdapter(mPageViewAdapter);
		indicator.setViewPager(mViewPager);
	}
	
	/**
	 * 更新购物车信息
	 */
	private void onUpdateCartInfo() {
		ShoppingCartManager manager = ShoppingCartManager.getInstance();
		// The cart count comes from getSize of the cart manager.
		tvCartNum.setText(String.valueOf(manager.getSize()));
		// Amount is in hundredths and divided as a double, so 1234 shows as ￥12.34 but 1200 as
		// ￥12.0, unlike the two-digit price format.
		tvTotalValue.setText("￥" + manager.getAmount() / 100.0);
	}
	
	//====================ViewPager Events==============
	/**
	 * This method will be invoked when a new page becomes
	 * selected.Animation is not necessarily complete.
	 * @param position Position index of the new selected page.
	 */
	@Override
	public void onPageSelected (int position) {
		
	}

	/**
	 * This method will be invoked when the current page is
	 * scrolled, either as part of a programmatically initiated
	 * smooth scroll or a user initiated touch scroll.
	 * @param position Position index of the first page currently
	 * being displayed.Page position+1 will be visible if 
	 * positionOffset is nonzero.
	 * @param positionOffset Value from [0, 1) indicating the offset 
	 * from the page at position.
	 */
	@Override
	public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Called when the scroll state changes.Useful
	 * for discovering when the user begins dragging, 
	 * when the pager is automatically settling to the 
	 * current page, or when it is fully stopped/idle.
	 * @param state The new scroll state.
	 * @see ViewPager#SCROLL_STATE_IDLE
	 * @see ViewPager#SCROLL_STATE_DRAGGING
	 * @see ViewPager#SCROLL_STATE_SETTLING
	 */
	@Override
	public void onPageScrollStateChanged (int state) {
		
	}
	
	/**
	 * Page adapter
	 */
	private final class PageViewAdapter extends PagerAdapter {
		private Context mContext = null;
		/**
		 * The same list object as mImageViewList, so refills made by the fragment show through
		 * here.
		 */
		private List<ImageView> mImageInfoList = null;
		
		public PageViewAdapter(Context context, List<ImageView> list) {
			this.mContext = context;
			this.mImageInfoList = list;
		}
		
		@Override
		public int getCount() {
			// One page per image; with no images the pager has no pages.
			return mImageInfoList.size();
		}
		
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// The modulo keeps the index inside the list; since getCount equals the list size, the
			// position is already within range.
			ImageView imageView = mImageInfoList.get(position % mImageInfoList.size());
			if(mImageViewList.size() <= 0) {
				imageView.setImageResource(R.drawable.default_loading_bg1_big);
			}
			// Stretches the image to fill the page, replacing any scale type set before.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The page view is added at full size and returned as its own key, which
			// isViewFromObject matches by identity.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,  Object object) {
			// Removes the same ImageView instance that instantiateItem added for this position.
			container.removeView(mImageInfoList.get(position % mImageInfoList.size()));
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
	}
}
