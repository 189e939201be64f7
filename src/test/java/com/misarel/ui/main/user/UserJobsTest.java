/*
 * Tests the user-centre pages under Robolectric against the test server. Each test creates its own
 * members, products, orders and favourites through the JSON API, logs one member in and opens tab
 * 3. It then clicks through the review gate, the VIP password and points pages, the supply forms
 * for goods, materials and logistics routes, favourites, and buyer and seller order lists. Results
 * are checked both in the views and in server responses or the saved SellerSupplyInfo rows. The
 * private helpers chain together: userCentre logs in, save and editThenDelete walk the supply
 * form, order submits and reads back an order, and pages checks paging and reloading of any
 * pull-to-refresh grid.
 */
package com.misarel.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.daimajia.swipe.SwipeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.misarel.AppTestBase;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.ui.main.UserInfoFragment;
import com.misarel.ui.main.seller.SellerEntityFragment;
import com.misarel.ui.start.MainActivity;
import com.torrelin.unitedonline.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J27-J35, J41-J43: the user centre, its review gate, supply, favorites and orders. */
public class UserJobsTest extends AppTestBase {
	@Test
	public void reviewGateHoldsUntilReviewed() throws Exception {
		String mobile = newMobile();
		// A category-1 member that the next call marks as not reviewed, via review 0.
		String session = newMember(mobile, "123456", 1, "待审商家").getString("sessionId");
		call("member/bind_card", new JSONObject().put("sessionId", session).put("review", 0));
		MainActivity main = userCentre(mobile);
		// Each of the five gated entries must show the review message and keep the user centre
		// showing.
		for (int i = 0; i < 5; i++) {
			// The toast shadow is reset first, so an older message cannot satisfy the wait.
			ShadowToast.reset();
			gated(main, i);
			waitForToast("请审核通过后再使用此功能");
			assertTrue(current(main) instanceof UserInfoFragment);
		}
		// Binding the card again without the review field lifts the gate. Logging in afresh picks
		// up the new state.
		call("member/bind_card", new JSONObject().put("sessionId", session));
		main = userCentre(mobile);
		// The page each gated entry opens, in the order used by gated(): i = 0 and 1 are buttons,
		// and i = 2 to 4 are grid cells 3 to 5.
		Class<?>[] pages = {VipResetPswFragment.class, UserSupplyFragment.class, UserDemandOfferFragment.class,
				UserLogisticsOfferFragment.class, UserOrderSellerFragment.class};
		for (int i = 0; i < 5; i++) {
			gated(main, i);
			assertEquals(pages[i], current(main).getClass());
			click(main, R.id.btnBack);
		}
	}

	@Test
	public void vipPasswordSetThenCheckedOpensPoints() throws Exception {
		String mobile = newMobile();
		newMember(mobile, "123456", 1, "会员商家");
		MainActivity main = userCentre(mobile);
		click(main, R.id.btnVIPMember);
		assertTrue(current(main) instanceof VipResetPswFragment);
		View reset = page(main);
		// The reset page is prefilled with the logged-in mobile.
		assertEquals(mobile, text(reset, R.id.etPhoneNumber));
		// Submitting with an empty password, then with a password but no code, must each give its
		// own message.
		expectToasts(reset, R.id.btnSubmit, "手机号码或者密码为空!", R.id.etPassword, "8888", "验证码为空!");
		click(main, R.id.btnRequestCode);
		// Requesting a code starts a countdown label on the button.
		assertEquals("60S", text(reset, R.id.btnRequestCode));
		// The code the server generated for this mobile.
		type(reset, R.id.etCode, server.validateCode(mobile));
		click(main, R.id.btnSubmit);
		assertTrue(current(main) instanceof UserInfoFragment);

		click(main, R.id.btnVIPMember);
		assertTrue(current(main) instanceof VipCheckPswFragment);
		View check = page(main);
		// An empty box, then a wrong password, must be refused; 8888 is the one set above.
		expectToasts(check, R.id.btnCheckVipPwd, "请填写VIP密码", R.id.etVipPwd, "8889", "密码错误", R.id.etVipPwd, "8888");
		click(main, R.id.btnCheckVipPwd);
		assertTrue(current(main) instanceof VipMemberFragment);

		View points = page(main);
		// A lone dot and a fraction are rejected as the trade amount and day count, each with its
		// own message.
		type(points, R.id.etTradeOnline, ".");
		type(points, R.id.etLoginDays, "3.5");
		expectToasts(points, R.id.btnRequestCode, "请输入线上交易额", R.id.etTradeOnline, "300", "请输入登录天数");
		type(points, R.id.etTradeOnline, "300");
		type(points, R.id.etLoginDays, "40");
		type(points, R.id.etRecommend, "6");
		click(main, R.id.btnRequestCode);
		// The total computed from 300, 40 and 6.
		assertEquals("63110分", text(points, R.id.tvTotalIntegral));
		click(main, R.id.btnBack);
		assertTrue(current(main) instanceof UserInfoFragment);
	}

