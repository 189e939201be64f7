/*
 * A lazily created singleton whose public, mutable fields hold the session and member data,
 * payment cards, items picked on one screen for the next, search texts and size and color lists.
 * Callers read and write the fields directly. There are no setters and no copying, so a screen
 * must store its selection before the screen that reads it runs. Because the instance sits in a
 * static field, the values last only as long as the process.
 */
package com.misarel.app;

import com.misarel.item.CardInfo;
import com.misarel.item.DemandInfo;
import com.misarel.item.DemandPriceSheet;
import com.misarel.item.LogisticsInfo;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.item.OrderFormInfo;
import com.misarel.item.OrderFormItem;
import com.misarel.item.ProductCategoryInfo;
import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data the screens share for the life of the process: the session, the logged-in member and the
 * items a page selects for the page it opens.
 */
public class AppGlobalData {
	/**
	 * These are the two values productCategoryType takes here; it starts at
	 * GOOD_CATEGORY_TYPE_ADD_GOOD.
	 */
	public static final int GOOD_CATEGORY_TYPE_ADD_GOOD = 1;
	public static final int GOOD_CATEGORY_TYPE_ADD_DEMAND = 2;

	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static AppGlobalData mInstance = null;

	public int mAppVersionCode = 1;

	/**
	 * Null means no session has been stored; the logout handler in AboutFragment sets it back to
	 * null.
	 */
	public String mSessionId = null;
	public int regProgress = 0;
	public SellerInfo mSellerInfo = null;
	public String mUserTelephone = null;
	public int vipHasPassword = 0;

	public CardInfo protocolCard = null;
	public CardInfo wechatCard = null;
	public CardInfo alipayCard = null;
	public CardInfo unCard = null;

	public SellerInfo mSelectSellerInfo = null;
	public SellerInfo mSelectLogisticsSellerInfo = null;
	public SellerSupplyInfo mSelectSellerSupplyInfo = null;
	public SellerSupplyInfo mSelectUserSupplyInfo = null;
	public boolean mUpdateUserSupplyInfo = false;
	public ProductCategoryInfo mSelectProductCategoryInfo = null;
	public int productCategoryType = GOOD_CATEGORY_TYPE_ADD_GOOD;
	public DemandInfo mSelectDemandInfo = null;
	public DemandInfo mSelectMyDemandInfo = null;
	public DemandPriceSheet mSelectMyDemandOfferInfo = null;
	public DemandPriceSheet mSelectDemandOfferInfo = null;
	public LogisticsInfo mSelectLogisticsInfo = null;
	public LogisticsInfo mSelectMyLogisticsInfo = null;
	public LogisticsPriceSheet mSelectMyLogisticsOfferInfo = null;
	public LogisticsPriceSheet mSelectLogisticsOfferInfo = null;
	public OrderFormInfo mSelectOrderFormInfo = null;
	public OrderFormItem mSelectOrderFormItem = null;
	public String mSelectAdWebUrl = null;

	public String mSearchText = null;
	public String mLogisticsSearchText = null;
	/**
	 * Both lists are created empty with the instance and never replaced here, so callers fill and
	 * clear them in place.
	 */
	public List<String> mSizeTypeList = new ArrayList<String>();
	public List<String> mColorTypeList = new ArrayList<String>();

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static AppGlobalData getInstance() {
		if (null == mInstance) {
			mInstance = new AppGlobalData();
		}
		return mInstance;
	}
}
