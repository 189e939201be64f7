/*
 * Hosts every screen of the app as a fragment in one container and switches among them by integer
 * page codes. Fragments ask for navigation through onUniteClickEvent with EVENT_GOTO_* ids, and
 * the bottom menu grid sends cell positions to onItemClick. Both paths end in onShowFragmentEvent,
 * which builds or reuses the page, hides or removes the current one, and shows or hides the menu
 * bar. A deque of visited page codes acts as the back stack: the seller, purchase, logistics and
 * user info pages clear it, and gotoBackEvent and the hardware back key walk it backwards. No page
 * is shown until a LocalService exists, taken from the application in onCreate or after a local
 * broadcast reports it ready.
 */
package com.misarel.ui.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torrelin.unitedonline.R;
import com.misarel.adapter.MenuItemAdapter;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalApplication;
import com.misarel.app.LocalService;
import com.misarel.item.SellerInfo;
import com.misarel.ui.main.LogisticsInfoFragment;
import com.misarel.ui.main.LogisticsPlanFragment;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.PurchaseInfoFragment;
import com.misarel.ui.main.SellerInfoFragment;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.main.UserInfoFragment;
import com.misarel.ui.main.logistics.LogisticsEntityFragment;
import com.misarel.ui.main.logistics.LogisticsPayFragment;
import com.misarel.ui.main.logistics.LogisticsPlanOfferFragment;
import com.misarel.ui.main.logistics.LogisticsPublishFragment;
import com.misarel.ui.main.logistics.LogisticsResultFragment;
import com.misarel.ui.main.logistics.LogisticsSearchFragment;
import com.misarel.ui.main.logistics.LogisticsServiceFragment;
import com.misarel.ui.main.purchase.PurchaseEntityFragment;
import com.misarel.ui.main.purchase.PurchasePayFragment;
import com.misarel.ui.main.purchase.PurchasePublishFragment;
import com.misarel.ui.main.seller.GoodCategoryFragment;
import com.misarel.ui.main.seller.GoodChoiceColorFragment;
import com.misarel.ui.main.seller.GoodChoiceFragment;
import com.misarel.ui.main.seller.GoodTypeChoiceFragment;
import com.misarel.ui.main.seller.MMWebViewFragment;
import com.misarel.ui.main.seller.SearchResultFragment;
import com.misarel.ui.main.seller.SellerEntityFragment;
import com.misarel.ui.main.seller.SellerSearchFragment;
import com.misarel.ui.main.seller.ShoppingCartFragment;
import com.misarel.ui.main.user.AboutFragment;
import com.misarel.ui.main.user.UserDemandAdoptOfferFragment;
import com.misarel.ui.main.user.UserDemandFragment;
import com.misarel.ui.main.user.UserDemandInfoFragment;
import com.misarel.ui.main.user.UserDemandOfferFragment;
import com.misarel.ui.main.user.UserDemandOfferInfoFragment;
import com.misarel.ui.main.user.UserFavoriteFragment;
import com.misarel.ui.main.user.UserLogisticsAdoptOfferFragment;
import com.misarel.ui.main.user.UserLogisticsFragment;
import com.misarel.ui.main.user.UserLogisticsInfoFragment;
import com.misarel.ui.main.user.UserLogisticsOfferFragment;
import com.misarel.ui.main.user.UserLogisticsOfferInfoFragment;
import com.misarel.ui.main.user.UserOrderCustomerFragment;
import com.misarel.ui.main.user.UserOrderInfoFragment;
import com.misarel.ui.main.user.UserOrderPayFragment;
import com.misarel.ui.main.user.UserOrderSellerFragment;
import com.misarel.ui.main.user.UserScoreFragment;
import com.misarel.ui.main.user.UserSupplyFragment;
import com.misarel.ui.main.user.UserSupplyGoodFragment;
import com.misarel.ui.main.user.UserSupplyLogisticsFragment;
import com.misarel.ui.main.user.UserSupplyMaterialFragment;
import com.misarel.ui.main.user.UserSupplySetColorFragment;
import com.misarel.ui.main.user.VipCheckPswFragment;
import com.misarel.ui.main.user.VipMemberFragment;
import com.misarel.ui.main.user.VipResetPswFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Implements OnUniteClickListener so the fragments can request navigation through this activity,
 * and OnItemClickListener for the menu grid wired up in initView.
 */