	@Test
	public void scorePageHasTitleAndBack() throws Exception {
		MainActivity main = userCentre(1, "评分商家");
		click(main, R.id.btnScore);
		assertTrue(current(main) instanceof UserScoreFragment);
		assertEquals("我的评分", text(page(main), R.id.tvTitle));
		click(main, R.id.btnBack);
		assertTrue(current(main) instanceof UserInfoFragment);
	}

	@Test
	public void myGoodAddedViewedEditedDeleted() throws Exception {
		MainActivity main = userCentre(1, "供应商家");
		click(main, R.id.btnSupply);
		click(main, R.id.btnAdd);
		// Waits for the four category groups on the left. Right entry 1 of the default group is
		// 女装, category 102.
		grid(main, R.id.gridview_left, 4);
		tap(main, R.id.gridview_right, 1);
		assertEquals("添加商品", text(page(main), R.id.tvTitle));
		assertEquals("女装", text(page(main), R.id.tvType));
		// Walks the checks in order: missing name, a zero then a valid start quantity, and a zero,
		// then a lone dot, then a valid price. 12.5 is stored as 1250.
		SellerSupplyInfo good = save(main, "请至少上传一张图片", R.id.ivImage1, "请输入商品名称", R.id.etName, "连衣裙",
				"请输入起步数量", R.id.etNum, "0", "请输入起步数量", R.id.etNum, "10", "请输入单价", R.id.etPrice, "0", "请输入单价", R.id.etPrice, ".",
				"请输入单价", R.id.etPrice, "12.5");
		assertEquals("连衣裙", good.name);
		assertEquals(10, good.minNum);
		assertEquals(1250, good.price);
		assertEquals(102, good.productCategoryData.id);
		// The uploaded picture's URL must answer with HTTP 200.
		assertEquals(200, fetch(good.mImageUrlInfos.get(0)));
		// a picture picked in an edit that is cancelled is not saved with the next edit
		tap(main, R.id.gridview_product, 0);
		click(main, R.id.btnLeft);
		pick(main, R.id.ivImage2);
		click(main, R.id.btnRight);
		click(main, R.id.btnLeft);
		click(main, R.id.btnLeft);
		assertEquals(1, ((SellerSupplyInfo) grid(main, R.id.gridview_product, 1).getItemAtPosition(0)).mImageUrlInfos.size());
		// An edited price of 15 must be saved as 1500.
		assertEquals(1500, editThenDelete(main, "商品", "修改商品", R.id.etPrice, "15").price);

		// the next good holds none of the pictures of the good viewed before
		click(main, R.id.btnAdd);
		grid(main, R.id.gridview_left, 4);
		tap(main, R.id.gridview_right, 1);
		// A fresh add form must start with no pictures, so saving at once gives the picture
		// message again.
		expectToast(page(main).findViewById(R.id.btnLeft), "请至少上传一张图片");
	}

