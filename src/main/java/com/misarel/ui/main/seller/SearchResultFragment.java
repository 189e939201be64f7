/*
 * Runs a product search for the text held in the shared AppGlobalData and shows the results in a
 * grid, next to a cart summary of item count and total. Creating the view builds the grid and
 * adapter, and then initFragment refreshes the cart figures and starts a search that first empties
 * the list. Matching results arrive through onParseSuccess, are appended to mGoodItemList, and are
 * then copied into the adapter. Tapping a grid cell records the product in the shared data and
 * asks the listener to open the choice screen, while the cart icon in each cell adds one unit to
 * ShoppingCartManager and refreshes the summary.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.OrderFormItem;
import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.manager.ShoppingCartManager;
import com.misarel.request.ListSearchProductRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends UniteFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener{

    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;

    /**
     * True once the layout is inflated; initFragment and doCallbackEvent do nothing before that,
     * because the text views, list and adapter they use only exist after initView.
     */
    private boolean mInitView = false;
    private TextView tvCartNum = null;
    private TextView tvTotalValue = null;

    private GridView mGoodGridView = null;
    private LocalGoodItemAdapter mGoodItemAdapter = null;
    /**
     * The fragment's own copy of the results. The adapter keeps a separate list, so every change
     * made here must be followed by updateInfoList before it shows up.
     */
    private List<SellerSupplyInfo> mGoodItemList = null;



    public SearchResultFragment(Context context, OnUniteClickListener listener,
                              LocalService localService)
    {
        mContext = context;
        mListener = listener;
        mLocalService = localService;
        mAppData = AppGlobalData.getInstance();
    }


    @Override
    public void initFragment() {
        if( !mInitView ) return;
        onUpdateCartInfo();
        // Passes SellerInfo.E_CATEGORY_SELLER as the member category along with the current shared
        // search text.
        onListSearchProduct(mAppData.mSearchText,SellerInfo.E_CATEGORY_SELLER);
    }

    @Override
    public void uninitFragment() {

    }

    @Override
    public void doCallbackEvent(int nEventID) {
        if( !mInitView ) return;
    }

    @Override
    public void onParseSuccess(Object results, int requestCode,
                               Object callbackObject) {
        // Only responses tagged with the search request's hash code and shaped as a List are
        // handled; anything else is ignored.
        if( requestCode == ListSearchProductRequest.HASH_CODE
                && results instanceof List)
        {
            List<SellerSupplyInfo> infoArray = (List<SellerSupplyInfo>)results;
            // Results are appended rather than replacing the list, so only the clear in
            // onListSearchProduct keeps one search from mixing with the one before it. A null or
            // empty result leaves the grid as it is.
            if( infoArray != null && infoArray.size() > 0 )
            {
                for( SellerSupplyInfo info : infoArray )
                {
                    mGoodItemList.add(info);
                }
                mGoodItemAdapter.updateInfoList(mGoodItemList);
            }
        }
    }

    @Override
    public void onFailSession(String errorMessage, int errorCode,
                              int requestCode, Object callbackObject) {

    }

    @Override
    public void onLoadFinishObserver(int requestCode,
                                     Object callbackObject) {

    }

    @Override
    public void onPreLoadObserver(int requestCode) {

    }


    private void onListSearchProduct(String searchKey,int memberCategory)
    {
        // Clearing the list and pushing the empty list to the adapter blanks the grid at once,
        // before any response returns.
        mGoodItemList.clear();
        mGoodItemAdapter.updateInfoList(mGoodItemList);

        ListSearchProductRequest.Builder builder =
                new ListSearchProductRequest.Builder();
        // Registers this fragment as all three observers, so replies come back to this fragment's
        // observer methods; the page arguments are 1 and 20.
        builder.setObserverListener(this,this,this)
                .setKey(searchKey)
                .setMemberCategory(memberCategory)
                .setPageSize(1,20)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_search_result,container, false);
        // Set before initFragment runs so that its guard lets the cart refresh and the search
        // start.
        mInitView = true;
        initView(layout);

        initFragment();
        return layout;
    }

    private void initView(View layout)
    {
        Button btnBack = (Button)layout.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        layout.findViewById(R.id.layout_cart).setOnClickListener(this);
        tvCartNum = (TextView)layout.findViewById(R.id.tvCartNum);
        tvTotalValue = (TextView)layout.findViewById(R.id.tvTotalValue);

        mGoodGridView = (GridView)layout.findViewById(R.id.gridview_good);
        // The list and adapter are created here, so onParseSuccess, onListSearchProduct and
        // onItemClick rely on the view having been built first.
        mGoodItemList = new ArrayList<>();
        mGoodItemAdapter = new LocalGoodItemAdapter(mContext,mGoodItemList);

        mGoodGridView.setAdapter(mGoodItemAdapter);
        mGoodGridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.layout_cart:
                onGotoCartEvent();
                break;
            case R.id.btnBack:
                onBackEvent();
                break;
        }
    }

    private void onBackEvent()
    {
        if( mListener != null )
        {
            mListener.onUniteClickEvent(MainActivity.EVENT_BACK,null,null);
        }
    }
    private void onGotoCartEvent()
    {
        if( mListener != null )
        {
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_SHOP_CART_GROUP,null,null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The range check only guards the lookup. The choice-screen event is sent even when
        // position is past the end, and in that case the previously selected product stays in the
        // shared data.
        if( position < mGoodItemList.size() )
        {
            SellerSupplyInfo productInfo = mGoodItemList.get(position);
            mAppData.mSelectSellerSupplyInfo = productInfo;
        }

        if( mListener != null )
        {
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_GOOD_CHOICE_GROUP,null,null);
        }
    }

    private void onSelectProductEvent(SellerSupplyInfo productInfo)
    {
        if( productInfo != null )
        {
            mAppData.mSelectSellerSupplyInfo = productInfo;
        }

        if( mListener != null )
        {
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_GOOD_CHOICE_GROUP,null,null);
        }
    }

    private void onAddToCartEvent(SellerSupplyInfo sellerInfo)
    {
        if( sellerInfo != null )
        {
            ShoppingCartManager shoppingCartManager = ShoppingCartManager.getInstance();

            OrderFormItem orderInfo = new OrderFormItem();
            // Each add is one unit. It takes the first size and the first color when the product
            // lists any; otherwise those fields keep OrderFormItem's defaults.
            orderInfo.num = 1;
            orderInfo.product = sellerInfo;
            orderInfo.productId = sellerInfo.id;
            if( sellerInfo.mSizeInfos.size() > 0 )
            {
                orderInfo.size = sellerInfo.mSizeInfos.get(0);
            }
            if( sellerInfo.mColorInfos.size() > 0 )
            {
                orderInfo.color = sellerInfo.mColorInfos.get(0);
            }

            // The order is keyed by product id, and ShoppingCartManager decides how a repeated id
            // is merged.
            shoppingCartManager.addOrderInfo(orderInfo.productId,orderInfo);
            onUpdateCartInfo();
        }
    }

    private void onUpdateCartInfo()
    {
        ShoppingCartManager shoppingCartManager = ShoppingCartManager.getInstance();
        tvCartNum.setText(String.valueOf(shoppingCartManager.getSize()));
        // The amount is divided as a double, so 1250 shows as "￥12.5" and 1200 as "￥12.0".
        tvTotalValue.setText( "￥"+ shoppingCartManager.getAmount()/100.0d);
    }



    /**
     * Holds a grid cell's child views and is stored in the cell's tag, so a recycled cell skips
     * the findViewById lookups.
     */
    private static class ViewHolder
    {
        public ImageView ivProductLogo = null;

        public TextView tvProductTitle = null;
        public TextView tvProductText = null;
        public TextView tvProductPrice = null;
        public ImageView ivAddToCart = null;
    }

    public class LocalGoodItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<SellerSupplyInfo> mInfoList = null;

        public LocalGoodItemAdapter(Context context, List<SellerSupplyInfo> infoList)
        {
            mInflater = LayoutInflater.from(context);
            updateInfoList(infoList);
        }

        /**
         * Copies the given items into the adapter's own list and refreshes the grid. A null
         * argument keeps the current items and sends no refresh.
         */
        public void updateInfoList(List<SellerSupplyInfo> infoList)
        {
            if( mInfoList == null )
            {
                mInfoList = new ArrayList<>();
            }
            if( infoList != null )
            {
                mInfoList.clear();
                for( SellerSupplyInfo sellerInfo : infoList )
                {
                    mInfoList.add(sellerInfo);
                }
                notifyDataSetChanged();
            }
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
            return position;
        }

        private void updateItem(ViewHolder viewHolder,SellerSupplyInfo info)
        {
            if( viewHolder != null && info != null )
            {
                viewHolder.tvProductTitle.setText(info.name);
                // The price is stored in hundredths: 1234 formats as "￥ 12.34" and 5 as "￥ 0.05",
                // with %02d padding the fractional part.
                viewHolder.tvProductPrice.setText(String.format("￥ %d.%02d",(info.price)/100,(info.price)%100));

                // The product is stored in the icon's tag and read back on click, so a recycled
                // cell always adds the product it currently shows.
                viewHolder.ivAddToCart.setTag(info);
                viewHolder.ivAddToCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object object = v.getTag();
                        if( object != null && object instanceof SellerSupplyInfo)
                        {
                            SellerSupplyInfo sellerInfo = (SellerSupplyInfo)object;
                            onAddToCartEvent(sellerInfo);
                        }
                    }
                });

                // Only the first image URL is used, loaded at 200 by 200 and center-cropped.
                if( info.mImageUrlInfos.size() > 0 )
                {
                    String url = info.mImageUrlInfos.get(0);
                    Picasso.with(mContext.getApplicationContext()).load(url).resize(200,200).centerCrop().into(viewHolder.ivProductLogo);
                }
                else
                {
                    // When there is no image, any pending load for this recycled view is cancelled
                    // and its old picture is cleared, so the cell cannot show another product's
                    // image.
                    Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivProductLogo);
                    viewHolder.ivProductLogo.setImageDrawable(null);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell is inflated, and its holder attached, only when there is no view to
            // recycle.
            if( convertView == null )
            {
                convertView = mInflater.inflate(R.layout.item_search_good,parent,false);

                viewHolder = new ViewHolder();
                viewHolder.ivProductLogo = (ImageView)convertView.findViewById(R.id.ivProductLogo);

                viewHolder.tvProductTitle = (TextView)convertView.findViewById(R.id.tvProductTitle);
                viewHolder.tvProductText = (TextView)convertView.findViewById(R.id.tvProductText);
                viewHolder.tvProductPrice = (TextView)convertView.findViewById(R.id.tvProductPrice);

                viewHolder.ivAddToCart = (ImageView)convertView.findViewById(R.id.ivAddToCart);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // For a position past the list, the recycled cell keeps its old content.
            if( position < mInfoList.size() )
            {
                updateItem(viewHolder,mInfoList.get(position));
            }
            return convertView;
        }
    }
}
