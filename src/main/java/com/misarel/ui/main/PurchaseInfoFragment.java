/*
 * Shows a grid of purchase demands that is filled page by page from ListDemandRequest and can be
 * re-sorted or refiltered from a two-tab drop-down menu. Each load goes through onListDemandEvent,
 * which builds the request from the current sort, category and next page number. Results arrive in
 * onParseSuccess, which clears the list for a first page, skips demands of the current seller and
 * advances pageNo. Pull down restarts from the first page and pull up appends the next one. The
 * isRefreshing flag, cleared in onLoadFinishObserver, keeps a pull from starting a second load,
 * and the drop-down menu is disabled while a request runs. Tapping a row stores the demand in
 * AppGlobalData and raises EVENT_GOTO_PURCHASE_ENTITY_GROUP through the listener.
 */
package com.misarel.ui.main;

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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.DemandInfo;
import com.misarel.request.ListDemandRequest;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.menu.DropDownMenu;
import com.misarel.ui.widget.menu.ListDropDownAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 求购资讯
 */
public class PurchaseInfoFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    /**
     * Used for inflating, for the drop-down list views and for image loading; it comes from the
     * constructor, not from the attached activity.
     */
    private Context mContext = null;

    /**
     * Receives the navigation event from onItemClick; when null, a tap only updates the selection.
     */
    private OnUniteClickListener mListener = null;


    /** 全局服务 */
    private LocalService mLocalService = null;

    /**
     * Process-wide singleton that supplies the seller id used to filter results and holds the
     * demand selected for the next screen.
     */
    private AppGlobalData mAppData = null;
    /**
     * 初始化界面
     */
    private boolean mInitView = false;
    /**
     * 求购资讯适配器
     */
    private PurchaseInfoAdapter mPurchaseInfoAdapter = null;
    /**
     * 界面视图
     */
    private GridView mPurchaseView = null;
    /**
     * 求购信息列表
     */
    private List<DemandInfo> mPurchaseInfoList = null;
    /**
     * 产品分类
     */
    private int productCategoryId = 0;
    /**
     * 排序 (1:时间最近排序，2:求购量优先，3:总金额优先)
     */
    private int sort = 1;
    /**
     * 页数
     */
    private int pageNo = 0;
    /**
     * 每页的条数
     */
    private int pageSize = 20;

    /**
     * True from the moment a load is started until onLoadFinishObserver; only the pull handlers
     * check it.
     */
    private boolean isRefreshing = false;


    private PullToRefreshScrollView mScrollView = null;
    private ILoadingLayout loadingLayout;


    /**
     * Disabled by onSetEnabledEvent while a request runs, so the sort and category cannot change
     * in the middle of a load.
     */
    private DropDownMenu mDropDownMenu = null;

    private ListDropDownAdapter menuSortAdapter;
    private ListDropDownAdapter menuTypeAdapter;

    /**
     * Order must match menuHeaders: index 0 is the sort list, index 1 the category list.
     */
    private List<View> popupViews = new ArrayList<>();

    private String[] menuSortList = {"时间最近","求购量优先","总金额优先"};
    private String[] menuTypeList = {"所有"};

    /**
     * One tab title per popup view; the initial titles match the first entry of each menu.
     */
    private String[] menuHeaders = {"时间最近", "所有"};


    /**
     * Only stores its arguments; the views are built later in onCreateView, so initFragment does
     * nothing before that.
     */
    public PurchaseInfoFragment(Context context, OnUniteClickListener listener, LocalService service) {
        this.mContext = context;
        this.mListener = listener;
        this.mLocalService = service;
        mAppData = AppGlobalData.getInstance();
    }

    @Override
    public void initFragment() {
        // Skips the load until onCreateView has run, because the result callbacks touch the
        // adapter, scroll view and menu that are created there.
        if (mInitView) {
            //加载数据
            onListDemandEvent();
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
        View contentView = inflater.inflate(R.layout.fragment_purchase, container, false);
        // Set before initFragment so the first page is requested as soon as the view exists.
        mInitView = true;
        initView(contentView);
        initFragment();
        return contentView;
    }

    private void initView(View contentView) {
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvTitle.setText("求购");

        Button btnSearch = (Button) contentView.findViewById(R.id.btnSearch);
        btnSearch.setVisibility(View.INVISIBLE);

        // The menu is set up before any request is started, because onSetEnabledEvent uses it as
        // soon as loading begins.
        initDropDownMenu(contentView);

        mPurchaseView = (GridView) contentView.findViewById(R.id.gridview_purchase);

        // This list is the one the paging callbacks fill; the adapter keeps its own copy, which
        // updateInfoList refreshes.
        mPurchaseInfoList = new ArrayList<DemandInfo>();
        mPurchaseInfoAdapter = new PurchaseInfoAdapter(mContext, mPurchaseInfoList);
        mPurchaseView.setAdapter(mPurchaseInfoAdapter);
        mPurchaseView.setOnItemClickListener(this);

        initScrollView(contentView);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }

    @Override
    public void onParseSuccess(Object result, int nResultID, Object callbackData) {
        // Only demand-list results are handled; other result ids are ignored.
        if (nResultID == ListDemandRequest.HASH_CODE) {
            //求购信息列表
            if (pageNo == 0) {
                // A pageNo of zero means a fresh first page, so old rows are dropped before the
                // new ones are added; later pages are appended.
                mPurchaseInfoList.clear();
            }
            if (result instanceof List<?>) {
                List infoList = (List) result;
                if (infoList != null && infoList.size() > 0) {
                    for (Object object : infoList) {
                        DemandInfo demandInfo = (DemandInfo) object;
                        // Demands whose businessId equals the logged-in seller's id are left out,
                        // so a page of 20 with 3 such demands adds 17 rows.
                        if (demandInfo.businessId != mAppData.mSellerInfo.id) {
                            mPurchaseInfoList.add(demandInfo);
                        }
                    }
                }
                // Advanced for every list result, even an empty one, so the next pull-up asks for
                // the following page number.
                pageNo++;
            }
            // The adapter copies the list and redraws, which also happens when the result was not
            // a list.
            mPurchaseInfoAdapter.updateInfoList(mPurchaseInfoList);
        }
    }

    @Override
    public void onFailSession(String errorInfo, int failCode, int nResultID, Object callbackData) {

    }

    @Override
    public void onLoadFinishObserver(int nResultID, Object callbackData) {
        // Re-enables the menu whatever the result id, undoing the lock set in onPreLoadObserver.
        onSetEnabledEvent(true);

        if (nResultID == ListDemandRequest.HASH_CODE) {
            // Clearing the flag lets the next pull start a load, and onRefreshComplete closes the
            // pull indicator.
            isRefreshing = false;
            mScrollView.onRefreshComplete();
        }

    }

    @Override
    public void onPreLoadObserver(int nResultID) {
        onSetEnabledEvent(false);
    }

    //==========================================================
    // privater method
    //==========================================================
    private void onSetEnabledEvent(boolean enabled) {
        // Only the menu is toggled; the grid and the pull gestures stay active during a load.
        mDropDownMenu.setEnabled(enabled);
    }

    private void onListDemandEvent() {
        // A pull while any demand-list request is out is dropped, so no page is added twice.
        isRefreshing = true;
        // The page sent is one-based: with pageNo 0 the request asks for page 1 of 20 rows, and
        // after two loaded pages it asks for page 3. The fragment itself is registered as the
        // request's observer.
        ListDemandRequest.Builder builder = new ListDemandRequest.Builder();
        builder.setObserverListener(this, this, this)
                .setProductCategoryId(productCategoryId)
                .setSort(sort)
                .setPageSize((pageNo + 1), pageSize).build();
    }

    //==========================================================
    // interface method    AdapterView.OnItemClickListener
    //==========================================================
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Guards taps made while the fragment list has been cleared for a reload but the grid
        // still shows the adapter's older copy.
        if (i < mPurchaseInfoList.size()) {
            // The demand travels through AppGlobalData because the event itself carries only null
            // arguments.
            mAppData.mSelectDemandInfo = mPurchaseInfoList.get(i);
            if (mListener != null) {
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_PURCHASE_ENTITY_GROUP, null, null);
            }
        }
    }

    //=========================================================================
    //  求购资讯适配器
    //=========================================================================
    private static class ViewHolder {
        public ImageView ivLogo = null;
        public TextView tvName = null;
        public TextView tvTitle = null;
        public TextView tvNum = null;
        public TextView tvPrice = null;
        public TextView tvTime = null;
    }

    /**
     * Keeps a private copy of the demands, so clearing mPurchaseInfoList does not change what is
     * shown until updateInfoList runs again.
     */
    private class PurchaseInfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private List<DemandInfo> mInfoList = null;

        public PurchaseInfoAdapter(Context context, List<DemandInfo> infoList) {
            mInflater = LayoutInflater.from(context);
            updateInfoList(infoList);
        }

        /**
         * A null list keeps the current rows and skips the redraw; otherwise the copy is replaced
         * in full and the grid is notified.
         */
        public void updateInfoList(List<DemandInfo> infoList) {
            if (mInfoList == null) {
                mInfoList = new ArrayList<DemandInfo>();
            }
            if (infoList != null) {
                mInfoList.clear();
                for (DemandInfo demandInfo : infoList) {
                    mInfoList.add(demandInfo);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return mInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as row ids.
            return i;
        }

        private void updateItem(ViewHolder viewHolder, DemandInfo demandInfo) {
            if (viewHolder != null && demandInfo != null) {
                viewHolder.tvName.setText(demandInfo.memberInfo.name);
                viewHolder.tvTitle.setText(demandInfo.productCategoryData.name);
                // The count is shown with the unit 只, so 50 becomes "50只".
                viewHolder.tvNum.setText(demandInfo.numReq+"只");
                // Dividing by 100.0 yields a double, so 12345 shows as "￥123.45" and 12300 as
                // "￥123.0".
                viewHolder.tvPrice.setText("￥"+demandInfo.watedPrice / 100.0);
                viewHolder.tvTime.setText(demandInfo.time);

                // The image is only loaded when at least one URL is present, and the first one is
                // used. Otherwise a recycled row drops the picture of the demand it showed before.
                if (demandInfo.imageUrls.size()>0) {
                    String imgPath = demandInfo.imageUrls.get(0);
                    // Loads through the application context and scales the image to 200 by 200,
                    // cropping the centre so the square is filled.
                    Picasso.with(mContext.getApplicationContext())
                            .load(imgPath)
                            .resize(200, 200)
                            .centerCrop()
                            .into(viewHolder.ivLogo);
                } else {
                    Picasso.with(mContext.getApplicationContext()).cancelRequest(viewHolder.ivLogo);
                    viewHolder.ivLogo.setImageDrawable(null);
                }
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // A row is inflated only when the grid offers no recycled view; the holder stored in
            // the tag saves repeated findViewById calls on reuse.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_purchase_info, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
                viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                viewHolder.tvNum = (TextView) view.findViewById(R.id.tvNum);
                viewHolder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // A position past the adapter's list leaves a recycled view showing its old content.
            if (i < mInfoList.size()) {
                // 更新
                updateItem(viewHolder, mInfoList.get(i));
            }
            return view;
        }
    }

    //=================================
    // 初始化DropDownMenu
    //=================================
    private void initDropDownMenu(View contentView) {
        mDropDownMenu = (DropDownMenu) contentView.findViewById(R.id.dropDownMenu_purchase);

        //init menuSortView
        ListView menuSortView = new ListView(mContext);
        // No dividers between the sort entries; the adapter marks the checked row.
        menuSortView.setDividerHeight(0);
        menuSortAdapter = new ListDropDownAdapter(mContext, Arrays.asList(menuSortList));
        menuSortView.setAdapter(menuSortAdapter);

        //init menuTypeView
        ListView menuTypeView = new ListView(mContext);
        menuTypeView.setDividerHeight(0);
        menuTypeAdapter = new ListDropDownAdapter(mContext, Arrays.asList(menuTypeList));
        menuTypeView.setAdapter(menuTypeAdapter);

        //init popupViews
        popupViews.add(menuSortView);
        popupViews.add(menuTypeView);

        //add item click event
        menuSortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuSortAdapter.setCheckItem(position);
                // The first entry shows menuHeaders[0] as the tab title, and any other entry shows
                // its own label.
                mDropDownMenu.setTabText(position == 0 ? menuHeaders[0] : menuSortList[position]);
                mDropDownMenu.closeMenu();

                // 更新当前的排序方案 (1:时间最近排序，2:求购量优先，3:总金额优先)
                sort = position + 1;
                // 重置数值
                pageNo = 0;
                // Resetting pageNo and clearing the list make onParseSuccess treat the reply as a
                // fresh first page; choosing "总金额优先" at position 2 sends sort 3 for page 1.
                mPurchaseInfoList.clear();
                onListDemandEvent();
            }
        });

        menuTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuTypeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? menuHeaders[1] : menuTypeList[position]);
                mDropDownMenu.closeMenu();
                // The category id is the row position, so with "所有" as the only entry it stays 0.
                productCategoryId = position;
                // 重置数值
                pageNo = 0;
                mPurchaseInfoList.clear();
                onListDemandEvent();
            }
        });

        //init context view
        View contextView = new View(mContext);
        // An empty full-size view is passed to the menu as its content view.
        contextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //init dropdownview
        mDropDownMenu.setDropDownMenu(Arrays.asList(menuHeaders), popupViews, contextView);

    }

    //=================================
    // 初始化下拉刷新
    //=================================
    private void initScrollView(View contentView) {
        mScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.layout_scrollview);

        loadingLayout = mScrollView.getLoadingLayoutProxy();
        // With no last-updated text and no loading drawable, the indicator shows only the pull,
        // refreshing and release labels from the string resources.
        loadingLayout.setLastUpdatedLabel("");
        loadingLayout.setLoadingDrawable(null);
        loadingLayout.setPullLabel(getString(R.string.pull_to_refresh_bottom_pull));
        loadingLayout.setRefreshingLabel(getString(R.string.pull_to_refresh_bottom_refreshing));
        loadingLayout.setReleaseLabel(getString(R.string.pull_to_refresh_bottom_release));

        // Starts the scroll view at the top.
        mScrollView.getRefreshableView().smoothScrollTo(0, 0);

        // The fragment receives both pull directions through OnRefreshListener2.
        mScrollView.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // 判断是否刷新已经有刷新
        if (!isRefreshing) {
            // 正在刷新;
            isRefreshing = true;
            // Pull down starts over: pageNo 0 with a cleared list, so the reply replaces all rows.
            pageNo = 0;
            mPurchaseInfoList.clear();
            onListDemandEvent();
        }else{
            // A pull made during a running load is ended at once, so the indicator does not stay
            // open.
            mScrollView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // 判断是否刷新已经有刷新
        if (!isRefreshing) {
            // 正在刷新;
            isRefreshing = true;
            // pageNo is kept, so the next page is requested and appended; after two loaded pages
            // the request asks for page 3.
            onListDemandEvent();
        }else{
            mScrollView.onRefreshComplete();
        }
    }
}
