/*
 * Shows a paged grid of member sellers in one fixed member category, loaded with
 * ListMemberRequest; pulling down reloads from the first page and pulling up fetches the next.
 * onCreateView builds the views and then calls initFragment, which starts the first load if the
 * list is empty. Each load sends sortType, memberType, memberCategory and page pageNo + 1, and
 * onParseSuccess appends the returned rows and advances pageNo. isRefreshing is raised before a
 * request and cleared in onLoadFinishObserver. The dropdown menu is disabled from
 * onPreLoadObserver until onLoadFinishObserver, and picking an entry resets to the first page and
 * reloads.
 */
package com.misarel.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torrelin.unitedonline.R;
import com.misarel.adapter.SellerInfoAdapter;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.SellerInfo;
import com.misarel.request.ListMemberRequest;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.widget.menu.DropDownMenu;
import com.misarel.ui.widget.menu.ListDropDownAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 物流供应信息
 */
public class LogisticsInfoFragment extends UniteFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private Context mContext = null;
    /**
     * Receives navigation events; every call site checks it for null, so a fragment built with a
     * null listener just ignores the buttons and taps.
     */
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;

    /**
     * Becomes true in onCreateView; before that initFragment does nothing, which also keeps it
     * from reading mLogisticsInfoList before initView creates it.
     */
    private boolean mInitView = false;

    private SellerInfoAdapter mLogisticsInfoAdapter = null;
    private GridView mLogisticsView = null;
    private PullToRefreshScrollView mScrollView = null;
    private ILoadingLayout loadingLayout;

    /**
     * Created in initView and handed to the adapter; rows accumulate across pages and are removed
     * only by onClearInfoList.
     */
    private List<SellerInfo> mLogisticsInfoList = null;
    /**
     * Sent unchanged with every list request.
     */
    private final int memberCategory = 2;
    /**
     * 1 matches the first sort entry, because the sort menu stores position + 1.
     */
    private int sortType = 1;
    /**
     * 0 matches the first type entry, because the type menu stores the position as is.
     */
    private int memberType = 0;
    /**
     * Zero-based count of pages received; requests send pageNo + 1, so the first load asks for
     * page 1, and once it returns rows pageNo is 1 and a pull-up asks for page 2.
     */
    private int pageNo = 0;
    private int pageSize = 20;
    /**
     * Set when a list request is sent, by a pull, the first load or a menu pick, and cleared when
     * the ListMemberRequest load finishes. A pull in between is ignored.
     */
    private boolean isRefreshing = false;

    // 顶部menu控制器
    private DropDownMenu mDropDownMenu = null;
    private ListDropDownAdapter menuSortAdapter;
    private ListDropDownAdapter menuTypeAdapter;
    private List<View> popupViews = new ArrayList<View>();

    private String menuSortList[] = {"销量优先", "评分优先"};
    private String menuTypeList[] = {"所有", "普通", "白金", "黄金", "至尊"};
    /**
     * Initial tab texts, equal to the first entry of each list; picking position 0 in a menu shows
     * these again.
     */
    private String menuHeaders[] = {"销量优先", "所有"};

    /**
     * 构造函数
     */
    public LogisticsInfoFragment(Context context, OnUniteClickListener listener, LocalService localService) {
        mContext = context;
        mListener = listener;
        mLocalService = localService;
        mAppData = AppGlobalData.getInstance();
    }

    /**
     * 初始化方法
     */
    @Override
    public void initFragment() {

        // Loads only when the view exists and nothing is shown yet, so returning to a filled list
        // keeps its rows and its page count.
        if (mInitView) {

            if (mLogisticsInfoList.size() == 0) {

                this.onListLogisticsEvent();
            }
        }
    }

    /**
     * 方法描述：uninitFragment方法
     *
     * @see com.misarel.ui.main.OnFragmentListener#uninitFragment()
     */
    @Override
    public void uninitFragment() {


    }

    /**
     * UI回调方法
     *
     * @see com.misarel.ui.main.OnFragmentListener#doCallbackEvent(int)
     */
    @Override
    public void doCallbackEvent(int nEventID) {

        if (!mInitView) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_logistics, container, false);

        // Set before initFragment below so that call can start the first load.
        mInitView = true;

        this.initView(view);

        this.initFragment();

        return view;
    }

    /**
     * 清空物流列表
     */
    private void onClearInfoList() {
        // Pushes the emptied list to the adapter at once, so the grid shows nothing while the next
        // request is pending.
        mLogisticsInfoList.clear();
        mLogisticsInfoAdapter.updateInfoList(mLogisticsInfoList);
    }

    /**
     * 方法描述：initView方法
     *
     * @param view
     * @return void
     * @see LogisticsInfoFragment#initView
     */
    private void initView(View view) {

        ((TextView) view.findViewById(R.id.tvTitle)).setText("物流公司");

        //-- 设置搜索按钮
        ((Button) view.findViewById(R.id.btnSearch)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btnSearch)).setVisibility(View.VISIBLE);

        ((Button) view.findViewById(R.id.btnBack)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btnBack)).setText("发起物流计划");
        ((Button) view.findViewById(R.id.btnBack)).setCompoundDrawables(null, null, null, null);
        ((Button) view.findViewById(R.id.btnBack)).setVisibility(View.VISIBLE);

        //-- 初始化滚动视图
        this.initScrollView(view);

        //-- 初始化下拉菜单
        this.initDropDownMenu(view);

        mLogisticsView = (GridView) view.findViewById(R.id.gridview_logistics);
        // A new list each time the view is built, so after a rebuild initFragment sees size 0 and
        // loads again.
        mLogisticsInfoList = new ArrayList<SellerInfo>();
        mLogisticsInfoAdapter = new SellerInfoAdapter(mContext, mLogisticsInfoList);
        mLogisticsView.setAdapter(mLogisticsInfoAdapter);
        mLogisticsView.setOnItemClickListener(this);
    }

    private void initScrollView(View view) {
        mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.layout_scrollview);

        loadingLayout = mScrollView.getLoadingLayoutProxy();
        loadingLayout.setLastUpdatedLabel("");
        loadingLayout.setPullLabel(this.getString(R.string.pull_to_refresh_bottom_pull));
        loadingLayout.setRefreshingLabel(this.getString(R.string.pull_to_refresh_bottom_refreshing));
        loadingLayout.setReleaseLabel(this.getString(R.string.pull_to_refresh_bottom_release));

        ScrollView scrollView = mScrollView.getRefreshableView();
        scrollView.smoothScrollTo(0, 0);

        // Pull events from the scroll view arrive in onPullDownToRefresh and onPullUpToRefresh of
        // this fragment.
        mScrollView.setOnRefreshListener(this);
    }

    /**
     * @param v
     * @return void
     * @see LogisticsInfoFragment#onClick
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBack:

                this.onPublishEvent();

                break;

            case R.id.btnSearch:

                this.onSearchEvent();

                break;
        }
    }

    /**
     * 方法描述：onSearchEvent方法
     *
     * @return void
     * @see LogisticsInfoFragment#onSearchEvent
     */
    private void onSearchEvent() {

        if (mListener != null) {
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_SEARCH_GROUP, null, null);
        }
    }

    /**
     * 方法描述：onPublishEvent方法
     *
     * @return void
     * @see LogisticsInfoFragment#onPublishEvent
     */
    private void onPublishEvent() {

        if (mListener != null) {
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_PUBLISH_GROUP, null, null);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // A pull while a request is in flight sends nothing; the else branch ends the pull
        // indicator itself, because no load finish will arrive for this pull.
        if (!isRefreshing) {
            isRefreshing = true;
            // A down-pull restarts at page 1 with an empty grid before requesting.
            pageNo = 0;
            this.onClearInfoList();
            this.onListLogisticsEvent();
        }
        else {
            mScrollView.onRefreshComplete();
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // An up-pull keeps the rows and asks for the next page, pageNo + 1.
        if (!isRefreshing) {
            isRefreshing = true;
            this.onListLogisticsEvent();
        }
        else {
            mScrollView.onRefreshComplete();
        }
    }

    /**
     * 物流详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions past the end of the list are ignored.
        if (position < mLogisticsInfoList.size()) {

            // The chosen seller is shared through AppGlobalData before the event is raised,
            // because the event passes no data.
            mAppData.mSelectLogisticsSellerInfo = mLogisticsInfoList.get(position);

            if (mListener != null) {
                mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_LOGISTICS_ENTITY_GROUP, null, null);
            }
        }
    }

    @Override
    public void onParseSuccess(Object result, int hashCode, Object callbackData) {

        // Only ListMemberRequest results are handled; other hash codes are ignored.
        if (hashCode == ListMemberRequest.HASH_CODE) {

            if (result instanceof List<?>) {

                @SuppressWarnings("unchecked")
                List<SellerInfo> lists = (List<SellerInfo>) result;
                // A null or empty page leaves the rows and pageNo unchanged, so the next pull-up
                // asks for the same page again.
                if (lists != null && lists.size() > 0) {

                    for (SellerInfo sellerInfo : lists) {
                        mLogisticsInfoList.add(sellerInfo);
                    }

                    mLogisticsInfoAdapter.updateInfoList(mLogisticsInfoList);

                    // Advanced only after rows arrive: page 1 returning rows moves pageNo from 0
                    // to 1.
                    pageNo++;
                }
            }
        }
    }

    @Override
    public void onFailSession(String error, int failCode, int hashCode, Object callbackData) {

    }

    /**
     * Re-enables the menu after any request, but ends the pull indicator and clears isRefreshing
     * only for ListMemberRequest, which frees the guard in the pull handlers.
     */
    @Override
    public void onLoadFinishObserver(int hashCode, Object callbackData) {

        //-- 启用下拉菜单
        this.onSetEnabledEvent(true);

        //-- 刷新完成
        if (hashCode == ListMemberRequest.HASH_CODE) {

            mScrollView.onRefreshComplete();
            isRefreshing = false;
        }
    }

    /**
     * Locks the menu for the length of every request; onLoadFinishObserver unlocks it.
     */
    @Override
    public void onPreLoadObserver(int hashCode) {

        //-- 禁用下拉菜单
        this.onSetEnabledEvent(false);
    }

    /**
     * 方法描述：onSetEnabledEvent方法
     *
     * @param enabled
     * @return void
     * @see LogisticsInfoFragment#onSetEnabledEvent
     */
    private void onSetEnabledEvent(boolean enabled) {

        //-- dropdown-menu 控制项可用
        mDropDownMenu.setEnabled(enabled);
    }

    /**
     * 方法描述：onListLogisticsEvent方法
     * 
     * @return void
     * @see LogisticsInfoFragment#onListLogisticsEvent
     */
    private void onListLogisticsEvent() {

        // Raised here as well, so the first load and menu picks also make pulls wait until
        // onLoadFinishObserver.
        isRefreshing = true;
        ListMemberRequest.Builder builder = new ListMemberRequest.Builder();
        // The built request is not kept; its outcome reaches this fragment through the callbacks
        // registered by setObserverListener and is matched by ListMemberRequest.HASH_CODE.
        builder.setObserverListener(this, this, this)
    			.setSortType(sortType)
                .setMemberType(memberType)
                .setMemberCategory(memberCategory)
                .setPageSize(pageNo + 1, pageSize)
                .build();
    }

    /**
     * 初始化DropDownMenu
     */
    private void initDropDownMenu(View view) {

        mDropDownMenu = (DropDownMenu) view.findViewById(R.id.logistics_dropDownMenu);

        // An empty view filling its parent, passed to the menu as its content area.
        final View contentView = new View(mContext);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 初始化Menu1的View
        ListView menuSortView = new ListView(mContext);
        menuSortView.setDividerHeight(0);
        menuSortAdapter = new ListDropDownAdapter(mContext, Arrays.asList(menuSortList));
        menuSortView.setAdapter(menuSortAdapter);

        // 初始化Menu2的View
        ListView menuTypeView = new ListView(mContext);
        menuTypeView.setDividerHeight(0);
        menuTypeAdapter = new ListDropDownAdapter(mContext, Arrays.asList(menuTypeList));
        menuTypeView.setAdapter(menuTypeAdapter);

        // A view built again replaces the earlier menu lists.
        popupViews.clear();
        popupViews.add(menuSortView);
        popupViews.add(menuTypeView);

        menuSortView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                menuSortAdapter.setCheckItem(position);
                // Position 0 shows the header text, any other position shows its own entry.
                mDropDownMenu.setTabText(position == 0 ? menuHeaders[0] : menuSortList[position]);
                mDropDownMenu.closeMenu();
                // The first entry gives sort type 1, the second gives 2.
                sortType = position + 1;
                // A new sort restarts at page 1 with an empty grid.
                pageNo = 0;
                onClearInfoList();
                onListLogisticsEvent();
            }
        });

        menuTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                menuTypeAdapter.setCheckItem(position);
                mDropDownMenu.setTabText(position == 0 ? menuHeaders[1] : menuTypeList[position]);
                mDropDownMenu.closeMenu();
                // Member type is the position itself: 0 for the first entry up to 4 for the last.
                memberType = position;
                pageNo = 0;
                onClearInfoList();
                onListLogisticsEvent();
            }
        });

        // Headers and popupViews pair by index: header 0 with the sort list, header 1 with the
        // type list.
        mDropDownMenu.setDropDownMenu(Arrays.asList(menuHeaders), popupViews, contentView);
    }
}
