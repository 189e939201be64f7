/*
 * Lists the user's own purchase demands in a grid, filtered by a status radio and paged by
 * pull-to-refresh. Every load goes through onListMyDemandEvent, which builds a ListMyDemandRequest
 * with the session id, the chosen status and the page. onParseSuccess appends the returned items
 * to mDemandInfoList and hands a copy to DemandInfoAdapter. The radio listener, the pull handlers
 * and initFragment share pageNo, status and isRefreshing; each reload resets pageNo to 0, so the
 * first reply replaces the list and later replies append. While a request runs the radios are
 * disabled, and a pull during a load is dismissed at once.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.misarel.item.DemandInfo;
import com.misarel.request.ListMyDemandRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserDemandFragment extends UniteFragment implements OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;

    private boolean mInitView = false;

    private RadioGroup radioGroup;
    private RadioButton radioAll;
    private RadioButton radioWaitConfirm;
    private RadioButton radioWaitPay;

    /**
     * Status sent with each request: 0 for the all radio, and 1 and 2 for the other two radios.
     */
    private int status = 0;//用户的需求状态
    /**
     * Zero-based count of pages received. Each request asks for pageNo + 1, and the count grows
     * only when a page brings at least one item.
     */
    private int pageNo = 0;
    private int pageSize = 20;

    /**
     * The fragment's own list of loaded items. The adapter keeps a separate copy, so every change
     * here must be followed by updateInfoList.
     */
    private List<DemandInfo> mDemandInfoList = null;
    private DemandInfoAdapter mDemandInfoAdapter = null;
    private GridView mDemandView = null;
    /**
     * True from the moment a list request is sent until onLoadFinishObserver sees its id. While it
     * is set, the pull handlers refuse to start another load.
     */
    private boolean isRefreshing = false;
    private PullToRefreshScrollView mScrollView = null;
    private ILoadingLayout loadingLayout;

    public UserDemandFragment(Context context, OnUniteClickListener listener, LocalService service) {
        mContext = context;
        mListener = listener;
        mLocalService = service;
        mAppData = AppGlobalData.getInstance();

        mDemandInfoList = new ArrayList<DemandInfo>();
    }

    @Override
    public void initFragment() {
        // Shown again (back, or after publishing): reload. The first load comes from the radio.
        if (getView() != null) {
            // getView() returns null until onCreateView has returned, so the call made from
            // onCreateView loads nothing here.
            pageNo = 0;
            onListMyDemandEvent();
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
        View view = inflater.inflate(R.layout.fragment_user_demand, container,
                false);
        mInitView = true;
        initView(view);
        initFragment();
        return view;
    }

    /**
     * Empties both the fragment's list and, through updateInfoList, the adapter's copy, so the
     * grid goes blank at once instead of when the reply arrives.
     */
    private void onClearInfoList() {
        mDemandInfoList.clear();
        mDemandInfoAdapter.updateInfoList(mDemandInfoList);
    }

    private void initView(View layout) {
        ((TextView) layout.findViewById(R.id.tvTitle)).setText("我的求购");
        layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.btnBack).setOnClickListener(this);
        layout.findViewById(R.id.btnRight).setOnClickListener(this);

        mDemandView = (GridView) layout.findViewById(R.id.gridview);
        mDemandInfoAdapter = new DemandInfoAdapter(mContext, mDemandInfoList);
        mDemandView.setAdapter(mDemandInfoAdapter);
        mDemandView.setOnItemClickListener(this);

        initRadioGroup(layout);
        initScrollView(layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                onPublishEvent();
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

    private void onPublishEvent() {
        if (mListener != null) {
            // The shared category type is written before the event fires, so it is already set
            // when the listener acts. With no listener, neither step happens.
            mAppData.productCategoryType = AppGlobalData.GOOD_CATEGORY_TYPE_ADD_DEMAND;
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_GOOD_CATEGORY_GROUP, null, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the fragment's list, which is the one the adapter was
        // last given. The chosen item is left in mAppData.mSelectMyDemandInfo before the event
        // fires.
        if (position < mDemandInfoList.size()) {
            mAppData.mSelectMyDemandInfo = mDemandInfoList.get(position);
            if (mListener != null) {
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_DEMAND_INFO, null, null);
            }
        }
    }

    @Override
    public void onParseSuccess(Object t, int id, Object callBackData) {
        if (ListMyDemandRequest.HASH_CODE == id) {
            // A first page replaces what is shown. Clearing here covers reloads started from
            // initFragment, which do not clear the list beforehand.
            if (pageNo == 0) {
                onClearInfoList();
            }
            if (t instanceof List) {
                List<DemandInfo> infoList = (List<DemandInfo>) t;
                // pageNo advances only on a non-empty page. After two pages of 20 items pageNo is
                // 2, and the next pull-up asks for page 3; an empty reply leaves pageNo as it is,
                // so the same page is asked for again.
                if (infoList != null && infoList.size() > 0) {
                    for (DemandInfo info : infoList) {
                        mDemandInfoList.add(info);
                    }
                    pageNo++;
                }
            }
            // Runs even for an empty or non-list result, so the adapter matches the fragment's
            // list afterwards.
            mDemandInfoAdapter.updateInfoList(mDemandInfoList);
        }
    }

    @Override
    public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
        if (ListMyDemandRequest.HASH_CODE == id) {

        } else {

        }
    }

    @Override
    public void onLoadFinishObserver(int id, Object callbackData) {
        // Radios are re-enabled when any request finishes, matching onPreLoadObserver, which
        // disables them for any request.
        onSetEnabledEvent(true);
        if (ListMyDemandRequest.HASH_CODE == id) {
            isRefreshing = false;
            // Clears the busy flag and the pull indicator, so the next pull can start a load.
            mScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onPreLoadObserver(int id) {
        onSetEnabledEvent(false);
    }

    private void onSetEnabledEvent(boolean enabled) {
        radioAll.setEnabled(enabled);
        radioWaitConfirm.setEnabled(enabled);
        radioWaitPay.setEnabled(enabled);
    }

    /**
     * Marks the fragment busy and passes pageNo + 1 and pageSize with the current status. For
     * example, pageNo 0 gives page 1 of 20 items.
     */
    private void onListMyDemandEvent() {
        isRefreshing = true;
        ListMyDemandRequest.Builder builder = new ListMyDemandRequest.Builder();
        builder.setObserverListener(this, this, this)
                .setSessionId(mAppData.mSessionId)
                .setStatus(status)
                .setPageSize(pageNo + 1, pageSize)
                .build();
    }

    private class DemandInfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<DemandInfo> mInfoList = null;

        public DemandInfoAdapter(Context context, List<DemandInfo> infoList) {
            mInflater = LayoutInflater.from(context);
            updateInfoList(infoList);
        }

        // 动态更新列表数据
        public void updateInfoList(List<DemandInfo> infoList) {
            // Replaces the rows with a copy of the given list and notifies the grid. Null is
            // ignored, and the constructor's call is what first creates the empty internal list.
            if (mInfoList == null) {
                mInfoList = new ArrayList<DemandInfo>();
            }
            if (infoList != null) {
                mInfoList.clear();
                for (DemandInfo info : infoList) {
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

        private void updateItem(ViewHolder viewHolder, DemandInfo info) {
            if (viewHolder == null || info == null) {
                return;
            }
            // Assumes productCategoryData is non-null. The quantity is shown with the unit 只, so
            // numReq 30 gives 30只.
            viewHolder.tvName.setText(info.productCategoryData.name);
            viewHolder.tvNum.setText(info.numReq + "只");
            viewHolder.tvMemo.setText(info.description);
            viewHolder.tvStatus.setText(info.statusString());
            if (info != null && info.imageUrls.size() > 0) {
                String path = info.imageUrls.get(0);
                Picasso.with(UserDemandFragment.this.mContext.getApplicationContext()).load(path).resize(75, 75).centerCrop().into(viewHolder.ivLogo);
            } else {
                // With no image, any pending Picasso load into this recycled view is cancelled and
                // the drawable cleared. That way neither the previous row's picture nor a late
                // load stays on it.
                Picasso.with(UserDemandFragment.this.mContext.getApplicationContext()).cancelRequest(viewHolder.ivLogo);
                viewHolder.ivLogo.setImageDrawable(null);
            }
            // The green tick is set for every status other than 1, and cleared for status 1.
            if(info.status != 1){
                viewHolder.ivChoose.setBackgroundResource(R.drawable.icon_right_green);
            } else {
                viewHolder.ivChoose.setBackgroundResource(0);
            }

        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates the row and caches its views only when there is no recycled row to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_user_demand, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
                viewHolder.tvMemo = (TextView) convertView.findViewById(R.id.tvMemo);
                viewHolder.ivChoose = (ImageView) convertView.findViewById(R.id.ivChoose);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The bounds check skips binding if the list shrank before the grid asked for this
            // position.
            if (position < mInfoList.size()) {
                updateItem(viewHolder, mInfoList.get(position));
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        public TextView tvStatus = null;
        public ImageView ivLogo = null;
        public TextView tvName = null;
        public TextView tvNum = null;
        public TextView tvMemo = null;
        public ImageView ivChoose = null;
    }

    private void initRadioGroup(View layout) {
        radioGroup = (RadioGroup) layout.findViewById(R.id.statusGroup);
        radioAll = (RadioButton) layout.findViewById(R.id.btnAll);
        radioWaitConfirm = (RadioButton) layout.findViewById(R.id.btnWaitConfim);
        radioWaitPay = (RadioButton) layout.findViewById(R.id.btnWaitPay);
        // Each radio sets its status, resets paging, clears the grid and loads page 1 again. These
        // changes cannot overlap a load, because the radios are disabled while one runs.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        if (checkedId == radioAll.getId()) {
                            status = 0;
                            pageNo = 0;
                            onClearInfoList();
                            onListMyDemandEvent();
                        } else if (checkedId == radioWaitConfirm.getId()) {
                            status = 1;
                            pageNo = 0;
                            onClearInfoList();
                            onListMyDemandEvent();
                        } else if (checkedId == radioWaitPay.getId()) {
                            status = 2;
                            pageNo = 0;
                            onClearInfoList();
                            onListMyDemandEvent();
                        }
                    }
                });
        // If the all radio is not already checked in the layout, this fires the listener above and
        // so makes the first request, with status 0.
        radioAll.setChecked(true);
    }

    private void initScrollView(View layout) {
        mScrollView = (PullToRefreshScrollView) layout.findViewById(R.id.layout_scrollview);
        loadingLayout = mScrollView.getLoadingLayoutProxy();
        loadingLayout.setLastUpdatedLabel("");
        loadingLayout.setLoadingDrawable(null);
        loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));
        // Scrolls the inner ScrollView back to the top. As an OnRefreshListener2, this fragment
        // receives both pull directions.
        mScrollView.getRefreshableView().smoothScrollTo(0, 0);
        mScrollView.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull down restarts from page 1 and clears the grid first. If a load is already
        // running, the indicator is closed at once instead of sending a second request.
        if (!isRefreshing) {
            isRefreshing = true;
            pageNo = 0;
            onClearInfoList();
            onListMyDemandEvent();
        } else {
            mScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // A pull up keeps pageNo, so it asks for the page after the last non-empty one and appends
        // it to the grid.
        if (!isRefreshing) {
            isRefreshing = true;
            onListMyDemandEvent();
        } else {
            mScrollView.onRefreshComplete();
        }
    }
}
