/*
 * Shows the seller held in AppGlobalData.mSelectSellerInfo: its details at the top, a grid of its
 * products below and a cart summary from ShoppingCartManager. onCreateView builds the views and
 * then calls initFragment, which fills the seller fields and the cart line and sends a
 * ListProductRequest. Replies come back through the observer callbacks, which add matching
 * products to mProductItemList and push a copy of it into the grid adapter. A tap on a grid cell
 * either stores the product in the shared AppGlobalData and asks the listener to navigate, or adds
 * the product to the cart and redraws the cart line. The isRefreshing flag stops a pull from
 * starting a second product load while one is pending.
 */
package com.misarel.ui.main.seller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.OrderFormItem;
import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.manager.ShoppingCartManager;
import com.misarel.request.AddFavoriteRequest;
import com.misarel.request.ListProductRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.ExtendedGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SellerEntityFragment extends UniteFragment	implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>{

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	/**
	 * Becomes true once onCreateView has inflated the layout. initFragment touches the views, so
	 * it does nothing before that.
	 */
	private boolean mInitView = false;
	
	private TextView tvTitle = null;
	
	private ImageView tvSellerLogo = null;
	private TextView tvSellerAddr = null;
	private TextView tvSellerPhone = null;
	private TextView tvBusinessScope = null;
	private TextView tvBusinessHour = null;
	private TextView tvCartNum = null;
	private TextView tvTotalValue = null;
	
	private Button m_btnChoose = null;
	private Button m_btnFavorite = null;
	/**
	 * Set when a product request is sent and cleared when that request finishes. The pull handlers
	 * read it, so a pull during a load sends no second request.
	 */
	private boolean isRefreshing = false;
	private PullToRefreshScrollView mScrollView = null;
	
	private ExtendedGridView mProductGridView = null;
	private LocalProductItemAdapter mProductItemAdapter = null;
	/**
	 * Products of the current seller, in arrival order. The adapter keeps its own copy, so every
	 * change here must be followed by updateInfoList to reach the grid.
	 */
	private List<SellerSupplyInfo> mProductItemList = null;
	
	public SellerEntityFragment(Context context,OnUniteClickListener listener,
			LocalService localService){
		this.mContext = context;
		this.mListener = listener;
		this.mLocalService = localService;
		this.mAppData = AppGlobalData.getInstance();
		this.mProductItemList = new ArrayList<SellerSupplyInfo>();
	}

	@Override
	public void initFragment(){
		if (mInitView){
			this.onUpdateCartInfo();
			if (this.mAppData.mSelectSellerInfo != null){
				this.updateSellerInfo(mAppData.mSelectSellerInfo);
				this.updateProductList(mAppData.mSelectSellerInfo);
			}
		}
	}

	@Override
	public void uninitFragment() {
	
	}

	@Override
	public void doCallbackEvent(int nEventID) {
		if (!mInitView){
			
		}
	}

	@Override
	public void onParseSuccess(Object t, int id,Object callBackData) {
		// Results are appended, not replaced. The list is emptied only in updateProductList before
		// a new request, so each page adds to the current seller's products. A late reply for a
		// seller left before it came adds nothing.
		if (id == ListProductRequest.HASH_CODE && t instanceof List){
			List<SellerSupplyInfo> infoList = (List<SellerSupplyInfo>)t;
			if (infoList != null && infoList.size() > 0){
				for (SellerSupplyInfo itemInfo : infoList){
					// Example: with seller 7 selected, items with businessId 7 are kept and items
					// with businessId 9 are skipped. With no seller selected, nothing is kept.
					if (mAppData.mSelectSellerInfo != null && itemInfo.businessId == mAppData.mSelectSellerInfo.id){
						this.mProductItemList.add(itemInfo);
					}
				}
				this.mProductItemAdapter.updateInfoList(mProductItemList);
			}
		}
	}

	@Override
	public void onFailSession(String errorInfo, int failCode, int id,
			Object callBackData) {

	}

	@Override
	public void onLoadFinishObserver(int id,Object callbackData) {
		// Buttons are re-enabled after every request. The pull-to-refresh indicator is
		// completed when the product list has loaded.
		this.onSetEnabledEvent(true);
		if (id == ListProductRequest.HASH_CODE){
			mScrollView.onRefreshComplete();
			isRefreshing = false;
		}

	}

	@Override
	public void onPreLoadObserver(int id) {
		this.onSetEnabledEvent(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seller_entity, container, false);
		// Set before initView and initFragment run below, because initFragment skips all work
		// while this flag is false.
		this.mInitView = true;
		// A shop opened anew shows all its products until a category is chosen.
		mAppData.mSelectProductCategoryInfo = null;
		this.initView(view);
		this.initFragment();
		return view;
	}
	
	private void initView(View layout){
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		
		layout.findViewById(R.id.btnChoose).setOnClickListener(this);
		layout.findViewById(R.id.btnChoose).setVisibility(View.VISIBLE);
		
		layout.findViewById(R.id.btnFavorite).setOnClickListener(this);
		layout.findViewById(R.id.btnFavorite).setVisibility(View.VISIBLE);
		
		layout.findViewById(R.id.layout_cart).setOnClickListener(this);
		
		this.m_btnChoose = (Button)layout.findViewById(R.id.btnChoose);
		this.m_btnFavorite = (Button)layout.findViewById(R.id.btnFavorite);
		
		this.tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
		this.tvSellerLogo = (ImageView)layout.findViewById(R.id.tvSellerLogo);
		this.tvSellerAddr = (TextView)layout.findViewById(R.id.tvSellerAddr);
		this.tvSellerPhone = (TextView)layout.findViewById(R.id.tvSellerPhone);
		this.tvBusinessScope = (TextView)layout.findViewById(R.id.tvBusinessScope);
		this.tvBusinessHour = (TextView)layout.findViewById(R.id.tvBusinessHour);
		this.tvCartNum = (TextView)layout.findViewById(R.id.tvCartNum);
		this.tvTotalValue = (TextView)layout.findViewById(R.id.tvTotalValue);
        
        mScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.layout_scrollview);
        // A newly built view starts scrolled to the top.
        mScrollView.getRefreshableView().smoothScrollTo(0, 0);
        mScrollView.setOnRefreshListener(this);
        
        this.mProductGridView = (ExtendedGridView)layout.findViewById(R.id.gridview_product);
        // The adapter is built over the fragment's list, which it copies, before initFragment can
        // fill that list.
        this.mProductItemAdapter = new LocalProductItemAdapter(mContext, this.mProductItemList);
        this.mProductGridView.setAdapter(this.mProductItemAdapter);
	}
	
	private void updateSellerInfo(SellerInfo itemInfo){
		if (itemInfo != null){
			this.tvTitle.setText(itemInfo.name);
			this.tvSellerAddr.setText(itemInfo.address);
			this.tvSellerPhone.setText(itemInfo.phone);
			this.tvBusinessScope.setText(itemInfo.businessScope);
			this.tvBusinessHour.setText(itemInfo.businessHour);
			// The logo is loaded through Picasso with the application context and scaled to 200 by
			// 200 pixels before it is set.
			Picasso.with(mContext.getApplicationContext())
			   .load(itemInfo.logoUrl).resize(200, 200)
			   .into(this.tvSellerLogo);
		}
	}
	
	private void updateProductList(SellerInfo itemInfo){
		// Clearing the list and pushing the empty list to the adapter hides the previous seller's
		// products while the new page loads. onParseSuccess then appends to this same list.
		this.mProductItemList.clear();
		this.mProductItemAdapter.updateInfoList(mProductItemList);
		if (itemInfo != null){
			int memberId = itemInfo.id;
			// Without a chosen category, the request is sent with category 0.
			int productCategory = mAppData.mSelectProductCategoryInfo != null ? mAppData.mSelectProductCategoryInfo.id : 0;
			int pageNo = 1;
			int pageSize = 20;
			// Asks for the first page of 20 products for this seller. The response is matched by
			// ListProductRequest.HASH_CODE in onParseSuccess. A pull waits until it has loaded.
			isRefreshing = true;
			new ListProductRequest.Builder()
				.setObserverListener(this,this,this)
				.setMemberId(memberId)
				.setProductCategory(productCategory)
				.setPageSize(pageNo, pageSize)
				.build();
		}
	}

	@Override
	public void onClick(View v) {
		// Routes by view id. The cart area is a layout rather than a button, but initView wires it
		// to this same listener.
		int id = v.getId();
		
		switch (id){
			case R.id.btnFavorite:
				this.onFavoriteEvent();
				break;
			case R.id.btnBack:
				this.onBackEvent();
				break;
			case R.id.layout_cart:
				onGotoCartEvent();
				break;
			case R.id.btnChoose:
				this.onChooseEvent();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull either way reloads the shop's products, unless they are still loading: that load
		// closes the indicator.
		if (!isRefreshing){
			this.updateProductList(mAppData.mSelectSellerInfo);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing){
			this.updateProductList(mAppData.mSelectSellerInfo);
		}
	}
	
	private void onBackEvent(){
		if (mListener != null){
			// The selection is cleared only when a listener exists to go back. With no listener,
			// neither step happens.
			mAppData.mSelectSellerInfo = null;
			mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
		}
	}
	
	private void onChooseEvent(){
		if (mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_GOODTYPE_CHOICE_GROUP, null, null);
		}
	}
	
	private void onFavoriteEvent(){
		if (mAppData.mSelectSellerInfo != null){
			new AddFavoriteRequest.Builder()
				.setObserverListener(this,this,this)
				.setSessionId(mAppData.mSessionId)
				.setMemberId(mAppData.mSelectSellerInfo.id)
				.build();
		}
	}

	private void onGotoCartEvent() {
		if (mListener != null){
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SHOP_CART_GROUP, null, null);
		}
	}
	
	private void onSelectProductEvent(SellerSupplyInfo productInfo){
		if (productInfo != null){
			// The product is stored in AppGlobalData before navigating, so the next screen reads
			// it from there. A null product still navigates but leaves the previous selection in
			// place.
			this.mAppData.mSelectSellerSupplyInfo = productInfo;
		}
		if (mListener != null){
			this.mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_GOOD_CHOICE_GROUP, null, null);
		}
	}
	
	private void onAddToCartEvent(SellerSupplyInfo productInfo){
		if (productInfo != null){
			ShoppingCartManager cartMgr = ShoppingCartManager.getInstance();
			OrderFormItem orderItem = new OrderFormItem();
			// Each tap adds one unit with the first listed size and colour, if the product has
			// any. With no sizes or colours, those fields are left unset here.
			orderItem.num = 1;
			orderItem.product = productInfo;
			orderItem.productId = productInfo.id;
			if (productInfo.mSizeInfos.size() > 0){
				orderItem.size = productInfo.mSizeInfos.get(0);
			}
			if (productInfo.mColorInfos.size() > 0){
				orderItem.color = productInfo.mColorInfos.get(0);
			}
			// The item is keyed by product id. Redrawing the cart line right after keeps the shown
			// count and total current.
			cartMgr.addOrderInfo(orderItem.productId, orderItem);
			this.onUpdateCartInfo();
		}
	}
	
	private void onUpdateCartInfo() {
		ShoppingCartManager cartMgr = ShoppingCartManager.getInstance();
		this.tvCartNum.setText(String.valueOf(cartMgr.getSize()));
		double totalAmount = cartMgr.getAmount();
		// The amount is divided by 100 as a double and appended as it is. For example, 1250 gives
		// ￥12.5 and 1200 gives ￥12.0.
		totalAmount = totalAmount / 100;
		StringBuilder builder = new StringBuilder();
		builder.append("\uFFE5");
		builder.append(totalAmount);
		this.tvTotalValue.setText(builder.toString());
	}

	/**
	 * Called with false before each request and with true after it finishes, so the choose and
	 * favourite buttons can't be pressed during a load.
	 */
	private void onSetEnabledEvent(boolean enabled){
		this.m_btnChoose.setEnabled(enabled);
		this.m_btnFavorite.setEnabled(enabled);
	}
	
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder{
		public ImageView ivProductLogo;
		public TextView tvProductText;
		public TextView tvProductPrice;
		public ImageView ivAddToCart;
		
		public ViewHolder(){
			this.ivProductLogo = null;
			this.tvProductText = null;
			this.tvProductPrice = null;
			this.ivAddToCart = null;
		}
	}
	
	private class LocalProductItemAdapter extends BaseAdapter{

		private LayoutInflater mInflater = null;
		private List<SellerSupplyInfo> mInfoList = null;
		
		public LocalProductItemAdapter(Context context,List<SellerSupplyInfo> infoList){
			this.mInflater = LayoutInflater.from(context);
			this.updateInfoList(infoList);
		}
		
		public void updateInfoList(List<SellerSupplyInfo> infoList){
			if (this.mInfoList == null){
				this.mInfoList = new ArrayList<SellerSupplyInfo>();
			}
			if (infoList != null){
				this.mInfoList.clear();
				for(SellerSupplyInfo itemInfo : infoList){
					this.mInfoList.add(itemInfo);
				}
				this.notifyDataSetChanged();	
			}
		}
		
		@Override
		public int getCount() {
			return this.mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private void updateItem(ViewHolder viewHolder,SellerSupplyInfo itemInfo){
			if (viewHolder != null && itemInfo != null){
				viewHolder.tvProductText.setText(itemInfo.name);
				// Prices are held in hundredths. A price of 0 shows a fixed label instead of a
				// number. A price of 1205 is split into 12 and 05, giving ￥ 12.05.
				if (itemInfo.price == 0){
					viewHolder.tvProductPrice.setText("面议");
				}else{
					viewHolder.tvProductPrice.setText("￥ "+ String.format("%d.%02d",itemInfo.price/100,itemInfo.price%100));
				}
				// Each click listener reads the product from the view's tag at click time, so a
				// recycled row acts on the product it now shows.
				viewHolder.ivProductLogo.setTag(itemInfo);
				viewHolder.ivProductLogo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object object = v.getTag();
						if (object != null && object instanceof SellerSupplyInfo){
							SellerSupplyInfo productInfo = (SellerSupplyInfo)object;
							onSelectProductEvent(productInfo);
						}
					}
				});
				viewHolder.ivAddToCart.setTag(itemInfo);
				viewHolder.ivAddToCart.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object object = v.getTag();
						if (object != null && object instanceof SellerSupplyInfo){
							SellerSupplyInfo productInfo = (SellerSupplyInfo)object;
							onAddToCartEvent(productInfo);
						}
					}
				});
				if (itemInfo.mImageUrlInfos.size() > 0){
					String imageUrl = itemInfo.mImageUrlInfos.get(0);
					Picasso.with(mContext.getApplicationContext())
					   .load(imageUrl).resize(200, 200).centerInside()
					   .into(viewHolder.ivProductLogo);
				}else{
					// With no image URL, any Picasso load still pending on this recycled view is
					// cancelled and the image is cleared, so the previous product's picture does
					// not show.
					Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivProductLogo);
					viewHolder.ivProductLogo.setImageDrawable(null);
				}
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null){
				convertView = this.mInflater.inflate(R.layout.item_seller_entity, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.ivProductLogo = (ImageView)convertView.findViewById(R.id.ivProductLogo);
				viewHolder.tvProductText = (TextView)convertView.findViewById(R.id.tvProductText);
				viewHolder.ivAddToCart = (ImageView)convertView.findViewById(R.id.ivAddToCart);
				viewHolder.tvProductPrice = (TextView)convertView.findViewById(R.id.tvProductPrice);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Positions beyond the copied list are returned without being rebound.
			if (position < this.mInfoList.size()){
				this.updateItem(viewHolder, this.mInfoList.get(position));
			}
			return convertView;
		}
		
	}
}