	@Test
	public void myMaterialAddedViewedEditedDeleted() throws Exception {
		MainActivity main = userCentre(1, "面料商家");
		click(main, R.id.btnSupply);
		click(main, R.id.btnAdd);
		grid(main, R.id.gridview_left, 4);
		// Left group 2 with right entry 0 opens the material form, category 301.
		tap(main, R.id.gridview_left, 2);
		tap(main, R.id.gridview_right, 0);
		assertEquals("添加材料", text(page(main), R.id.tvTitle));
		// Adds colour 白 on the colour page before going back to the form.
		click(main, R.id.layout_set_color);
		type(page(main), R.id.etColor, "白");
		click(main, R.id.btColor);
		click(main, R.id.btnBack);
		SellerSupplyInfo cloth = save(main, "请至少上传一张图片", R.id.ivImage2, "请输入商品名称", R.id.etName, "纯棉布",
				"请输入材料规格", R.id.etSpecification, "150cm", "请输入单价", R.id.etPrice, "0", "请输入单价", R.id.etPrice, ".", "请输入单价", R.id.etPrice, "8.8");
		assertEquals(SellerSupplyInfo.E_CATEGORY_MATERIAL, cloth.category);
		assertEquals(880, cloth.price);
		assertEquals(301, cloth.productCategoryData.id);
		assertEquals(200, fetch(cloth.mImageUrlInfos.get(0)));
		assertEquals(Arrays.asList("白"), cloth.mColorInfos);
		// Editing the specification must keep the colour list untouched.
		cloth = editThenDelete(main, "材料", "修改材料", R.id.etSpecification, "160cm");
		assertEquals("160cm", cloth.specification);
		assertEquals(Arrays.asList("白"), cloth.mColorInfos);

		// the next material holds none of the pictures of the material viewed before
		click(main, R.id.btnAdd);
		grid(main, R.id.gridview_left, 4);
		tap(main, R.id.gridview_left, 2);
		tap(main, R.id.gridview_right, 0);
		expectToast(page(main).findViewById(R.id.btnLeft), "请至少上传一张图片");
	}

	@Test
	public void myLogisticsRouteAddedViewedEditedDeleted() throws Exception {
		MainActivity main = userCentre(2, "物流公司");
		click(main, R.id.btnSupply);
		click(main, R.id.btnAdd);
		assertEquals("添加物流", text(page(main), R.id.tvTitle));
		// an upload that cannot reach its server leaves the slot empty
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			pick(main, R.id.ivImage1);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The failed upload left the slot empty, so the first save attempt must still ask for a
		// picture.
		SellerSupplyInfo route = save(main, "请上传图片", R.id.ivImage1, "请输入发货地点", R.id.etFrom, "上海",
				"请输入收货地点", R.id.etTo, "北京", "请输入单价", R.id.etPrice, "0", "请输入单价", R.id.etPrice, ".", "请输入单价", R.id.etPrice, "30");
		// A route's name is built from its two places.
		assertEquals("上海到北京", route.name);
		assertEquals(SellerSupplyInfo.E_CATEGORY_LOGISTICS, route.category);
		assertEquals(3000, route.price);
		assertEquals(200, fetch(route.mImageUrlInfos.get(0)));
		// Changing only the destination renames the route.
		assertEquals("上海到广州", editThenDelete(main, "物流服务", "修改物流", R.id.etTo, "广州").name);
	}

