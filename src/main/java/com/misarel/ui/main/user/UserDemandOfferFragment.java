/*
 * Lists the offers on the user's demands in a grid inside a pull-to-refresh scroll view, filtered
 * by a three-way status radio group. Choosing a radio button sets status, resets the page counter
 * and list, and sends a ListMyDemandOfferRequest. Pulling down does the same for the current
 * filter, and pulling up asks for the next page. Replies pass through onPreLoadObserver,
 * onParseSuccess and onLoadFinishObserver, which disable the radio buttons while loading, append
 * the page and end the refresh. Tapping an offer publishes it in AppGlobalData and asks the
 * listener to open the offer detail screen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.DemandPriceSheet;
import com.misarel.request.ListMyDemandOfferRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class UserDemandOfferFragment extends UniteFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ScrollView> {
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
    /**
     * Its checked-change listener drives every filter switch. The three buttons inside it are
     * disabled between onPreLoadObserver and onLoadFinishObserver.
     */
    private RadioGroup radioGroup;
    private RadioButton radioAll;
    private RadioButton radioWaitConfirm;
    private RadioButton radioWaitPay;
    // OFFER STATUS FILTER
    private int status = 0;
    // PAGE NUMBER
    private int pageNo = 0;
    // PAGE SIZE
    private int pageSize = 20;
    // DEMAND OFFER LIST
    private List<DemandPriceSheet> mDemandOfferList = null;
    // DEMAND OFFER ADAPTER
    private DemandOfferAdapter mDemandOfferAdapter = null;
    private GridView mDemandView = null;
    // 是否刷新中
    private boolean isRefreshing = false;
    /**
     * Hosts the grid and reports pulls to onPullDownToRefresh and onPullUpToRefresh. Its refresh
     * indicator stays up until onRefreshComplete is called.
     */
    private PullToRefreshScrollView mScrollView = null;
    private ILoadingLayout loadingLayout;

    public UserDemandOfferFragment(Context context, OnUniteClickListener listener,
            LocalService service) {
        mContext = context;
        mListener = listener;
        mLocalService = service;
        mAppData = AppGlobalData.getInstance();
        // The list is created here, so it already exists when initView hands it to the adapter.
        mDemandOfferList = new ArrayList<DemandPriceSheet>();
    }

    @Override
    public void initFragment() {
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
        View view = inflater.inflate(R.layout.fragment_user_demand_offer, container,
                false);
        mInitView = true;
        // initFragment is empty here. The first load comes from initView checking the all button
        // inside initRadioGroup.
        initView(view);
        initFragment();
        return view;
    }

    /**
     * The adapter keeps its own copy, so the emptied list must also be pushed to it or the old
     * rows would stay visible.
     */
    private void onClearInfoList() {
        mDemandOfferList.clear();
        mDemandOfferAdapter.updateInfoList(mDemandOfferList);
    }

    private void initView(View layout) {
        ((TextView) layout.findViewById(R.id.tvTitle)).setText("求购报价");
        layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.btnBack).setOnClickListener(this);

        mDemandView = (GridView) layout.findViewById(R.id.gridview);
        mDemandOfferAdapter = new DemandOfferAdapter(mContext, mDemandOfferList);
        mDemandView.setAdapter(mDemandOfferAdapter);
        mDemandView.setOnItemClickListener(this);

        initRadioGroup(layout);

        initScrollView(layout);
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
        if (position < mDemandOfferList.size()) {
            if (mListener != null) {
                // The chosen offer is handed over through AppGlobalData and is set before event
                // 38 fires.
                mAppData.mSelectMyDemandOfferInfo = mDemandOfferList.get(position);
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_DEMAND_OFFER_INFO_GROUP, null, null);
            }
        }
    }

    @Override
    public void onParseSuccess(Object t, int id, Object callBackData) {
        if (id == ListMyDemandOfferRequest.HASH_CODE) {
            // When no page has been appended since the last reset, the list is cleared again
            // before appending, so this reply replaces what is shown rather than extending it.
            if (pageNo == 0) {
                onClearInfoList();
            }
            if (t instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<DemandPriceSheet> infoList = (List<DemandPriceSheet>) t;
                if (infoList != null && infoList.size() > 0) {
                    for (DemandPriceSheet info : infoList) {
                        mDemandOfferList.add(info);
                    }
                    // Only a non-empty page advances pageNo. After two pages pageNo is 2, and the
                    // next pull-up asks for page 3.
                    pageNo++;
                }
            }
            mDemandOfferAdapter.updateInfoList(mDemandOfferList);
        }
    }

    @Override
    public void onFailSession(String errorInfo, int failCode, int id,
                              Object callBackData) {
        if (id == ListMyDemandOfferRequest.HASH_CODE) {

        }
    }

    @Override
    public void onLoadFinishObserver(int id, Object callbackData) {
        // Runs for every request id, so the filter buttons are re-enabled after any load. The
        // refresh flag and indicator are reset only for the offer list.
        onSetEnabledEvent(true);
        if (id == ListMyDemandOfferRequest.HASH_CODE) {
            isRefreshing = false;
            mScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onPreLoadObserver(int id) {
        onSetEnabledEvent(false);
    }

    /**
     * All three filter buttons share one enabled state, so the filter cannot change while a page
     * is loading.
     */
    private void onSetEnabledEvent(boolean enabled) {
        radioAll.setEnabled(enabled);
        radioWaitConfirm.setEnabled(enabled);
        radioWaitPay.setEnabled(enabled);
    }

    private void onListMyDemandOfferEvent() {
        // Set here as well as in the pull handlers, so a radio switch also blocks pulls until
        // onLoadFinishObserver clears the flag.
        isRefreshing = true;
        ListMyDemandOfferRequest.Builder builder = new ListMyDemandOfferRequest.Builder();
        builder.setObserverListener(this, this,
                this)
                .setSessionId(mAppData.mSessionId)
                .setStatus(status)
                .setPageSize(pageNo + 1, pageSize).build();
    }

    private void initRadioGroup(View layout) {
        radioGroup = (RadioGroup) layout.findViewById(R.id.statusGroup);
        radioAll = (RadioButton) layout.findViewById(R.id.btnAll);
        radioWaitConfirm = (RadioButton) layout.findViewById(R.id.btnWaitConfim);
        radioWaitPay = (RadioButton) layout.findViewById(R.id.btnWaitPay);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button to the status value sent with the request: btnAll gives 0,
                // btnWaitConfim gives 1 and btnWaitPay gives 3.
                if (checkedId == radioAll.getId()) {
                    status = 0;
                    // Each switch starts again from page 1 with an empty grid before the request
                    // goes out.
                    pageNo = 0;
                    onClearInfoList();
                    onListMyDemandOfferEvent();
                } else if (checkedId == radioWaitConfirm.getId()) {
                    status = 1;
                    pageNo = 0;
                    onClearInfoList();
                    onListMyDemandOfferEvent();
                } else if (checkedId == radioWaitPay.getId()) {
                    status = 3;
                    pageNo = 0;
                    onClearInfoList();
                    onListMyDemandOfferEvent();
                }
            }
        });
        // The listener is already attached, so checking this button fires it when the button was
        // not already checked, and that sends the first request with status 0.
        radioAll.setChecked(true);
    }

    private void initScrollView(View layout) {
        mScrollView = (PullToRefreshScrollView)
                layout.findViewById(R.id.layout_scrollview);
        loadingLayout = mScrollView.getLoadingLayoutProxy();
        // The last-updated text and the loading drawable are blanked, and the three pull labels
        // come from string resources.
        loadingLayout.setLastUpdatedLabel("");
        loadingLayout.setLoadingDrawable(null);
        loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
        // Starts the inner ScrollView at its top.
        mScrollView.getRefreshableView().smoothScrollTo(0, 0);
        mScrollView.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull while a request is still running only closes the indicator, so two pages cannot
        // be requested at the same time.
        if (!isRefreshing) {
            isRefreshing = true;
            pageNo = 0;
            onClearInfoList();
            onListMyDemandOfferEvent();
        } else {
            mScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (!isRefreshing) {
            isRefreshing = true;
            // pageNo is kept, so this asks for the page after the last one appended to the current
            // filter.
            onListMyDemandOfferEvent();
        } else {
            mScrollView.onRefreshComplete();
        }
    }

    private static class ViewHolder {
        public ImageView ivLogo = null;
        public TextView tvName = null;
        public TextView tvTypeName = null;
        public TextView tvNum = null;
        public TextView tvPrice = null;
        public TextView tvTime = null;
        public ImageView ivChoose = null;
    }

    /**
     * Like the adapter in the demand-detail screen, it copies the list it is given and redraws
     * only on updateInfoList.
     */
    private class DemandOfferAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<DemandPriceSheet> mInfoList = null;

        public DemandOfferAdapter(Context context, List<DemandPriceSheet> infoList) {
            mInflater = LayoutInflater.from(context);
            updateInfoList(infoList);
        }

        /**
         * A null argument keeps the current rows. Otherwise the contents are copied and
         * notifyDataSetChanged redraws the grid.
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
                // Each offer row also shows fields of the demand it answers, read through buyInfo,
                // so buyInfo and its category must be present.
                viewHolder.tvTypeName.setText(info.buyInfo.productCategoryData.name);
                viewHolder.tvPrice.setText("￥" + info.amount / 100.0);
                viewHolder.tvNum.setText(info.buyInfo.numReq + "只");
                // createTime is passed to Date as milliseconds since the epoch and then formatted
                // by StringUtil.
                Date date = new Date(info.buyInfo.createTime);
                viewHolder.tvTime.setText(
                    StringUtil.formatDateReadability(date));
                // Status values 0 to 2 show the green tick and 3 shows the cross.
                if (info.status <= 2) {  //是已报价
                    viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_right_green);
                } else if (info.status == 3) {
                    viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_wrong);
                }
                // A row with photos shows only the first one, cropped to 75 by 75.
                if (info.buyInfo.imageUrls.size() > 0) {
                    String path = info.buyInfo.imageUrls.get(0);
                    Picasso.with(mContext.getApplicationContext())
                            .load(path)
                            .resize(75, 75)
                            .centerCrop()
                            .into(viewHolder.ivLogo);
                } else {
                    // Cancelling the pending load before clearing the image stops a recycled cell
                    // from later receiving a photo requested for a row it showed before.
                    Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivLogo);
                    viewHolder.ivLogo.setImageDrawable(null);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A null convertView means there is no cell to recycle. A new one is inflated and all
            // seven child views are cached in a new ViewHolder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user_demand_offer,
                        parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ivLogo = (ImageView) convertView
                        .findViewById(R.id.ivLogo);
                viewHolder.tvName = (TextView) convertView
                        .findViewById(R.id.tvName);
                viewHolder.tvTypeName = (TextView) convertView
                        .findViewById(R.id.tvTypeName);
                viewHolder.tvPrice = (TextView) convertView
                        .findViewById(R.id.tvPrice);
                viewHolder.tvNum = (TextView) convertView
                        .findViewById(R.id.tvNum);
                viewHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.tvTime);
                viewHolder.ivChoose = (ImageView) convertView
                        .findViewById(R.id.ivChoose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A position beyond the adapter's copy returns the cell unchanged.
            if (position < mInfoList.size()) {
                updateItem(viewHolder, mInfoList.get(position));
            }
            return convertView;
        }
    }
}
