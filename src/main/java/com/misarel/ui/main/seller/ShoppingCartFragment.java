/*
 * Shows the shopping cart held by ShoppingCartManager as a grid with a running total, and submits
 * the whole cart as one order. onCreateView builds the views and then calls initFragment, which
 * copies the manager's order list into GoodItemAdapter and writes the total. Each row's delete
 * area removes its product from the manager and reloads the grid and total the same way. The pay
 * button builds a SubmitOrderRequest with the session id and the cart items. On success the cart
 * is cleared and the listener is asked for the order screen; on failure the error text goes to
 * T.showShort.
 */
package com.misarel.ui.main.seller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.misarel.manager.SellerInfoManager;
import com.misarel.manager.ShoppingCartManager;
import com.misarel.request.SubmitOrderRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.util.T;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends UniteFragment implements OnClickListener {
    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;

    /**
     * Set at the start of onCreateView. Before that, initFragment and doCallbackEvent do nothing,
     * because the adapter and the total view do not exist yet.
     */
    private boolean mInitView = false;
    private GoodItemAdapter mGoodItemAdapter = null;
    private GridView mGoodGridView = null;

    private TextView tvTotalValue = null;

    /**
     * Context, navigation listener and service come from the caller, not from fragment arguments.
     * The context is used later for the row inflater and for Picasso.
     */
    public ShoppingCartFragment(Context context, OnUniteClickListener listener, LocalService service) {
        mContext = context;
        mListener = listener;
        mLocalService = service;
        mAppData = AppGlobalData.getInstance();
    }

    @Override
    public void initFragment() {
        if (mInitView == true) {
            updateGoodList();
        }
    }

    @Override
    public void uninitFragment() {
    }

    @Override
    public void doCallbackEvent(int nEventID) {
        if (mInitView == false) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_cart, container,
                false);
        // Must be set before the initFragment call below, or its guard would skip the first fill
        // of the grid.
        mInitView = true;
        initView(view);
        initFragment();
        return view;
    }

    private void initView(View layout) {
        ((TextView) layout.findViewById(R.id.tvTitle)).setText("购物车");
        ((Button) layout.findViewById(R.id.btnBack)).setOnClickListener(this);
        layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

        ((Button) layout.findViewById(R.id.btnRight)).setText("我的订单");
        ((Button) layout.findViewById(R.id.btnRight)).setOnClickListener(this);

        ((Button) layout.findViewById(R.id.btnPayFor)).setOnClickListener(this);

        tvTotalValue = (TextView) layout.findViewById(R.id.tvTotalValue);

        mGoodGridView = (GridView) layout.findViewById(R.id.gridview_good);
        // Starts empty: with a null argument, updateInfoList only creates the internal list and
        // sends no notification.
        mGoodItemAdapter = new GoodItemAdapter(mContext, null);
        mGoodGridView.setAdapter(mGoodItemAdapter);

    }

    private void updateGoodList() {
        mGoodItemAdapter.updateInfoList(ShoppingCartManager.getInstance().getOrderInfoList());
        // The manager's amount is divided by 100 as a double and appended as text, so 1250 gives
        // ￥12.5 and 1200 gives ￥12.0.
        tvTotalValue.setText("￥" + ShoppingCartManager.getInstance().getAmount() / 100d);
    }

    /**
     * Row views cached in each grid cell's tag, so getView looks them up only when it inflates a
     * new row.
     */
    private static class ViewHolder {
        public ImageView ivGoodLogo = null;
        public TextView tvGoodTitle = null;
        public TextView tvGoodName = null;
        public TextView tvGoodPrice = null;
        private View layout_delete = null;
    }

    private class GoodItemAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<OrderFormItem> mInfoList = null;

        public GoodItemAdapter(Context context, List<OrderFormItem> infoList) {
            mInflater = LayoutInflater.from(context);
            updateInfoList(infoList);
        }

        // 动态更新列表数据
        public void updateInfoList(List<OrderFormItem> infoList) {
            // Copies the given items into the adapter's own list, so later changes to the caller's
            // list show only after another call. A null argument leaves the rows as they were and
            // sends no notification.
            if (mInfoList == null) {
                mInfoList = new ArrayList<OrderFormItem>();
            }
            if (infoList != null) {
                mInfoList.clear();
                for (OrderFormItem info : infoList) {
                    mInfoList.add(info);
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

        /**
         * Fills one row from an order item: the product name, and the unit price in yuan times the
         * quantity (price 350 and num 2 give ￥3.5 * 2). It also loads the first image at 200 by
         * 200 with centre crop, and shows the seller name looked up by the product's businessId.
         */
        private void updateItem(ViewHolder viewHolder, OrderFormItem info) {
            if (viewHolder == null || info == null) {
                return;
            }
            if (info.product != null) {
                viewHolder.tvGoodName.setText(info.product.name);
                viewHolder.tvGoodPrice.setText("￥" + info.product.price / 100d + " * " + info.num);
                if (info.product.mImageUrlInfos.size() > 0) {
                    String path = info.product.mImageUrlInfos.get(0);
                    Picasso.with(ShoppingCartFragment.this.mContext.getApplicationContext()).load(path).resize(200, 200).centerCrop().into(viewHolder.ivGoodLogo);
                }
                SellerInfo sellerInfo = SellerInfoManager.getInstance().getSellerInfo(info.product.businessId);
                if (sellerInfo != null) {
                    viewHolder.tvGoodTitle.setText(sellerInfo.name);
                }
            }
            // A new listener is attached on every bind. It reads the row position from the view's
            // tag, which getView sets, instead of capturing it, because the same delete view is
            // reused for other positions.
            viewHolder.layout_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    // The range check skips a tag left over from a longer list. The item is
                    // removed from the manager by productId, and then the grid and total are
                    // rebuilt from the manager.
                    if (position < mInfoList.size() && position >= 0) {
                        OrderFormItem info = mInfoList.get(position);
                        ShoppingCartManager.getInstance().deleteOrderInfo(info.productId);
                        updateGoodList();
                    }
                }
            });
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder = null;
            // With no recycled row, the row is inflated and its views are cached in a ViewHolder
            // tag. Otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_shop_cart, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivGoodLogo = (ImageView) convertView.findViewById(R.id.ivGoodLogo);
                viewHolder.tvGoodTitle = (TextView) convertView.findViewById(R.id.tvGoodTitle);
                viewHolder.tvGoodName = (TextView) convertView.findViewById(R.id.tvGoodName);
                viewHolder.tvGoodPrice = (TextView) convertView.findViewById(R.id.tvGoodPrice);
                viewHolder.layout_delete = convertView.findViewById(R.id.layout_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The position is stored on the delete view before binding, so a delete click acts on
            // the row currently shown there.
            if (position < mInfoList.size()) {
                viewHolder.layout_delete.setTag(Integer.valueOf(position));
                updateItem(viewHolder, mInfoList.get(position));
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the pay, right-hand and back buttons by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.btnPayFor:
                onPayForEvent();
                break;
            case R.id.btnRight:
                onShowMyOrder();
                break;
            case R.id.btnBack:
                onBackEvent();
                break;
            default:
                break;
        }
    }

    private void onBackEvent() {
        if (mListener != null) {
            mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
        }
    }

    private void onPayForEvent() {
        //直接提交订单
        onSubmitOrderEvent();
    }

    private void onShowMyOrder() {
        if (mListener != null) {
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_CUSTOMER_ORDER, null, null);
        }
    }

    @Override
    public void onParseSuccess(Object t, int id, Object callBackData) {
        // Only the order-submission result is handled. The local cart is emptied only after a
        // successful parse, so a failed submit keeps the items.
        if (id == SubmitOrderRequest.HASH_CODE) {
            //提交订单成功
            ShoppingCartManager.getInstance().clearAll();
            //成功之后显示我的订单
            if (mListener != null) {
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_CUSTOMER_ORDER, null, null);
            }
        }
    }

    @Override
    public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
        // Other request ids are ignored. errorInfo is passed unchanged to T.showShort with the
        // fragment's context.
        if (id == SubmitOrderRequest.HASH_CODE) {
            T.showShort(mContext, errorInfo);
        }
    }

    @Override
    public void onLoadFinishObserver(int id, Object callbackData) {
        if (SubmitOrderRequest.HASH_CODE == id) {

        }
    }

    @Override
    public void onPreLoadObserver(int id) {

    }

    /**
     * Sends the whole cart as sub-items with the global session id. The fragment is passed as all
     * three observer arguments, and the callbacks above pick out this request by
     * SubmitOrderRequest.HASH_CODE.
     */
    private void onSubmitOrderEvent() {
        SubmitOrderRequest.Builder builder = new SubmitOrderRequest.Builder();
        builder.setObserverListener(this, this, this)
                .setSessionId(mAppData.mSessionId)
                .setSubItems(ShoppingCartManager.getInstance().getOrderInfoList())
                .build();
    }
}