	@Test
	public void sizesAndColoursGoWithTheGood() throws Exception {
		String mobile = newMobile();
		String session = newMember(mobile, "123456", 1, "尺码商家").getString("sessionId");
		// A good created with sizes S, M and colour 红, so the tag page opens prefilled.
		call("product/add", new JSONObject().put("sessionId", session).put("productCategoryId", 102).put("name", "衬衫")
				.put("price", 5000).put("minNum", 1).put("size", new JSONArray().put("S").put("M")).put("color", new JSONArray().put("红"))
				.put("imageUrls", new JSONArray().put(server.domain() + "files/banner1.png")));
		MainActivity main = userCentre(mobile);
		click(main, R.id.btnSupply);
		grid(main, R.id.gridview_product, 1);
		tap(main, R.id.gridview_product, 0);
		click(main, R.id.btnLeft);
		click(main, R.id.layout_set_color);
		View tags = page(main);
		assertEquals("设置颜色尺寸", text(tags, R.id.tvTitle));
		ViewGroup sizes = (ViewGroup) tags.findViewById(R.id.view_wordwrap_size);
		assertEquals(2, sizes.getChildCount());
		// An empty size, then the existing S, must be refused; XL is then added.
		expectToasts(tags, R.id.btSize, "请输入尺寸", R.id.etSize, "S", "该尺寸已存在", R.id.etSize, "XL");
		click(main, R.id.btSize);
		// Tapping child 1, which is M, removes it, leaving S and XL.
		sizes.getChildAt(1).performClick();
		expectToasts(tags, R.id.btColor, "请输入颜色", R.id.etColor, "红", "该颜色已存在");
		ViewGroup colours = (ViewGroup) tags.findViewById(R.id.view_wordwrap_color);
		// Removing 红 and adding again with the box still holding 红 puts it back, so one colour
		// remains.
		colours.getChildAt(0).performClick();
		click(main, R.id.btColor);
		assertEquals(1, colours.getChildCount());
		click(main, R.id.btnBack);
		click(main, R.id.btnLeft);
		click(main, R.id.btnLeft);
		SellerSupplyInfo shirt = (SellerSupplyInfo) grid(main, R.id.gridview_product, 1).getItemAtPosition(0);
		// The saved row keeps the tag edits: S and XL, and 红.
		assertEquals(Arrays.asList("S", "XL"), shirt.mSizeInfos);
		assertEquals(Arrays.asList("红"), shirt.mColorInfos);

		click(main, R.id.btnAdd);
		grid(main, R.id.gridview_left, 4);
		tap(main, R.id.gridview_right, 0);
		click(main, R.id.layout_set_color);
		tags = page(main);
		// A new good's tag page starts empty and does not inherit the previous good's sizes.
		assertEquals(0, ((ViewGroup) tags.findViewById(R.id.view_wordwrap_size)).getChildCount());
		type(tags, R.id.etSize, "均码");
		click(main, R.id.btSize);
		type(tags, R.id.etColor, "蓝");
		click(main, R.id.btColor);
		click(main, R.id.btnBack);
		View form = page(main);
		pick(main, R.id.ivImage1);
		type(form, R.id.etName, "T恤");
		type(form, R.id.etNum, "5");
		type(form, R.id.etPrice, "20");
		click(main, R.id.btnLeft);
		SellerSupplyInfo tee = (SellerSupplyInfo) grid(main, R.id.gridview_product, 2).getItemAtPosition(0);
		assertEquals(Arrays.asList("均码"), tee.mSizeInfos);
		assertEquals(Arrays.asList("蓝"), tee.mColorInfos);
	}

	@Test
	public void favoritesListDeleteAndOpenShop() throws Exception {
		String mobile = newMobile();
		String session = newMember(mobile, "123456", 1, "收藏买家").getString("sessionId");
		// Favourites the two shops in turn; the list shows the later one first.
		for (String name : new String[] {"收藏甲", "收藏乙"}) {
			int id = newMember(newMobile(), "123456", 1, name).getJSONObject("memberInfo").getInt("id");
			call("favorite/add", new JSONObject().put("sessionId", session).put("memberId", id));
		}
		MainActivity main = userCentre(mobile);
		click(main, R.id.btnFavorite);
		assertEquals("我的收藏夹", text(page(main), R.id.tvTitle));
		AdapterView<?> list = grid(main, R.id.gridview, 2);
		View row = list.getChildAt(0);
		assertEquals("收藏乙", text(row, R.id.tvSellerTitle));
		((SwipeLayout) row.findViewById(R.id.swipe)).open();
		row.findViewById(R.id.layout_delete).performClick();
		waitFor(() -> list.getCount() == 1);
		// The server must now hold one favourite, and tapping the remaining row opens that shop.
		assertEquals(1, call("favorite/list_my_favorite", new JSONObject().put("sessionId", session)).getJSONArray("favoriteList").length());
		tap(main, R.id.gridview, 0);
		assertTrue(current(main) instanceof SellerEntityFragment);
		assertEquals("收藏甲", text(page(main), R.id.tvTitle));
	}

