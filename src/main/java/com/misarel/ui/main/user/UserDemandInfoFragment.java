/*
 * Shows one of the user's own demands, taken from AppGlobalData.mSelectMyDemandInfo, with up to
 * six photos and its detail fields above a grid of the offers made on it. onCreateView builds the
 * views and then calls initFragment, which resets the page counter and the list and sends a
 * ListOfferOfDemand request. The reply arrives in onParseSuccess, is appended to the fragment's
 * list and is copied into the adapter. Tapping an offer stores it in mSelectDemandOfferInfo and
 * asks the listener to open the adopt-offer screen, while the back button raises the back event.
 */
package com.misarel.ui.main.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.DemandInfo;
import com.misarel.item.DemandPriceSheet;
import com.misarel.request.ListOfferOfDemand;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class UserDemandInfoFragment extends UniteFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    // CONTEXT DATA
    private Context mContext = null;
    // INTERFACE LISTENER
    private OnUniteClickListener mListener = null;
    // LOCAL SERVICE
    private LocalService mLocalService = null;
    // APPLICATION GLOBAL DATA
    private AppGlobalData mAppData = null;
    // INIT VIEW
    private boolean mInitView = false;
    // PAGE NUMBER
    private int pageNo = 0;
    // PAGE SIZE
    private int pageSize = 20;
    //demand info
    private DemandInfo mDemandInfo = null;
    // DEMAND OFFER LIST
    private List<DemandPriceSheet> mDemandOfferList = null;
    // DEMAND OFFER ADAPTER
    private DemandOfferAdapter mDemandOfferAdapter = null;
    /**
     * Grid of offers. It is bound to the adapter and this fragment's item-click handler in
     * initView.
     */
    private GridView mDemandView = null;
    // 是否刷新中
    private boolean isRefreshing = false;
    /**
     * The six photo slots in layout order, filled by initSubviews. updateSubviews loads the
     * demand's image URLs into them by index.
     */
    private List<ImageView> imageViewList = null;
    private TextView tvSizeReq;
    private TextView tvNumReq;
    private TextView tvDeliveryTime;
    private TextView tvDeliveryPlace;
    private TextView tvExpectAmount;
    private TextView tvMemo;

    /**
     * Collaborators arrive through this non-default constructor rather than fragment arguments,
     * which is the case the class-level ValidFragment suppression covers. AppGlobalData is the
     * shared singleton that carries selections between screens.
     */
    public UserDemandInfoFragment(Context context, OnUniteClickListener listener,
            LocalService service) {
        mContext = context;
        mListener = listener;
        mLocalService = service;
        mAppData = AppGlobalData.getInstance();
    }

    @Override
    public void initFragment() {
        // Requests go out only once the view exists, because the response handler writes into the
        // list and adapter that initView creates. Each show reads the selected demand and lists its
        // offers again from the first page.
        if (mInitView) {
            mDemandInfo = mAppData.mSelectMyDemandInfo;
            pageNo = 0;
            // Clearing before the request keeps a second showing from appending the same offers
            // after those of the previous visit.
            mDemandOfferList.clear();
            // The adapter holds its own copy, so it must be told about the cleared list or it
            // would keep drawing the old rows.
            mDemandOfferAdapter.updateInfoList(mDemandOfferList);
            onListDemandOfferEvent();
        }
    }

    @Override
    public void uninitFragment() {
    }

    @Override
    public void doCallbackEvent(int nEventID) {
        if (!mInitView) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_demand_info, container,
                false);
        // Set before initView and initFragment so that initFragment's guard lets the first request
        // go out. initView must come first because it creates the list and adapter that
        // initFragment clears.
        mInitView = true;
        initView(view);
        initFragment();
        return view;
    }

    private void initView(View layout) {
        ((TextView) layout.findViewById(R.id.tvTitle)).setText("我的求购");
        layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.btnBack).setOnClickListener(this);

        mDemandView = (GridView) layout.findViewById(R.id.gridview_mydemandadopt);
        mDemandOfferList = new ArrayList<DemandPriceSheet>();
        mDemandOfferAdapter = new DemandOfferAdapter(mContext, mDemandOfferList);
        mDemandView.setAdapter(mDemandOfferAdapter);
        mDemandView.setOnItemClickListener(this);

        initSubviews(layout);
        // Fills the header from the current global selection. initFragment reads the same field
        // again into mDemandInfo for the request.
        updateSubviews(mAppData.mSelectMyDemandInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Clicks past the end of the list are ignored. The tapped offer is handed over through
        // global data before event 44 is sent.
        if (position < mDemandOfferList.size()) {
            mAppData.mSelectDemandOfferInfo = mDemandOfferList.get(position);
            if (mListener != null) {
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_DEMAND_ADOPT_OFFER, null, null);
            }
        }
    }

    @Override
    public void onParseSuccess(Object t, int id, Object callBackData) {
        // Replies are told apart by the request's HASH_CODE, and other ids are ignored here.
        if (id == ListOfferOfDemand.HASH_CODE) {
            if (t instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<DemandPriceSheet> infoList = (List<DemandPriceSheet>) t;
                // A null or empty page appends nothing and leaves pageNo unchanged, so a later
                // request would ask for the same page again.
                if (infoList != null && infoList.size() > 0) {
                    for (DemandPriceSheet info : infoList) {
                        mDemandOfferList.add(info);
                    }
                    pageNo++;
                }
            }
            isRefreshing = false;
            // Because the adapter copies the whole list on each update, this call is what makes
            // newly appended offers appear in the grid.
            mDemandOfferAdapter.updateInfoList(mDemandOfferList);
        }
    }

    @Override
    public void onFailSession(String errorInfo, int failCode, int id,
                              Object callBackData) {
        if (id == ListOfferOfDemand.HASH_CODE) {

        }
    }

    @Override
    public void onLoadFinishObserver(int id, Object callbackData) {
        if (id == ListOfferOfDemand.HASH_CODE) {

        }
    }

    @Override
    public void onPreLoadObserver(int id) {
    }

    private void onListDemandOfferEvent() {
        // No reference to the built request is kept. This fragment is passed for all three
        // observer parameters, and ListOfferOfDemand results are handled in its onParseSuccess.
        ListOfferOfDemand.Builder builder = new ListOfferOfDemand.Builder();
        builder.setObserverListener(this, this,
                this)
                .setSessionId(mAppData.mSessionId)
                .setDemandId(mDemandInfo.id)
                .setPageSize(pageNo + 1, pageSize).build();
    }


    private void initSubviews(View layout) {
        imageViewList = new ArrayList<ImageView>();
        imageViewList.add((ImageView) layout.findViewById(R.id.ivImage1));
        imageViewList.add((ImageView) layout.findViewById(R.id.ivImage2));
        imageViewList.add((ImageView) layout.findViewById(R.id.ivImage3));
        imageViewList.add((ImageView) layout.findViewById(R.id.ivImage4));
        imageViewList.add((ImageView) layout.findViewById(R.id.ivImage5));
        imageViewList.add((ImageView) layout.findViewById(R.id.ivImage6));

        tvSizeReq = (TextView) layout.findViewById(R.id.tvSizeReq);
        tvNumReq = (TextView) layout.findViewById(R.id.tvNumReq);
        tvDeliveryTime = (TextView) layout.findViewById(R.id.tvDeliveryTime);
        tvDeliveryPlace = (TextView) layout.findViewById(R.id.tvDeliveryPlace);
        tvExpectAmount = (TextView) layout.findViewById(R.id.tvExpectAmount);
        tvMemo = (TextView) layout.findViewById(R.id.tvMemo);
    }

    private void updateSubviews(DemandInfo info) {
        // only as many images as there are image views
        for (int i = 0; i < info.imageUrls.size() && i < imageViewList.size(); i++) {
            String path = info.imageUrls.get(i);
            ImageView imageView = imageViewList.get(i);
            // Each URL is loaded asynchronously through the application context and cropped to
            // fill a 100 by 100 target. With eight URLs only the first six load; with two, slots
            // three to six are left as they were.
            Picasso.with(mContext.getApplicationContext())
                    .load(path)
                    .resize(100, 100)
                    .centerCrop()
                    .into(imageView);
        }
        // The demand object must be non-null here; updateSubviews dereferences it for every field.
        tvSizeReq.setText(info.sizeReq);
        tvNumReq.setText(info.numReq + "件");
        tvDeliveryTime.setText(info.time);
        tvDeliveryPlace.setText(info.address);
        // watedPrice is divided by 100.0, so a stored 12345 shows as ￥123.45 and 1200 as ￥12.0,
        // because Java prints a whole double with one decimal.
        tvExpectAmount.setText("￥" + info.watedPrice / 100.0);
        tvMemo.setText(info.description);
    }


    /**
     * Caches one cell's child views on the cell's tag, so a recycled cell skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView tvName = null;
        public TextView tvPrice = null;
        public ImageView ivChoose = null;
    }

    /**
     * Keeps its own copy of the offers instead of sharing the fragment's list, so the grid changes
     * only when updateInfoList is called.
     */
    private class DemandOfferAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<DemandPriceSheet> mInfoList = null;

        public DemandOfferAdapter(Context context, List<DemandPriceSheet> infoList) {
            mInflater = LayoutInflater.from(context);
            updateInfoList(infoList);
        }

        /**
         * A null argument leaves the current rows and sends no change notice. Otherwise the copy
         * is replaced in place and the grid is told to redraw.
         */
        public void updateInfoList(List<DemandPriceSheet> infoList) {
            if (mInfoList == null) {
                mInfoList = new ArrayList<DemandPriceSheet>();
            }
            if (infoList != null) {
                mInfoList.clear();
                for (DemandPriceSheet info : infoList) {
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

        private void updateItem(ViewHolder viewHolder, DemandPriceSheet info) {
            if (viewHolder != null && info != null) {
                viewHolder.tvName.setText(info.memberInfo.name);
                // Same division by 100.0 as the header price: 5050 shows as ￥50.5.
                viewHolder.tvPrice.setText("￥" + info.amount / 100.0);
                if (info.status == 2) {  //按了“采用”
                    // Only status 2 gets the tick. Every other value sets the empty circle, which
                    // also overwrites whatever a recycled cell showed before.
                    viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_right);
                } else {
                    viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_circle);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A null convertView means there is no cell to recycle. A new cell is inflated and its
            // children are cached in a new ViewHolder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user_adopt_offer,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView
                        .findViewById(R.id.tvName);
                viewHolder.tvPrice = (TextView) convertView
                        .findViewById(R.id.tvPrice);
                viewHolder.ivChoose = (ImageView) convertView
                        .findViewById(R.id.ivChoose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A position beyond the adapter's copy returns the cell without new content.
            if (position < mInfoList.size()) {
                updateItem(viewHolder, mInfoList.get(position));
            }
            return convertView;
        }
    }
}