public class MainActivity
	extends FragmentActivity
	implements OnUniteClickListener, AdapterView.OnItemClickListener 
{
	/**
	 * Navigation request ids handled by onUniteClickEvent. They are a separate numbering from the
	 * E_GROUP_SHOW_* page codes: event 3 opens page 0, while page 3 is the user info page. Each id
	 * is a case label in one switch, so two ids sharing a value would not compile.
	 */
	public static final int EVENT_GOTO_SELLER_SEARCH_GROUP = 1;
	public static final int EVENT_GOTO_SELLER_ENTITY_GROUP = 2;
	public static final int EVENT_GOTO_SELLER_INFO_GROUP = 3;
	public static final int EVENT_GOTO_GOODTYPE_CHOICE_GROUP = 4;
	public static final int EVENT_GOTO_SEARCH_RESULT_GROUP = 5;
	public static final int EVENT_GOTO_SHOP_CART_GROUP = 6;
	public static final int EVENT_GOTO_GOOD_CHOICE_GROUP = 7;
	public static final int EVENT_GOTO_GOOD_CHOICE_MORE_GROUP = 8;
	public static final int EVENT_GOTO_GOOD_CATEGORY_GROUP = 9;
	public static final int EVENT_GOTO_WEB_VIEW = 10;
	public static final int EVENT_GOTO_LOGISTICS_INFO_GROUP = 20;
	public static final int EVENT_GOTO_LOGISTICS_ENTITY_GROUP = 21;
	public static final int EVENT_GOTO_LOGISTICS_RESULT_GROUP = 22;
	public static final int EVENT_GOTO_LOGISTICS_SEARCH_GROUP = 23;
	public static final int EVENT_GOTO_LOGISTICS_SERVICE_GROUP = 24;
	public static final int EVENT_GOTO_LOGISTICS_PUBLISH_GROUP = 25;
	public static final int EVENT_GOTO_LOGISTICS_PAY = 26;
	public static final int EVENT_GOTO_LOGISTICS_PLAN = 27;
	public static final int EVENT_GOTO_LOGISTICS_PLAN_OFFER = 28;
	public static final int EVENT_GOTO_USER_INFO_GROUP = 30;
	public static final int EVENT_GOTO_VIP_MEMBER_GROUP = 31;
	public static final int EVENT_GOTO_USER_SUPPLY_GROUP = 32;
	public static final int EVENT_GOTO_USER_FAVORITE_GROUP = 33;
	public static final int EVENT_GOTO_USER_SCORE_GROUP = 34;
	public static final int EVENT_GOTO_ABOUT_GROUP = 35;
	public static final int EVENT_GOTO_USER_DEMAND_GROUP = 36;
	public static final int EVENT_GOTO_USER_DEMAND_OFFER_GROUP = 37;
	public static final int EVENT_GOTO_USER_DEMAND_OFFER_INFO_GROUP = 38;
	public static final int EVENT_GOTO_USER_LOGISTICS = 39;
	public static final int EVENT_GOTO_USER_LOGISTICS_OFFER = 40;
	public static final int EVENT_GOTO_USER_DEMAND_INFO = 43;
	public static final int EVENT_GOTO_USER_DEMAND_ADOPT_OFFER = 44;
	public static final int EVENT_GOTO_USER_LOGISTICS_INFO = 45;
	public static final int EVENT_GOTO_USER_LOGISTICS_ADOPT_OFFER = 46;
	public static final int EVENT_GOTO_USER_LOGISTICS_OFFER_INFO = 47;
	public static final int EVENT_GOTO_USER_ORDER_PAY = 48;
	public static final int EVENT_GOTO_PURCHASE_INFO_GROUP = 50;
	public static final int EVENT_GOTO_PURCHASE_ENTITY_GROUP = 51;
	public static final int EVENT_GOTO_PURCHASE_PUBLISH_GROUP = 54;
	public static final int EVENT_GOTO_PURCHASE_PAY = 55;
	/**
	 * Declared after the purchase ids but valued 42 and 41, inside the user range; only the value
	 * matters to the switch.
	 */
	public static final int EVENT_GOTO_USER_SELLER_ORDER = 42;
	public static final int EVENT_GOTO_USER_CUSTOMER_ORDER = 41;
	public static final int EVENT_GOTO_USER_SUPPLY_GOOD = 70;
	public static final int EVENT_GOTO_USER_SUPPLY_LOGISTICS = 71;
	public static final int EVENT_GOTO_USER_SUPPLY_MATERIAL = 72;
	public static final int EVENT_GOTO_USER_SUPPLY_SET_COLOR = 73;
	public static final int EVENT_GOTO_USER_ORDER_INFO = 74;
	public static final int EVENT_GOTO_VIP_CHECK_PSW = 75;
	public static final int EVENT_GOTO_VIP_RESET_PSW = 76;
	/**
	 * Handled by gotoBackEvent rather than mapped to a page; its value 0 is unrelated to
	 * E_GROUP_SHOW_SELLER_INFO, which is also 0.
	 */
	public static final int EVENT_BACK = 0;

	/**
	 * Page codes stored in mShowGroupType and mLastFragmentList and switched on in
	 * onShowFragmentEvent. The menu roots are 0, 1, 3 and logistics info at 2, which is declared
	 * with the logistics block. -1 is the start value of mShowGroupType, so the first real page
	 * never matches it, and onKeyDown uses it to mean there is no page to go back to.
	 */
	public static final int E_GROUP_SHOW_NULL = -1;
	public static final int E_GROUP_SHOW_PURCHASE_INFO = 1;
	public static final int E_GROUP_SHOW_SELLER_INFO = 0;
	public static final int E_GROUP_SHOW_USER_INFO = 3;
	public static final int E_GROUP_SHOW_SELLER_ENTITY = 4;
	public static final int E_GROUP_SHOW_SELLER_SEARCH = 5;
	public static final int E_GROUP_SHOW_GOODTYPE_CHOICE = 6;
	public static final int E_GROUP_SHOW_SEARCH_RESULT = 7;
	public static final int E_GROUP_SHOW_GOOD_CHOICE = 8;
	public static final int E_GROUP_SHOW_GOOD_CHOICE_MORE = 9;
	public static final int E_GROUP_SHOW_SHOP_CART = 10;
	public static final int E_GROUP_SHOW_GOOD_CATEGORY = 11;
	public static final int E_GROUP_SHOW_WEB_VIEW = 12;

	/* logistics classify */
	public static final int E_GROUP_SHOW_LOGISTICS_INFO = 2;
	public static final int E_GROUP_SHOW_LOGISTICS_ENTITY = 20;
	public static final int E_GROUP_SHOW_LOGISTICS_RESULT = 21;
	public static final int E_GROUP_SHOW_LOGISTICS_SEARCH = 22;
	public static final int E_GROUP_SHOW_LOGISTICS_SERVICE = 23;
	public static final int E_GROUP_SHOW_LOGISTICS_PUBLISH = 24;
	public static final int E_GROUP_SHOW_LOGISTICS_PAY = 25;
	public static final int E_GROUP_SHOW_LOGISTICS_PLAN = 26;
	public static final int E_GROUP_SHOW_LOGISTICS_PLAN_OFFER = 27;

	/* user classify group */
	public static final int E_GROUP_SHOW_VIP_MEMBER = 30;
	public static final int E_GROUP_SHOW_USER_SUPPLY = 31;
	public static final int E_GROUP_SHOW_USER_FAVORITE = 32;
	public static final int E_GROUP_SHOW_USER_SCORE = 33;
	public static final int E_GROUP_SHOW_ABOUT = 34;
	public static final int E_GROUP_SHOW_USER_DEMAND = 40;
	public static final int E_GROUP_SHOW_USER_SELLER_ORDER = 46;
	public static final int E_GROUP_SHOW_USER_CUSTOMER_ORDER = 45;
	public static final int E_GROUP_SHOW_USER_ORDER_PAY = 47;
	public static final int E_GROUP_SHOW_USER_DEMAND_INFO = 41;
	public static final int E_GROUP_SHOW_USER_DEMAND_ADOPT_OFFER = 42;
	public static final int E_GROUP_SHOW_USER_DEMAND_OFFER = 43;
	public static final int E_GROUP_SHOW_USER_DEMAND_OFFER_INFO = 44;
	public static final int E_GROUP_SHOW_USER_LOGISTICS = 50;
	public static final int E_GROUP_SHOW_USER_LOGISTICS_INFO = 51;
	public static final int E_GROUP_SHOW_USER_LOGISTICS_ADOPT_OFFER = 52;
	public static final int E_GROUP_SHOW_USER_LOGISTICS_OFFER_INFO = 53;
	public static final int E_GROUP_SHOW_USER_LOGISTICS_OFFER = 55;
	/**
	 * These user codes and the two VIP password codes equal their EVENT_GOTO_* ids. Elsewhere the
	 * two numberings differ, so always translate through onUniteClickEvent.
	 */
	public static final int E_GROUP_SHOW_USER_SUPPLY_GOOD = 70;
	public static final int E_GROUP_SHOW_USER_SUPPLY_LOGISTICS = 71;
	public static final int E_GROUP_SHOW_USER_SUPPLY_MATERIAL = 72;
	public static final int E_GROUP_SHOW_USER_SUPPLY_SET_COLOR = 73;
	public static final int E_GROUP_SHOW_USER_ORDER_INFO = 74;

	/* purchase classify group */
	public static final int E_GROUP_SHOW_PURCHASE_ENTITY = 60;
	public static final int E_GROUP_SHOW_PURCHASE_PUBLISH = 61;
	public static final int E_GROUP_SHOW_PURCHASE_PAY = 62;
	public static final int E_GROUP_SHOW_VIP_CHECK_PSW = 75;
	public static final int E_GROUP_SHOW_VIP_RESET_PSW = 76;

	private static final String TAG = MainActivity.class.getSimpleName();
	/* info pages */
	private UniteFragment mSellerInfoFragment = null;
	/**
	 * Cached page instances, each built on first show in onShowFragmentEvent and reused
	 * afterwards. They start null and are never set back to null, so a page removed by back
	 * navigation is later re-added from the same object.
	 */
	private UniteFragment mUserInfoFragment = null;
	private UniteFragment mLogisticsInfoFragment = null;
	private UniteFragment mPurchaseInfoFragment = null;
	/* sub pages */
	private UniteFragment mSellerEntityFragment = null;
	private UniteFragment mSellerSearchFragment = null;
	private UniteFragment mGoodTypeChoiceFragment = null;
	private UniteFragment mSearchResultFragment = null;
	private UniteFragment mGoodChoiceFragment = null;
	private UniteFragment mGoodChoiceColorFragment = null;
	private UniteFragment mShoppingCartFragment = null;
	private UniteFragment mGoodCategoryFragment = null;
	/* logistics pages */
	private UniteFragment mLogisticsEntityFragment = null;
	private UniteFragment mLogisticsResultFragment = null;
	private UniteFragment mLogisticsSearchFragment = null;
	private UniteFragment mLogisticsServiceFragment = null;
	private UniteFragment mLogisticsPublishFragment = null;
	private UniteFragment mLogisticsPayFragment = null;
	private UniteFragment mLogisticsPlanFragment = null;
	private UniteFragment mLogisticsPlanOfferFragment = null;
	/* purchase pages */
	private UniteFragment mPurchaseEntityFragment = null;
	private UniteFragment mPurchasePublishFragment = null;
	private UniteFragment mPurchasePayFragment = null;
	/* vip member pages */
	private UniteFragment mVipMemberFragment = null;
	private UniteFragment mVipCheckPswFragment = null;
	private UniteFragment mVipResetPswFragment = null;
	/* user member group */
	private UniteFragment mAboutFragment = null;
	private UniteFragment mUserFavoriteFragment = null;
	private UniteFragment mUserSupplyFragment = null;
	private UniteFragment mUserSupplyGoodFragment = null;
	private UniteFragment mUserSupplyLogisticsFragment = null;
	private UniteFragment mUserSupplyMaterialFragment = null;
	private UniteFragment mUserSupplySetColorFragment = null;
	private UniteFragment mUserScoreFragment = null;
	private UniteFragment mUserCustomerOrderFragment = null;
	private UniteFragment mUserDemandFragment = null;
	private UniteFragment mUserDemandInfoFragment = null;
	private UniteFragment mUserDemandAdoptOfferFragment = null;
	private UniteFragment mUserDemandOfferFragment = null;
	private UniteFragment mUserDemandOfferInfoFragment = null;
	private UniteFragment mUserLogisticsFragment = null;
	private UniteFragment mUserLogisticsOfferFragment = null;
	private UniteFragment mUserLogisticsInfoFragment = null;
	private UniteFragment mUserLogisticsAdoptOfferFragment = null;
	private UniteFragment mUserLogisticsOfferInfoFragment = null;
	private UniteFragment mUserSellerOrderFragment = null;
	private UniteFragment mUserOrderPayFragment = null;
	private UniteFragment mUserOrderInfoFragment = null;

	/**
	 * The page on screen: the one hidden or removed on the next switch and the one that receives
	 * onActivityResult. It is set to null only inside a back switch and is reassigned at the end
	 * of that same call.
	 */
	private UniteFragment mCurrentFragment = null;

	/**
	 * Code of the page last requested; onShowFragmentEvent ignores a request for this same code,
	 * so reopening the visible page does nothing.
	 */
	private int mShowGroupType = E_GROUP_SHOW_NULL;
	/**
	 * Shared singleton data; in this activity it is read only in onItemClick to choose the target
	 * of menu cell 1.
	 */
	private AppGlobalData mAppData = null;
	/**
	 * Null until obtained from LocalApplication. While it is null, initFragment and
	 * onShowFragmentEvent do nothing, so the container stays empty.
	 */
	private LocalService mLocalService = null;
	/**
	 * Support fragment manager; every page transaction goes through it into R.id.ll_container.
	 */
	private FragmentManager mFragmentManager = null;

	/**
	 * Menu bar shown with the root pages and set to GONE on every sub page.
	 */
	private View mMenuLayout = null;
	private GridView mMenuGridView = null;
	/**
	 * Its setSelectedValue marks the highlighted cell. Only onItemClick and initFragment set it,
	 * so going back to a root page through the back stack leaves the highlight where it was.
	 */
	private MenuItemAdapter mMainMenuAdapter = null;
	/**
	 * Four entries, 0 to 3, one per grid cell; onItemClick matches the same four positions.
	 */
	private List<Integer> mMenuItemList = null;
	/**
	 * Back stack of page codes, oldest first, whose last entry is normally the page on screen. It
	 * holds each code at most once, because onShowFragmentEvent trims back to an existing entry
	 * instead of appending a duplicate.
	 */
	private LinkedBlockingDeque<Integer> mLastFragmentList = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Singleton data used later by onItemClick.
		mAppData = AppGlobalData.getInstance();
		mFragmentManager = getSupportFragmentManager();
		/* step(1): init values */
		initData();
		/* step(2): init view */
		initView();
		/* step(3): init fragment */
		initFragment();
		/* step(4): init receiver */
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.misarel.action.LOCAL_CALLBACK");
		// LocalBroadcastManager delivers only broadcasts sent within this process. The receiver is
		// registered here and unregistered in onDestroy; the action must match the string
		// mReceiver checks.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				intentFilter);
		/* step(5): init local service */
		mLocalService = ((LocalApplication) getApplication()).getLocalService();
		// Step 3 ran while mLocalService was still null and so showed nothing. This second call
		// shows the seller info page once the service exists. If the application has no service
		// yet, the page appears later, when the receiver gets the service-ready event.
		if (null != mLocalService)
		{
			initFragment();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate, so no callback reaches a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		/* instance state is intentionally not saved */
	}
	
	/**
	 * Hides the soft keyboard using the focused view's window token; with no focused view there is
	 * no token, and the call is skipped. onShowFragmentEvent calls it before each switch, so a
	 * keyboard raised on the outgoing page does not stay over the new one.
	 */
	private void hideSystemKeyBoard()
	{
	    if (getCurrentFocus() != null)
	    {
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
	    } 
	}

	/**
	 * Fills the menu model with one entry per grid cell. It must run before initView, which builds
	 * the adapter from this list.
	 */
	private void initData()
	{
		mMenuItemList = new ArrayList<Integer>();
		mMenuItemList.add(0);
		mMenuItemList.add(1);
		mMenuItemList.add(2);
		mMenuItemList.add(3);
	}

	/**
	 * Creates the back stack and the menu views. It must run before any page is shown, because
	 * onShowFragmentEvent uses mLastFragmentList and mMenuLayout.
	 */
	private void initView()
	{
		mLastFragmentList = new LinkedBlockingDeque<Integer>();
		mMenuGridView = (GridView) findViewById(R.id.gridview_menu);
		mMainMenuAdapter = new MenuItemAdapter(this, mMenuItemList);
		mMenuGridView.setAdapter(mMainMenuAdapter);
		mMenuGridView.setOnItemClickListener(this);
		mMenuLayout = findViewById(R.id.layout_menu);
	}

	/**
	 * Highlights menu cell 0 and shows the seller info page, but only once a service exists;
	 * onCreate and the service-ready broadcast both call it. If seller info is already the current
	 * page, onShowFragmentEvent returns at once, so a repeat call only resets the highlight.
	 */
	private void initFragment()
	{
		if (null != mLocalService)
		{
			mMainMenuAdapter.setSelectedValue(0);
			onShowFragmentEvent(E_GROUP_SHOW_SELLER_INFO);
		}
	}

	/**
	 * Callback through which fragments request navigation. Each EVENT_GOTO_* id maps to exactly
	 * one page code. wParam and lParam are not read here, and an id with no case falls through the
	 * switch without effect.
	 */
	@Override
	public void onUniteClickEvent(int nEventID, Object wParam, Object lParam)
	{
		switch (nEventID)
		{
		/* user define */
		case EVENT_BACK:
			gotoBackEvent();
			break;
		/* info group events */
		case EVENT_GOTO_SELLER_INFO_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_SELLER_INFO);
			break;
		case EVENT_GOTO_LOGISTICS_INFO_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_INFO);
			break;
		case EVENT_GOTO_USER_INFO_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_USER_INFO);
			break;
		case EVENT_GOTO_PURCHASE_INFO_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_PURCHASE_INFO);
			break;
		/* seller entitys */
		case EVENT_GOTO_SELLER_ENTITY_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_SELLER_ENTITY);
			break;
		case EVENT_GOTO_SELLER_SEARCH_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_SELLER_SEARCH);
			break;
		case EVENT_GOTO_SEARCH_RESULT_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_SEARCH_RESULT);
			break;
		case EVENT_GOTO_SHOP_CART_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_SHOP_CART);
			break;
		case EVENT_GOTO_GOODTYPE_CHOICE_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_GOODTYPE_CHOICE);
			break;
		case EVENT_GOTO_GOOD_CHOICE_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_GOOD_CHOICE);
			break;
		case EVENT_GOTO_GOOD_CHOICE_MORE_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_GOOD_CHOICE_MORE);
			break;
		case EVENT_GOTO_GOOD_CATEGORY_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_GOOD_CATEGORY);
			break;
		case EVENT_GOTO_WEB_VIEW:
			onShowFragmentEvent(E_GROUP_SHOW_WEB_VIEW);
			break;
		/* logistics entity */
		case EVENT_GOTO_LOGISTICS_ENTITY_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_ENTITY);
			break;
		case EVENT_GOTO_LOGISTICS_RESULT_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_RESULT);
			break;
		case EVENT_GOTO_LOGISTICS_SEARCH_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_SEARCH);
			break;
		case EVENT_GOTO_LOGISTICS_SERVICE_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_SERVICE);
			break;
		case EVENT_GOTO_LOGISTICS_PUBLISH_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_PUBLISH);
			break;
		case EVENT_GOTO_LOGISTICS_PAY:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_PAY);
			break;
		case EVENT_GOTO_LOGISTICS_PLAN:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_PLAN);
			break;
		case EVENT_GOTO_LOGISTICS_PLAN_OFFER:
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_PLAN_OFFER);
			break;
		/* vip user menber */
		case EVENT_GOTO_VIP_MEMBER_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_VIP_MEMBER);
			break;
		case EVENT_GOTO_USER_SUPPLY_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_USER_SUPPLY);
			break;
		case EVENT_GOTO_USER_FAVORITE_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_USER_FAVORITE);
			break;
		case EVENT_GOTO_USER_SCORE_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_USER_SCORE);
			break;
		case EVENT_GOTO_ABOUT_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_ABOUT);
			break;
		case EVENT_GOTO_USER_DEMAND_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_USER_DEMAND);
			break;
		case EVENT_GOTO_USER_DEMAND_OFFER_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_USER_DEMAND_OFFER);
			break;
		case EVENT_GOTO_USER_DEMAND_OFFER_INFO_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_USER_DEMAND_OFFER_INFO);
			break;
		case EVENT_GOTO_USER_LOGISTICS:
			onShowFragmentEvent(E_GROUP_SHOW_USER_LOGISTICS);
			break;
		case EVENT_GOTO_USER_LOGISTICS_OFFER:
			onShowFragmentEvent(E_GROUP_SHOW_USER_LOGISTICS_OFFER);
			break;
		case EVENT_GOTO_USER_CUSTOMER_ORDER:
			onShowFragmentEvent(E_GROUP_SHOW_USER_CUSTOMER_ORDER);
			break;
		case EVENT_GOTO_USER_SELLER_ORDER:
			onShowFragmentEvent(E_GROUP_SHOW_USER_SELLER_ORDER);
			break;
		case EVENT_GOTO_USER_DEMAND_INFO:
			onShowFragmentEvent(E_GROUP_SHOW_USER_DEMAND_INFO);
			break;
		case EVENT_GOTO_USER_DEMAND_ADOPT_OFFER:
			onShowFragmentEvent(E_GROUP_SHOW_USER_DEMAND_ADOPT_OFFER);
			break;
		case EVENT_GOTO_USER_LOGISTICS_INFO:
			onShowFragmentEvent(E_GROUP_SHOW_USER_LOGISTICS_INFO);
			break;
		case EVENT_GOTO_USER_LOGISTICS_ADOPT_OFFER:
			onShowFragmentEvent(E_GROUP_SHOW_USER_LOGISTICS_ADOPT_OFFER);
			break;
		case EVENT_GOTO_USER_LOGISTICS_OFFER_INFO:
			onShowFragmentEvent(E_GROUP_SHOW_USER_LOGISTICS_OFFER_INFO);
			break;
		case EVENT_GOTO_USER_ORDER_PAY:
			onShowFragmentEvent(E_GROUP_SHOW_USER_ORDER_PAY);
			break;
		case EVENT_GOTO_USER_SUPPLY_GOOD:
			onShowFragmentEvent(E_GROUP_SHOW_USER_SUPPLY_GOOD);
			break;
		case EVENT_GOTO_USER_SUPPLY_LOGISTICS:
			onShowFragmentEvent(E_GROUP_SHOW_USER_SUPPLY_LOGISTICS);
			break;
		case EVENT_GOTO_USER_SUPPLY_MATERIAL:
			onShowFragmentEvent(E_GROUP_SHOW_USER_SUPPLY_MATERIAL);
			break;
		case EVENT_GOTO_USER_SUPPLY_SET_COLOR:
			onShowFragmentEvent(E_GROUP_SHOW_USER_SUPPLY_SET_COLOR);
			break;
		case EVENT_GOTO_USER_ORDER_INFO:
			onShowFragmentEvent(E_GROUP_SHOW_USER_ORDER_INFO);
			break;
		/* purchase entity */
		case EVENT_GOTO_PURCHASE_ENTITY_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_PURCHASE_ENTITY);
			break;
		case EVENT_GOTO_PURCHASE_PUBLISH_GROUP:
			onShowFragmentEvent(E_GROUP_SHOW_PURCHASE_PUBLISH);
			break;
		case EVENT_GOTO_PURCHASE_PAY:
			onShowFragmentEvent(E_GROUP_SHOW_PURCHASE_PAY);
			break;
		case EVENT_GOTO_VIP_CHECK_PSW:
			onShowFragmentEvent(E_GROUP_SHOW_VIP_CHECK_PSW);
			break;
		case EVENT_GOTO_VIP_RESET_PSW:
			onShowFragmentEvent(E_GROUP_SHOW_VIP_RESET_PSW);
			break;
		}
	}
	
	/**
	 * Steps back one page for an in-app back request. With [0, 4, 10] it drops 10, reads 4 without
	 * removing it, and shows page 4 with bRemoveLast set, so page 10's fragment is removed rather
	 * than hidden. Because 4 is already the last entry, the trim in onShowFragmentEvent leaves [0,
	 * 4]. With fewer than two entries there is nowhere to go, and nothing happens.
	 */
	private void gotoBackEvent()
	{
		if(mLastFragmentList.size() >= 2)
		{
			mLastFragmentList.pollLast();
			int nShowGroupType = mLastFragmentList.getLast();
			onShowFragmentEvent(nShowGroupType, true);
		}
	}
	
	/**
	 * Hardware back uses the same stack but pops both the current and the previous code, letting
	 * onShowFragmentEvent append the previous one again. [0, 4, 10] becomes [0], page 4 is shown,
	 * and the stack ends as [0, 4], the same as gotoBackEvent. When the stack has fewer than two
	 * entries, the key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			int nShowGroupType = E_GROUP_SHOW_NULL;
			if(mLastFragmentList.size() >= 2)
			{
				mLastFragmentList.pollLast();
				// The second poll removes the previous code as well, so it is not found by
				// contains and is appended afresh when shown.
				nShowGroupType = mLastFragmentList.pollLast();
			}
			
			// Stays E_GROUP_SHOW_NULL only when the stack had fewer than two entries.
			if(nShowGroupType != E_GROUP_SHOW_NULL)
			{
				onShowFragmentEvent(nShowGroupType, true);
				return true;
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the four menu cells, highlighting the clicked cell before switching. Positions
	 * outside 0 to 3 match no case and are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		switch (position)
		{
		case 0:
			mMainMenuAdapter.setSelectedValue(position);
			onShowFragmentEvent(E_GROUP_SHOW_SELLER_INFO);
			break;
		case 1:
			mMainMenuAdapter.setSelectedValue(position);
			// Cell 1 depends on mAppData.mSellerInfo.category: E_CATEGORY_SELLER opens the
			// purchase info page, and any other category opens the logistics plan page.
			// mSellerInfo must be set by the time the menu is used.
			if(mAppData.mSellerInfo.category == SellerInfo.E_CATEGORY_SELLER)
				onShowFragmentEvent(E_GROUP_SHOW_PURCHASE_INFO);
			else
				onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_PLAN);
			break;
		case 2:
			mMainMenuAdapter.setSelectedValue(position);
			onShowFragmentEvent(E_GROUP_SHOW_LOGISTICS_INFO);
			break;
		case 3:
			mMainMenuAdapter.setSelectedValue(position);
			onShowFragmentEvent(E_GROUP_SHOW_USER_INFO);
			break;
		}
	}

	/**
	 * Forward navigation: the outgoing page is hidden and kept added, not removed.
	 */
	private void onShowFragmentEvent(int nType)
	{
		onShowFragmentEvent(nType, false);
	}
	
	/**
	 * Central page switch. It rejects the current code or a call made before the service exists,
	 * then picks or builds the fragment for nType and updates the back stack. In one transaction
	 * it hides or removes the old page and adds or shows the new one, and finally sets the menu
	 * bar's visibility. bRemoveLast is true only from gotoBackEvent and onKeyDown.
	 */
	private void onShowFragmentEvent(int nType, boolean bRemoveLast)
	{
		if (mShowGroupType == nType)
			return;
		if (null == mLocalService)
			return;
		
		hideSystemKeyBoard();
		mShowGroupType = nType;
		// Committed only at the end, after both the old and the new page are staged, so the swap
		// applies as one transaction.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Sub pages hide the menu. Only the four info roots and the logistics plan page leave it
		// visible.
		boolean bHideMenuLayout = false;
		UniteFragment fragment = null;
		switch (nType)
		{
		/* seller pages */
		case E_GROUP_SHOW_SELLER_INFO:
			bHideMenuLayout = false;
			// Menu roots clear the back stack so it restarts from them. Their code is appended
			// again after the switch, giving a one-entry stack such as [0].
			mLastFragmentList.clear();
			// Built once and kept in its field; later visits reuse the object, so the service
			// reference passed at construction is the one current at the first show.
			if (null == mSellerInfoFragment)
			{
				mSellerInfoFragment = new SellerInfoFragment(this, this,
						mLocalService);
			}
			fragment = mSellerInfoFragment;
			break;
		case E_GROUP_SHOW_SELLER_ENTITY:
			bHideMenuLayout = true;
			if (null == mSellerEntityFragment)
			{
				mSellerEntityFragment = new SellerEntityFragment(this, this,
						mLocalService);
			}
			fragment = mSellerEntityFragment;
			break;
		case E_GROUP_SHOW_SELLER_SEARCH:
			bHideMenuLayout = true;
			if (null == mSellerSearchFragment)
			{
				mSellerSearchFragment = new SellerSearchFragment(this, this,
						mLocalService);
			}
			fragment = mSellerSearchFragment;
			break;
		case E_GROUP_SHOW_SHOP_CART:
			bHideMenuLayout = true;
			if (null == mShoppingCartFragment)
			{
				mShoppingCartFragment = new ShoppingCartFragment(this, this,
						mLocalService);
			}
			fragment = mShoppingCartFragment;
			break;
		case E_GROUP_SHOW_SEARCH_RESULT:
			bHideMenuLayout = true;
			if (null == mSearchResultFragment)
			{
				mSearchResultFragment = new SearchResultFragment(this, this,
						mLocalService);
			}
			fragment = mSearchResultFragment;
			break;
		case E_GROUP_SHOW_GOODTYPE_CHOICE:
			bHideMenuLayout = true;
			if (null == mGoodTypeChoiceFragment)
			{
				mGoodTypeChoiceFragment = new GoodTypeChoiceFragment(this,
						this, mLocalService);
			}
			fragment = mGoodTypeChoiceFragment;
			break;
		case E_GROUP_SHOW_GOOD_CHOICE:
			bHideMenuLayout = true;
			if (null == mGoodChoiceFragment)
			{
				mGoodChoiceFragment = new GoodChoiceFragment(this, this,
						mLocalService);
			}
			fragment = mGoodChoiceFragment;
			break;
		case E_GROUP_SHOW_GOOD_CHOICE_MORE:
			bHideMenuLayout = true;
			if (null == mGoodChoiceColorFragment)
			{
				mGoodChoiceColorFragment = new GoodChoiceColorFragment(this,
						this, mLocalService);
			}
			fragment = mGoodChoiceColorFragment;
			break;
		case E_GROUP_SHOW_GOOD_CATEGORY:
			bHideMenuLayout = true;
			if (null == mGoodCategoryFragment)
			{
				mGoodCategoryFragment = new GoodCategoryFragment(this, this,
						mLocalService);
			}
			fragment = mGoodCategoryFragment;
			break;
		case E_GROUP_SHOW_WEB_VIEW:
			bHideMenuLayout = true;
			// Unlike every other page, a new web view fragment is built on each visit and stored
			// in no field. It is never added yet, so it always takes the add branch below.
			fragment = new MMWebViewFragment(this,
					this, mLocalService);
			break;
		/* logistics entity */
		case E_GROUP_SHOW_LOGISTICS_INFO:
			bHideMenuLayout = false;
			mLastFragmentList.clear();
			if (null == mLogisticsInfoFragment)
			{
				mLogisticsInfoFragment = new LogisticsInfoFragment(this, this,
						mLocalService);
			}
			fragment = mLogisticsInfoFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_ENTITY:
			bHideMenuLayout = true;
			if (null == mLogisticsEntityFragment)
			{
				mLogisticsEntityFragment = new LogisticsEntityFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsEntityFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_RESULT:
			bHideMenuLayout = true;
			if (null == mLogisticsResultFragment)
			{
				mLogisticsResultFragment = new LogisticsResultFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsResultFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_SEARCH:
			bHideMenuLayout = true;
			if (null == mLogisticsSearchFragment)
			{
				mLogisticsSearchFragment = new LogisticsSearchFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsSearchFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_SERVICE:
			bHideMenuLayout = true;
			if (null == mLogisticsServiceFragment)
			{
				mLogisticsServiceFragment = new LogisticsServiceFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsServiceFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_PUBLISH:
			bHideMenuLayout = true;
			if (null == mLogisticsPublishFragment)
			{
				mLogisticsPublishFragment = new LogisticsPublishFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsPublishFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_PAY:
			bHideMenuLayout = true;
			if (null == mLogisticsPayFragment)
			{
				mLogisticsPayFragment = new LogisticsPayFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsPayFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_PLAN:
			// Reached from menu cell 1, so it keeps the menu visible. Unlike the info roots it
			// does not clear the back stack; its code is appended to whatever stack is present.
			bHideMenuLayout = false;
			if (null == mLogisticsPlanFragment)
			{
				mLogisticsPlanFragment = new LogisticsPlanFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsPlanFragment;
			break;
		case E_GROUP_SHOW_LOGISTICS_PLAN_OFFER:
			bHideMenuLayout = true;
			if (null == mLogisticsPlanOfferFragment)
			{
				mLogisticsPlanOfferFragment = new LogisticsPlanOfferFragment(this,
						this, mLocalService);
			}
			fragment = mLogisticsPlanOfferFragment;
			break;
		/* vip user pages */
		case E_GROUP_SHOW_USER_INFO:
			bHideMenuLayout = false;
			mLastFragmentList.clear();
			if (null == mUserInfoFragment)
			{
				mUserInfoFragment = new UserInfoFragment(this, this,
						mLocalService);
			}
			fragment = mUserInfoFragment;
			break;
		case E_GROUP_SHOW_VIP_MEMBER:
			bHideMenuLayout = true;
			if (null == mVipMemberFragment)
			{
				mVipMemberFragment = new VipMemberFragment(this, this,
						mLocalService);
			}
			fragment = mVipMemberFragment;
			break;
		case E_GROUP_SHOW_VIP_CHECK_PSW:
			bHideMenuLayout = true;
			if (null == mVipCheckPswFragment)
			{
				mVipCheckPswFragment = new VipCheckPswFragment(this, this,
						mLocalService);
			}
			fragment = mVipCheckPswFragment;
			break;
		case E_GROUP_SHOW_VIP_RESET_PSW:
			bHideMenuLayout = true;
			if (null == mVipResetPswFragment)
			{
				mVipResetPswFragment = new VipResetPswFragment(this, this,
						mLocalService);
			}
			fragment = mVipResetPswFragment;
			break;
		case E_GROUP_SHOW_USER_SUPPLY:
			bHideMenuLayout = true;
			if (null == mUserSupplyFragment)
			{
				mUserSupplyFragment = new UserSupplyFragment(this, this,
						mLocalService);
			}
			fragment = mUserSupplyFragment;
			break;
		case E_GROUP_SHOW_USER_SUPPLY_GOOD:
			bHideMenuLayout = true;
			if (null == mUserSupplyGoodFragment)
			{
				mUserSupplyGoodFragment = new UserSupplyGoodFragment(this, this,
						mLocalService);
			}
			fragment = mUserSupplyGoodFragment;
			break;
		case E_GROUP_SHOW_USER_SUPPLY_LOGISTICS:
			bHideMenuLayout = true;
			if (null == mUserSupplyLogisticsFragment)
			{
				mUserSupplyLogisticsFragment = new UserSupplyLogisticsFragment(this, this,
						mLocalService);
			}
			fragment = mUserSupplyLogisticsFragment;
			break;
		case E_GROUP_SHOW_USER_SUPPLY_MATERIAL:
			bHideMenuLayout = true;
			if (null == mUserSupplyMaterialFragment)
			{
				mUserSupplyMaterialFragment = new UserSupplyMaterialFragment(this, this,
						mLocalService);
			}
			fragment = mUserSupplyMaterialFragment;
			break;
		case E_GROUP_SHOW_USER_SUPPLY_SET_COLOR:
			bHideMenuLayout = true;
			if (null == mUserSupplySetColorFragment)
			{
				mUserSupplySetColorFragment = new UserSupplySetColorFragment(this, this,
						mLocalService);
			}
			fragment = mUserSupplySetColorFragment;
			break;
		case E_GROUP_SHOW_USER_FAVORITE:
			bHideMenuLayout = true;
			if (null == mUserFavoriteFragment)
			{
				mUserFavoriteFragment = new UserFavoriteFragment(this, this,
						mLocalService);
			}
			fragment = mUserFavoriteFragment;
			break;
		case E_GROUP_SHOW_USER_SCORE:
			bHideMenuLayout = true;
			if (null == mUserScoreFragment)
			{
				mUserScoreFragment = new UserScoreFragment(this, this,
						mLocalService);
			}
			fragment = mUserScoreFragment;
			break;
		case E_GROUP_SHOW_ABOUT:
			bHideMenuLayout = true;
			if (null == mAboutFragment)
			{
				mAboutFragment = new AboutFragment(this, this,
						mLocalService);
			}
			fragment = mAboutFragment;
			break;
		case E_GROUP_SHOW_USER_DEMAND:
			bHideMenuLayout = true;
			if (null == mUserDemandFragment)
			{
				mUserDemandFragment = new UserDemandFragment(this, this,
						mLocalService);
			}
			fragment = mUserDemandFragment;
			break;
		case E_GROUP_SHOW_USER_DEMAND_OFFER:
			bHideMenuLayout = true;
			if (null == mUserDemandOfferFragment)
			{
				mUserDemandOfferFragment = new UserDemandOfferFragment(this, this,
						mLocalService);
			}
			fragment = mUserDemandOfferFragment;
			break;
		case E_GROUP_SHOW_USER_DEMAND_ADOPT_OFFER:
			bHideMenuLayout = true;
			if (null == mUserDemandAdoptOfferFragment)
			{
				mUserDemandAdoptOfferFragment = new UserDemandAdoptOfferFragment(this, this,
						mLocalService);
			}
			fragment = mUserDemandAdoptOfferFragment;
			break;
		case E_GROUP_SHOW_USER_DEMAND_OFFER_INFO:
			bHideMenuLayout = true;
			if (null == mUserDemandOfferInfoFragment)
			{
				mUserDemandOfferInfoFragment = new UserDemandOfferInfoFragment(this, this,
						mLocalService);
			}
			fragment = mUserDemandOfferInfoFragment;
			break;
		case E_GROUP_SHOW_USER_LOGISTICS:
			bHideMenuLayout = true;
			if (null == mUserLogisticsFragment)
			{
				mUserLogisticsFragment = new UserLogisticsFragment(this, this,
						mLocalService);
			}
			fragment = mUserLogisticsFragment;
			break;
		case E_GROUP_SHOW_USER_LOGISTICS_OFFER:
			bHideMenuLayout = true;
			if (null == mUserLogisticsOfferFragment)
			{
				mUserLogisticsOfferFragment = new UserLogisticsOfferFragment(this, this,
						mLocalService);
			}
			fragment = mUserLogisticsOfferFragment;
			break;
		case E_GROUP_SHOW_USER_CUSTOMER_ORDER:
			bHideMenuLayout = true;
			if (null == mUserCustomerOrderFragment)
			{
				mUserCustomerOrderFragment = new UserOrderCustomerFragment(this, this,
						mLocalService);
			}
			fragment = mUserCustomerOrderFragment;
			break;
		case E_GROUP_SHOW_USER_SELLER_ORDER:
			bHideMenuLayout = true;
			if (null == mUserSellerOrderFragment)
			{
				mUserSellerOrderFragment = new UserOrderSellerFragment(this, this,
						mLocalService);
			}
			fragment = mUserSellerOrderFragment;
			break;
		case E_GROUP_SHOW_USER_DEMAND_INFO:
			bHideMenuLayout = true;
			if (null == mUserDemandInfoFragment)
			{
				mUserDemandInfoFragment = new UserDemandInfoFragment(this, this,
						mLocalService);
			}
			fragment = mUserDemandInfoFragment;
			break;
		case E_GROUP_SHOW_USER_LOGISTICS_INFO:
			bHideMenuLayout = true;
			if (null == mUserLogisticsInfoFragment)
			{
				mUserLogisticsInfoFragment = new UserLogisticsInfoFragment(this, this,
						mLocalService);
			}
			fragment = mUserLogisticsInfoFragment;
			break;
		case E_GROUP_SHOW_USER_LOGISTICS_ADOPT_OFFER:
			bHideMenuLayout = true;
			if (null == mUserLogisticsAdoptOfferFragment)
			{
				mUserLogisticsAdoptOfferFragment = new UserLogisticsAdoptOfferFragment(this, this,
						mLocalService);
			}
			fragment = mUserLogisticsAdoptOfferFragment;
			break;
		case E_GROUP_SHOW_USER_LOGISTICS_OFFER_INFO:
			bHideMenuLayout = true;
			if (null == mUserLogisticsOfferInfoFragment)
			{
				mUserLogisticsOfferInfoFragment = new UserLogisticsOfferInfoFragment(this, this,
						mLocalService);
			}
			fragment = mUserLogisticsOfferInfoFragment;
			break;
		case E_GROUP_SHOW_USER_ORDER_PAY:
			bHideMenuLayout = true;
			if (null == mUserOrderPayFragment)
			{
				mUserOrderPayFragment = new UserOrderPayFragment(this, this,
						mLocalService);
			}
			fragment = mUserOrderPayFragment;
			break;
		case E_GROUP_SHOW_USER_ORDER_INFO:
			bHideMenuLayout = true;
			if (null == mUserOrderInfoFragment)
			{
				mUserOrderInfoFragment = new UserOrderInfoFragment(this, this,
						mLocalService);
			}
			fragment = mUserOrderInfoFragment;
			break;
		/* purchase classify */
		case E_GROUP_SHOW_PURCHASE_INFO:
			bHideMenuLayout = false;
			mLastFragmentList.clear();
			if (null == mPurchaseInfoFragment)
			{
				mPurchaseInfoFragment = new PurchaseInfoFragment(this, this,
						mLocalService);
			}
			fragment = mPurchaseInfoFragment;
			break;
		case E_GROUP_SHOW_PURCHASE_ENTITY:
			bHideMenuLayout = true;
			if (null == mPurchaseEntityFragment)
			{
				mPurchaseEntityFragment = new PurchaseEntityFragment(this, this,
						mLocalService);
			}
			fragment = mPurchaseEntityFragment;
			break;
		case E_GROUP_SHOW_PURCHASE_PUBLISH:
			bHideMenuLayout = true;
			if (null == mPurchasePublishFragment)
			{
				mPurchasePublishFragment = new PurchasePublishFragment(this, this,
						mLocalService);
			}
			fragment = mPurchasePublishFragment;
			break;
		case E_GROUP_SHOW_PURCHASE_PAY:
			bHideMenuLayout = true;
			if (null == mPurchasePayFragment)
			{
				mPurchasePayFragment = new PurchasePayFragment(this, this,
						mLocalService);
			}
			fragment = mPurchasePayFragment;
			break;
		// An unrecognised code changes no fragment, back stack entry or menu state.
		default:
			return;
		}
		
		/* trim the back stack down to an already visited page, otherwise push it */
		boolean bAddFlag = true;
		// With [0, 4, 10, 8] and a request for 4, entries 8 and 10 are dropped, leaving [0, 4],
		// and nothing is appended. A new code such as 9 gives [0, 4, 10, 8, 9]. The loop ends
		// because contains has just confirmed the code is present.
		if(mLastFragmentList.contains(mShowGroupType))
		{
			bAddFlag 	= false;
			// getLast returns an Integer, which is unboxed here, so the comparison is by number
			// and not by object identity.
			while(mLastFragmentList.getLast() != mShowGroupType)
			{
				mLastFragmentList.pollLast();
			}
		}
		
		if(bAddFlag)
			mLastFragmentList.add(mShowGroupType);
		
		if (null != mCurrentFragment)
		{
			// Back navigation removes the page being left. Its cached field still holds the
			// object, but after removal isAdded is false, so a later visit re-adds it through the
			// add branch instead of calling initFragment.
			if(bRemoveLast)
			{
				Log.e(TAG, ">>>> remove fragment: " + mCurrentFragment.getClass().getSimpleName());
				transaction.remove(mCurrentFragment);
				mCurrentFragment = null;
			}
			else
			{
				Log.e(TAG, ">>>> hide fragment(uninitFragment): " + mCurrentFragment.getClass().getSimpleName());
				// Forward navigation keeps the old page added but hidden, calling uninitFragment
				// first. A later return to it takes the show branch below and calls initFragment,
				// so the two calls pair across hide and show.
				mCurrentFragment.uninitFragment();
				transaction.hide(mCurrentFragment);
			}
		}
		
		// A page shown for the first time, or re-added after removal, only goes into ll_container
		// here; initFragment is called only for a page that was hidden.
		if (!fragment.isAdded())
		{
			Log.e(TAG, ">>>> add fragment: " + fragment.getClass().getSimpleName());
			transaction.add(R.id.ll_container, fragment);
		}
		else
		{
			Log.e(TAG, ">>>> show fragment(initFragment): " + fragment.getClass().getSimpleName());
			fragment.initFragment();
			transaction.show(fragment);
		}

		// commitAllowingStateLoss lets the swap go through even after the activity's state has
		// been saved, where commit would throw. The commit is scheduled on the main thread, while
		// mCurrentFragment is updated at once.
		transaction.commitAllowingStateLoss();
		mCurrentFragment = fragment;
		
		if(bHideMenuLayout)
		{
			// GONE also frees the menu's layout space for the page container.
			mMenuLayout.setVisibility(View.GONE);
		}
		else
		{
			mMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate registers it. It reads
	 * the event id from the CALLBACK_TYPE extra, -1 when absent. Ids other than the service-ready
	 * one go to onLocalMessage.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Checks the action again, although the filter registered in onCreate admits only this
			// one.
			if (intent.getAction().equals(
					"com.misarel.action.LOCAL_CALLBACK"))
			{
				int nEventID = intent.getIntExtra("CALLBACK_TYPE", -1);
				// EVENT_SERVICE_INITED re-reads the service from the application and shows the first
				// page. If the service is still null, initFragment does nothing.
				if (EVENT_SERVICE_INITED == nEventID)
				{
					mLocalService = ((LocalApplication) getApplication())
							.getLocalService();
					initFragment();
				}
				else
				{
					// post new msg
					onLocalMessage(nEventID);
				}
			}
		}
	};
	
	private void onLocalMessage(int nEventID)
	{
		if (null == mLocalService)
			return;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go to the fragment on screen; the fragment manager's last entry may be another
		// page or null. None on screen is skipped.
		UniteFragment frag = mCurrentFragment;
		if (null == frag) 
		{
		    return;
		} 
		else 
		{
		    frag.onActivityResult(requestCode, resultCode, data);
		}
	}
}