	@Test
	public void buyerOrdersByStatusItemsAndPay() throws Exception {
		String seller = newMember(newMobile(), "123456", 1, "订单卖家").getString("sessionId");
		// Price 1250 is 12.5 per unit.
		int product = addGood(seller, "夹克", 1250);
		String mobile = newMobile();
		String buyer = newMember(mobile, "123456", 1, "订单买家").getString("sessionId");
		int[] orders = new int[3];
		for (int n = 1; n <= 3; n++) {
			// Orders of 1, 2 and 3 units. The seller then adopts the first two, which moves them
			// to awaiting payment, and the third stays awaiting confirmation.
			orders[n - 1] = order(buyer, product, n);
		}
		for (int i = 0; i < 2; i++) {
			call("order/adopt_order", new JSONObject().put("sessionId", seller).put("orderId", orders[i]));
		}
		MainActivity main = userCentre(mobile);
		// Grid cell 2 opens the buyer's order list.
		tap(main, R.id.gridview_item, 2);
		assertEquals("订单(我是买家)", text(page(main), R.id.tvTitle));
		AdapterView<?> list = grid(main, R.id.gridview_myorder, 3);
		click(main, R.id.btnWaitConfim);
		waitFor(() -> list.getCount() == 1);
		assertEquals("待确定", text(list.getChildAt(0), R.id.ivStatus));
		click(main, R.id.btnWaitPay);
		waitFor(() -> list.getCount() == 2);
		View row = list.getChildAt(0);
		assertEquals("待付款", text(row, R.id.ivStatus));
		assertEquals("订单卖家", text(row, R.id.tvOrderType));
		// Row 0 is the 2-unit order: 2 × 12.5 = 25.00.
		assertEquals("￥ 25.00", text(row, R.id.tvTotleValue));
		((AdapterView<?>) row.findViewById(R.id.gridview_item)).performItemClick(null, 0, 0);
		settle();
		View info = page(main);
		assertTrue(current(main) instanceof UserOrderInfoFragment);
		assertEquals("供应商", text(info, R.id.tvTitle));
		assertEquals("订单卖家", text(info, R.id.tvSellerName));
		assertEquals("2个", text(info, R.id.tvProductNum));
		assertEquals("M", text(info, R.id.tvProductSize));
		assertEquals("￥25.0", text(info, R.id.tvTotalValue));
		click(main, R.id.btnBack);

		for (int i = 0; i < 2; i++) {
			list.getChildAt(i).findViewById(R.id.btnConfirm).performClick();
			settle();
			View pay = page(main);
			// Row 0 gives 2 items and 25.0, and row 1 gives 1 item and 25.0 − 12.5 = 12.5.
			assertEquals("共选择" + (2 - i) + "件商品,合计" + (25.0 - 12.5 * i) + "元", text(pay, R.id.tvInfo));
			// Pay type 1 must be cancelled with a toast and stay on the pay page.
			tap(main, R.id.gridview_paytype, 1);
			expectToast(pay.findViewById(R.id.btnPaySubmit), "支付已取消");
			assertTrue(current(main) instanceof UserOrderPayFragment);
			click(main, R.id.btnBack);
		}
	}

	@Test
	public void sellerConfirmsOrderThenBuyerSeesItAwaitingPayment() throws Exception {
		String mobile = newMobile();
		int product = addGood(newMember(mobile, "123456", 1, "确认卖家").getString("sessionId"), "风衣", 30000);
		String buyerMobile = newMobile();
		String buyer = newMember(buyerMobile, "123456", 1, "确认买家").getString("sessionId");
		order(buyer, product, 1);
		order(buyer, product, 2);
		MainActivity main = userCentre(mobile);
		// Grid cell 5 opens the seller's order list.
		tap(main, R.id.gridview_item, 5);
		assertEquals("订单(我是卖家)", text(page(main), R.id.tvTitle));
		AdapterView<?> list = grid(main, R.id.gridview_mySellerOrder, 2);
		click(main, R.id.btnWaitPay);
		waitFor(() -> list.getCount() == 0);
		// a pull while the filter's first page loads lists it once
		page(main).findViewById(R.id.btnWaitConfim).performClick();
		pull(page(main).findViewById(R.id.layout_scrollview), -600);
		waitFor(() -> list.getCount() == 2);
		// A final settle and a re-check, in case a late second load added rows after the wait
		// passed.
		settle();
		assertEquals(2, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("确认买家", text(row, R.id.tvOrderType));
		((AdapterView<?>) row.findViewById(R.id.gridview_item)).performItemClick(null, 0, 0);
		settle();
		assertEquals("采购商", text(page(main), R.id.tvTitle));
		click(main, R.id.btnBack);
		// Confirming row 0 takes it out of the unconfirmed list and into awaiting payment.
		list.getChildAt(0).findViewById(R.id.btnConfirm).performClick();
		waitFor(() -> list.getCount() == 1);
		click(main, R.id.btnWaitPay);
		waitFor(() -> list.getCount() == 1);
		assertEquals("待付款", text(list.getChildAt(0), R.id.ivStatus));

		main = userCentre(buyerMobile);
		tap(main, R.id.gridview_item, 2);
		AdapterView<?> mine = grid(main, R.id.gridview_myorder, 2);
		click(main, R.id.btnWaitPay);
		waitFor(() -> mine.getCount() == 1);
		// The confirmed order is the 2-unit one: 2 × 300.00 = 600.00, and the buyer can pay it.
		assertEquals("￥ 600.00", text(mine.getChildAt(0), R.id.tvTotleValue));
		assertEquals(View.VISIBLE, mine.getChildAt(0).findViewById(R.id.btnConfirm).getVisibility());
	}

	@Test
	public void listsPageUpAndReloadDown() throws Exception {
		String mobile = newMobile();
		String seller = newMember(mobile, "123456", 1, "分页卖家").getString("sessionId");
		String buyerMobile = newMobile();
		String buyer = newMember(buyerMobile, "123456", 1, "分页买家").getString("sessionId");
		// 21 products, orders and favourites give one full page of 20 plus one row on a second
		// page.
		for (int i = 0; i < 21; i++) {
			order(buyer, addGood(seller, "商品" + i, 100), 1);
			int id = newMember(newMobile(), "123456", 1, "分页收藏" + i).getJSONObject("memberInfo").getInt("id");
			call("favorite/add", new JSONObject().put("sessionId", buyer).put("memberId", id));
		}
		MainActivity main = userCentre(mobile);
		// a pull while the first page is on its way loads it once
		page(main).findViewById(R.id.btnSupply).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		pull(page(main).findViewById(R.id.layout_scrollview), 600);
		settle();
		assertEquals(20, grid(main, R.id.gridview_product, 20).getCount());
		pages(main, R.id.gridview_product);
		click(main, R.id.btnBack);
		tap(main, R.id.gridview_item, 5);
		// The seller's order list pages the same way.
		pages(main, R.id.gridview_mySellerOrder);

		main = userCentre(buyerMobile);
		click(main, R.id.btnFavorite);
		// Then the buyer's favourites and order list.
		pages(main, R.id.gridview);
		click(main, R.id.btnBack);
		tap(main, R.id.gridview_item, 2);
		pages(main, R.id.gridview_myorder);
	}

	private static int addGood(String session, String name, int price) throws Exception {
		// Creates a category-101 product with one picture and minimum quantity 1, and returns its
		// id.
		return call("product/add", new JSONObject().put("sessionId", session).put("productCategoryId", 101).put("name", name)
				.put("price", price).put("minNum", 1).put("imageUrls", new JSONArray().put(server.domain() + "files/banner1.png")))
				.getInt("productId");
	}

	private static MainActivity userCentre(String mobile) throws Exception {
		// Every account made in this class uses password 123456.
		MainActivity main = loginToMain(mobile, "123456");
		tab(main, 3);
		return main;
	}

	/** The user centre of a fresh reviewed member. */
	private static MainActivity userCentre(int category, String name) throws Exception {
		// Creates a member of the given category with a new mobile and opens its user centre.
		String mobile = newMobile();
		newMember(mobile, "123456", category, name);
		return userCentre(mobile);
	}

	/** Opens my supply's first row, edits one field and saves, then opens it again and deletes it; returns the saved row. */
	private static SellerSupplyInfo editThenDelete(MainActivity main, String view, String edit, int field, String value) throws Exception {
		// Tapping opens the view page, and its left button switches to editing. The title change
		// checks the mode.
		tap(main, R.id.gridview_product, 0);
		View form = page(main);
		assertEquals(view, text(form, R.id.tvTitle));
		click(main, R.id.btnLeft);
		assertEquals(edit, text(form, R.id.tvTitle));
		type(form, field, value);
		click(main, R.id.btnLeft);
		// Reads the saved row before deleting, because after deletion the grid is empty.
		SellerSupplyInfo saved = (SellerSupplyInfo) grid(main, R.id.gridview_product, 1).getItemAtPosition(0);
		tap(main, R.id.gridview_product, 0);
		// On the view page, the right button deletes the good.
		click(main, R.id.btnRight);
		assertEquals(0, grid(main, R.id.gridview_product, 0).getCount());
		return saved;
	}

	/** Submits an order for num of the product and returns its id. */
	private static int order(String session, int product, int num) throws Exception {
		// Every order line here uses size M and colour 红.
		call("order/submit_order", new JSONObject().put("sessionId", session).put("subItems", new JSONArray()
				.put(new JSONObject().put("productId", product).put("num", num).put("size", "M").put("color", "红"))));
		// Reads back the id of the first order in the session's customer list, which is the one
		// just submitted.
		return call("order/list_my_customer_order", new JSONObject().put("sessionId", session))
				.getJSONArray("orderList").getJSONObject(0).getInt("id");
	}

	/** Taps the user centre's gated entry i: VIP, my supply, then grid cells 3 to 5. */
	private static void gated(MainActivity main, int i) throws Exception {
		// Entries 0 and 1 are buttons; entries 2 to 4 map to grid cells 3 to 5, for example i = 4
		// taps cell 5.
		if (i < 2) {
			click(main, i == 0 ? R.id.btnVIPMember : R.id.btnSupply);
		} else {
			tap(main, R.id.gridview_item, i + 1);
		}
	}

	/**
	 * On my supply's form: taps save expecting the picture message, picks one into the slot, walks
	 * the checks (see expectToasts) and saves; returns the saved row.
	 */
	private static SellerSupplyInfo save(MainActivity main, String noPicture, int slot, Object... checks) throws Exception {
		// The form must first refuse to save without a picture.
		expectToast(page(main).findViewById(R.id.btnLeft), noPicture);
		pick(main, slot);
		// checks are handed to expectToasts for the left button, then a final click saves.
		expectToasts(page(main), R.id.btnLeft, checks);
		click(main, R.id.btnLeft);
		// Waits for one row and returns it as saved.
		return (SellerSupplyInfo) grid(main, R.id.gridview_product, 1).getItemAtPosition(0);
	}

	/** With 21 rows: page 1 shows 20, pulling up adds page 2, pulling down reloads page 1. */
	private static void pages(MainActivity main, int id) throws Exception {
		// The grid must hold exactly the first page of 20 rows.
		final AdapterView<?> list = grid(main, id, 20);
		assertEquals(20, list.getCount());
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page(main).findViewById(R.id.layout_scrollview);
		// Scrolls far past the end, so the pull that follows loads more instead of refreshing.
		scroll.getRefreshableView().scrollTo(0, 100000);
		pull(scroll, -600);
		waitFor(() -> list.getCount() == 21);
		scroll.getRefreshableView().scrollTo(0, 0);
		pull(scroll, 600);
		// A downward pull at the top clears the list first and then refills it with page 1.
		assertEquals(0, list.getCount());
		waitFor(() -> list.getCount() == 20);
	}

	private static int fetch(String url) throws Exception {
		// Returns only the HTTP status, for example 200 when the uploaded picture can be served.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}
}
