/*
 * Runs the logistics flows through the main screen, with data set up by direct server calls and
 * each result checked in the views and in server replies. It covers the carrier list with its sort
 * and filter menus, a carrier's route pages, route search and its saved history, publishing a
 * shipping plan with field-by-field checks, quoting on a plan, reading quotes by status, and
 * adopting and paying a quote. member creates accounts of either type, session builds a request
 * carrying a login's session, plan publishes a plan through the server, and menu and indexOf drive
 * the drop-down menus and find rows by name. Several tests pull to refresh while a load is still
 * running and then count rows, to show that no entry is listed twice.
 */
package com.misarel.ui.main.logistics;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misarel.AppTestBase;
import com.misarel.app.LocalService;
import com.misarel.item.LogisticsInfo;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.ui.main.LogisticsInfoFragment;
import com.misarel.ui.main.LogisticsPlanFragment;
import com.misarel.ui.main.user.UserLogisticsFragment;
import com.misarel.ui.main.user.UserLogisticsOfferInfoFragment;
import com.misarel.ui.start.MainActivity;
import com.torrelin.unitedonline.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logistics jobs: carriers and their routes, search, plans, quotes and paying for a quote. */
public class LogisticsJobTest extends AppTestBase {
	/**
	 * One password shared by every member made here, so login only needs the member's phone.
	 */
	static final String PW = "pw1234";

	/** A reviewed carrier (type 2) or seller named by its type and mobile. */
	static JSONObject member(int type) throws Exception {
		String mobile = newMobile();
		// Names carry the mobile so that rows can be found by name without clashing with other
		// tests' members.
		return newMember(mobile, PW, type, (type == 2 ? "物流" : "商家") + mobile);
	}

	static JSONObject session(JSONObject login) throws Exception {
		// Starts a new request object each time, so callers can add their own fields without
		// touching the login JSON.
		return new JSONObject().put("sessionId", login.getString("sessionId"));
	}

	static String name(JSONObject login) throws Exception {
		return login.getJSONObject("memberInfo").getString("name");
	}

	static MainActivity login(JSONObject m) throws Exception {
		// Logs in through the UI with the phone stored in the member's info and the shared
		// password.
		return loginToMain(m.getJSONObject("memberInfo").getString("phone"), PW);
	}

	/** Opens tab t of a drop-down menu and picks entry pos. */
	static void menu(View page, int id, int t, int pos) throws Exception {
		// The menu's first child holds the tab headers and its third child holds one list per tab
		// two levels down; the code relies on this layout.
		ViewGroup menu = (ViewGroup) page.findViewById(id);
		((ViewGroup) menu.getChildAt(0)).getChildAt(t * 2).performClick();
		// Tabs sit at even child indexes, so tab 1 is child 2; the list for tab t is child t of
		// the holder.
		tap((ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2)).getChildAt(t), pos);
	}

	static int plan(JSONObject shipper, String goods) throws Exception {
		// The plan has goodNum 3, an expectedAmount of 50000 and no scope, which later tests
		// depend on.
		JSONObject in = session(shipper).put("goodName", goods).put("goodNum", 3).put("expectedAmount", 50000).put("description", "易碎");
		for (String who : new String[] {"sender", "recver"}) {
			// Each party's fields get values from its prefix, so the list shows "sender公司" as the
			// company; both phones end in 6, since "sender" and "recver" both have length 6.
			in.put(who + "Name", who + "人").put(who + "Company", who + "公司").put(who + "City", who + "城")
					.put(who + "Address", who + "路").put(who + "Phone", "1380000" + who.length());
		}
		// Returns the new plan's id so tests can find it in lists and query its quotes.
		return call("logistics/add", in).getInt("logisticsId");
	}

	@Test
	public void userBrowsesCarriersTheirRoutesAndARoute() throws Exception {
		JSONObject carrier = member(2), user = member(1);
		// Price 12000 is shown later as "￥120.0", which is the amount divided by 100.
		int route = call("product/add", session(carrier).put("name", "上海到北京").put("deliveryPlace", "上海")
				.put("receivingPlace", "北京").put("price", 12000)).getInt("productId");
		// one order puts the carrier first under 销量优先
		call("order/submit_order", session(user).put("subItems", new JSONArray().put(new JSONObject().put("productId", route).put("num", 1))));
		MainActivity main = login(user);
		tab(main, 2);
		View page = page(main);
		// Entry 0 must be this carrier, because the single order above ranks it first in the
		// default sales order.
		AdapterView<?> grid = grid(main, R.id.gridview_logistics, 1);
		assertEquals(name(carrier), ((SellerInfo) grid.getItemAtPosition(0)).name);
		menu(page, R.id.logistics_dropDownMenu, 1, 2); // 白金: none
		// The checked row 0 has an empty name with this filter.
		assertEquals("", ((SellerInfo) grid.getItemAtPosition(0)).name);
		menu(page, R.id.logistics_dropDownMenu, 1, 1); // 普通
		menu(page, R.id.logistics_dropDownMenu, 0, 1); // 评分优先
		// Row is kept to open the carrier after the pull below has reloaded the grid.
		int row = indexOf(grid, name(carrier));
		assertEquals(-1, indexOf(grid, name(user))); // sellers are left out
		// a pull while a menu pick still loads lists each carrier once
		ViewGroup menu = (ViewGroup) page.findViewById(R.id.logistics_dropDownMenu);
		((ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2)).getChildAt(0)).performItemClick(null, 1, 1);
		// The pull starts while the pick made just before is still loading; waiting for the menu
		// to be enabled marks both loads as done.
		pull(page.findViewById(R.id.layout_scrollview), 600);
		waitFor(menu::isEnabled);
		settle();
		int copies = 0;
		// Counts rows by name, since a duplicate load would list the carrier twice.
		for (int i = 0; i < grid.getCount(); i++) if (name(carrier).equals(((SellerInfo) grid.getItemAtPosition(i)).name)) copies++;
		assertEquals(1, copies);
		tap(grid, row);
		assertTrue(current(main) instanceof LogisticsEntityFragment);
		assertEquals(name(carrier), text(page(main), R.id.tvTitle));
		AdapterView<?> routes = (AdapterView<?>) page(main).findViewById(R.id.gridview_logistics);
		// The carrier starts with exactly one route.
		waitFor(() -> routes.getCount() == 1);
		// a pull reloads the routes and the indicator closes
		call("product/add", session(carrier).put("name", "上海到天津").put("deliveryPlace", "上海").put("receivingPlace", "天津").put("price", 100));
		ViewGroup scroll = (ViewGroup) page(main).findViewById(R.id.layout_scrollview);
		pull(scroll, 600);
		// Waits for both the second route and the refresh header going GONE, so a reload that
		// never closes its indicator fails here.
		waitFor(() -> routes.getCount() == 2 && scroll.getChildAt(0).getVisibility() == View.GONE);
		// The new route comes first, so row 1 is the original Shanghai to Beijing route.
		row(routes, 1).findViewById(R.id.ivLogisticsLogo).performClick();
		settle();
		assertTrue(current(main) instanceof LogisticsServiceFragment);
		assertEquals("上海", text(page(main), R.id.tvSendAddr));
		assertEquals("北京", text(page(main), R.id.tvReceiveAddr));
		// 12000 divided by 100 gives 120.0.
		assertEquals("￥120.0", text(page(main), R.id.tvPrice));
		click(main, R.id.btnConfirm);
		assertTrue(current(main) instanceof LogisticsInfoFragment);

		// a carrier left before its routes arrive adds none to the next one's, and a pull while those load lists them once
		JSONObject next = member(2);
		// The next carrier gets one route and one order, so it shows up under the sales sort.
		int nextRoute = call("product/add", session(next).put("name", "杭州到广州").put("price", 100)).getInt("productId");
		call("order/submit_order", session(user).put("subItems", new JSONArray().put(new JSONObject().put("productId", nextRoute).put("num", 1))));
		menu(page, R.id.logistics_dropDownMenu, 0, 0); // 销量优先
		int at = indexOf(grid, name(next));
		row = indexOf(grid, name(carrier));
		// Each step runs pending fragment transactions but not the server replies, so the first
		// carrier's routes are still loading when its page is left.
		grid.performItemClick(row(grid, row), row, row);
		main.getSupportFragmentManager().executePendingTransactions();
		page(main).findViewById(R.id.btnBack).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		grid.performItemClick(row(grid, at), at, at);
		main.getSupportFragmentManager().executePendingTransactions();
		// The pull comes before the next carrier's routes have arrived, so the count below covers
		// a late reply, the pull and the first load together.
		pull(page(main).findViewById(R.id.layout_scrollview), 600);
		settle();
		// One is the next carrier's single route; stray rows from the first carrier or a double
		// load would raise it.
		assertEquals(1, ((AdapterView<?>) page(main).findViewById(R.id.gridview_logistics)).getCount());
	}

	static int indexOf(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			// Casts every item to SellerInfo, so only grids holding SellerInfo may be searched.
			if (name.equals(((SellerInfo) grid.getItemAtPosition(i)).name)) return i;
		}
		// -1 means no row has that name.
		return -1;
	}

	@Test
	public void shipperPublishesAPlanAndSeesItInMyLogistics() throws Exception {
		MainActivity main = login(member(1));
		tab(main, 2);
		// On this tab the btnBack id opens the publish form.
		click(main, R.id.btnBack);
		assertTrue(current(main) instanceof LogisticsPublishFragment);
		View page = page(main);
		// Ids and values are paired by index.
		int[] ids = {R.id.etSenderName, R.id.etSenderCompany, R.id.etSenderCity, R.id.etSenderAddress, R.id.etSenderPhone,
				R.id.etRecverName, R.id.etRecverCompany, R.id.etRecverCity, R.id.etRecverAddress, R.id.etRecverPhone,
				R.id.etGoodName, R.id.etGoodNum, R.id.etGoodWeight, R.id.etGoodCapacity, R.id.etMemo, R.id.etPrice};
		String[] values = {"张三", "甲公司", "上海", "南京路1号", "13800000001", "李四", "乙公司", "北京", "长安街2号", "13800000002",
				"衬衫", "3", "50", "2", "轻放", "500"};
		for (int i = 0; i < ids.length; i++) type(page, ids[i], values[i]);
		click(main, R.id.btnPublish);
		assertTrue(current(main) instanceof UserLogisticsFragment);
		AdapterView<?> grid = (AdapterView<?>) page(main).findViewById(R.id.gridview_mylogistics);
		// Waits for the list's load to finish before reading the plan.
		waitFor(() -> grid.getCount() == 1);
		LogisticsInfo plan = (LogisticsInfo) grid.getItemAtPosition(0);
		assertEquals("衬衫", plan.goodName);
		assertEquals(50000, plan.expectedAmount);
		assertEquals("北京", plan.recvInfo.city);
	}

	@Test
	public void publishChecksEachFieldInOrder() throws Exception {
		MainActivity main = login(member(1));
		tab(main, 3);
		// Opens the publish form from the user tab, the second way into it.
		tap(main, R.id.gridview_item, 1);
		click(main, R.id.btnRight);
		View page = page(main);
		// Each id is typed into after the message at the same index, so the entry at index i fixes
		// the field whose complaint message i reports.
		int[] ids = {R.id.etSenderName, R.id.etSenderCompany, R.id.etSenderCity, R.id.etSenderPhone, R.id.etRecverName,
				R.id.etRecverCompany, R.id.etRecverCity, R.id.etRecverPhone, R.id.etGoodName, R.id.etGoodNum, R.id.etGoodNum,
				R.id.etGoodNum, R.id.etPrice, R.id.etPrice, R.id.etPrice, R.id.etGoodWeight, R.id.etGoodCapacity};
		// a count, price, weight or volume past an int's range is asked for again
		type(page, R.id.etGoodWeight, "99999999999");
		// Weight and volume are filled with out-of-range values in advance, so their checks fail
		// even after every earlier field passes.
		type(page, R.id.etGoodCapacity, "99999999999");
		// The count is rejected as "0", then as 99999999999, and accepted as "2"; the price goes
		// the same way through "0", 99999999999 and "9".
		String[] values = {"a", "a", "a", "1", "a", "a", "a", "1", "a", "0", "99999999999", "2", "0", "99999999999", "9", "50", "2"};
		String[] messages = {"请输入发货人联系人", "请输入发货人公司", "请输入发货人所在地", "请输入发货人电话", "请输入收货人联系人",
				"请输入收货人公司", "请输入收货人所在地", "请输入收货人电话", "请输入货物名称", "请输入包装总件数", "请输入包装总件数",
				"请输入包装总件数", "请输入期望金额", "请输入期望金额", "请输入期望金额", "请输入总重量", "请输入总体积"};
		for (int i = 0; i < ids.length; i++) {
			// Clearing the toasts first means each assertion sees only the toast raised by this
			// click.
			ShadowToast.reset();
			page.findViewById(R.id.btnPublish).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			type(page, ids[i], values[i]);
		}
		// Every field now passes, so publishing opens the user's plan list.
		click(main, R.id.btnPublish);
		assertTrue(current(main) instanceof UserLogisticsFragment);
		grid(main, R.id.gridview_mylogistics, 1);
	}

	@Test
	public void userSearchesRoutesKeepsTheTermAndOpensARoute() throws Exception {
		JSONObject carrier = member(2), user = member(1);
		// The search term carries the carrier's name, so no other test's route matches it.
		String key = "专线" + name(carrier);
		// A price of 0 is shown as "面议" instead of an amount.
		call("product/add", session(carrier).put("name", key).put("deliveryPlace", "杭州").put("receivingPlace", "成都").put("price", 0));
		MainActivity main = login(user);
		tab(main, 2);
		click(main, R.id.btnSearch);
		assertTrue(current(main) instanceof LogisticsSearchFragment);
		click(main, R.id.btnSearch);
		// An empty search stays on the search page and only raises a toast.
		assertEquals("搜索信息为空!", ShadowToast.getTextOfLatestToast());
		type(page(main), R.id.etSearchText, key);
		click(main, R.id.btnSearch);
		assertTrue(current(main) instanceof LogisticsResultFragment);
		tap(main, R.id.gridview_good, 0);
		assertTrue(current(main) instanceof LogisticsServiceFragment);
		assertEquals("杭州", text(page(main), R.id.tvSendAddr));
		assertEquals("面议", text(page(main), R.id.tvPrice));

		// the term is kept in the database: a new main screen's search page lists it
		main = login(user);
		tab(main, 2);
		click(main, R.id.btnSearch);
		AdapterView<?> history = (AdapterView<?>) page(main).findViewById(R.id.gridview_record);
		// The history lists the term at position 0; tapping it runs the search again.
		assertEquals(key, history.getItemAtPosition(0));
		tap(history, 0);
		AdapterView<?> results = (AdapterView<?>) page(main).findViewById(R.id.gridview_good);
		// Results load after the tap, so the count is polled.
		waitFor(() -> results.getCount() == 1);
		assertEquals(key, ((SellerSupplyInfo) results.getItemAtPosition(0)).name);

		// a digit-only term is kept as typed
		click(main, R.id.btnBack);
		type(page(main), R.id.etSearchText, "0571");
		click(main, R.id.btnSearch);
		List<String> kept = new ArrayList<String>();
		// Reads the saved terms straight from the local database; the digit-only term is expected
		// as typed, after the earlier one.
		new LocalService(main).loadLogisticsSearchListFromDB(kept);
		assertEquals(Arrays.asList(key, "0571"), kept);
	}

	@Test
	public void carrierQuotesOnAShippersPlan() throws Exception {
		JSONObject shipper = member(1), carrier = member(2);
		int id = plan(shipper, "茶叶");
		MainActivity main = login(carrier);
		tab(main, 1);
		assertTrue(current(main) instanceof LogisticsPlanFragment);
		View page = page(main);
		AdapterView<?> grid = grid(main, R.id.gridview_purchase, 1);
		// The plan just made is the only entry in the plan list and comes first.
		assertEquals(id, ((LogisticsInfo) grid.getItemAtPosition(0)).id);
		assertEquals("sender公司", text(row(grid, 0), R.id.tvName));
		menu(page, R.id.dropDownMenu_purchase, 1, 1); // 省内: the plan has no scope
		// The scope filter may leave the grid empty, so the test only requires the plan not to be
		// first.
		assertTrue(grid.getCount() == 0 || ((LogisticsInfo) grid.getItemAtPosition(0)).id != id);
		menu(page, R.id.dropDownMenu_purchase, 1, 0);
		tap(grid, 0);
		assertTrue(current(main) instanceof LogisticsPlanOfferFragment);
		assertEquals("茶叶", text(page(main), R.id.tvGoodName));
		assertEquals("sender公司", text(page(main), R.id.tvSellerName));
		assertEquals("recver城", text(page(main), R.id.tvRecverCity));
		// An empty amount, zero and a bare dot are each refused with the same toast.
		for (String amount : new String[] {"", "0", "."}) {
			ShadowToast.reset();
			type(page(main), R.id.etOfferAmount, amount);
			click(main, R.id.btnOffer);
			assertEquals("请输入报价", ShadowToast.getTextOfLatestToast());
		}
		// "2.35" is sent as 235, that is 100 per unit typed.
		type(page(main), R.id.etOfferAmount, "2.35");
		click(main, R.id.btnOffer);
		waitForToast("报价成功");
		assertTrue(current(main) instanceof LogisticsPlanFragment);
		JSONObject offer = call("logistics/list_offer_of_logistics", session(shipper).put("logisticsId", id))
				.getJSONArray("logisticsOfferList").getJSONObject(0);
		// 2.35 times 100 gives 235.
		assertEquals(235, offer.getInt("amount"));
		assertEquals(name(carrier), offer.getJSONObject("memberInfo").getString("name"));

		// back to the shops and again to the plans: the page is built anew and its menu still filters
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key has taken the carrier back to the shops tab, so the plans tab below is
		// created again.
		settle();
		tab(main, 1);
		menu(page(main), R.id.dropDownMenu_purchase, 0, 0);
		// The rebuilt page's menu must still filter, with sort 0 listing the plan first.
		assertEquals(id, ((LogisticsInfo) grid(main, R.id.gridview_purchase, 1).getItemAtPosition(0)).id);
	}

	@Test
	public void carrierReadsItsQuotesByStatus() throws Exception {
		JSONObject shipper = member(1), carrier = member(2);
		int id = plan(shipper, "瓷器");
		// 1250 is shown as "￥12.5" on the quote page.
		call("logistics/offer_logistics", session(carrier).put("logisticsId", id).put("amount", 1250));
		MainActivity main = login(carrier);
		tab(main, 3);
		tap(main, R.id.gridview_item, 4);
		AdapterView<?> grid = (AdapterView<?>) page(main).findViewById(R.id.gridview);
		waitFor(() -> grid.getCount() == 1);
		click(main, R.id.btnWaitPay);
		// The quote is still waiting for the shipper, so the wait-to-pay filter shows none.
		assertEquals(0, grid.getCount());
		// a pull while the filter's first page loads lists it once
		page(main).findViewById(R.id.btnWaitConfim).performClick();
		// The pull starts while the wait-to-confirm filter's first page is still loading.
		pull(page(main).findViewById(R.id.layout_scrollview), 600);
		waitFor(() -> grid.getCount() == 1);
		// settle after the wait lets any second, late load land before the count is checked again.
		settle();
		assertEquals(1, grid.getCount());
		tap(grid, 0);
		assertTrue(current(main) instanceof UserLogisticsOfferInfoFragment);
		assertEquals("瓷器", text(page(main), R.id.tvGoodName));
		// 1250 divided by 100 gives 12.5.
		assertEquals("￥12.5", text(page(main), R.id.tvOfferPrice));
		assertEquals("客户尚未确定商家", text(page(main), R.id.tvOfferStatus));
	}

	@Test
	public void shipperAdoptsAQuoteAndPays() throws Exception {
		JSONObject shipper = member(1), carrier = member(2), other = member(2);
		int id = plan(shipper, "家具");
		// Another carrier quotes first, so the plan has two quotes and the list order is tested.
		call("logistics/offer_logistics", session(other).put("logisticsId", id).put("amount", 9900));
		call("logistics/offer_logistics", session(carrier).put("logisticsId", id).put("amount", 1250));
		// A second plan with one quote from the other carrier is checked after paying for the
		// first.
		int second = plan(shipper, "沙发");
		call("logistics/offer_logistics", session(other).put("logisticsId", second).put("amount", 7600));
		MainActivity main = login(shipper);
		tab(main, 3);
		tap(main, R.id.gridview_item, 1);
		click(main, R.id.btnWaitConfim);
		// In the wait-to-confirm list the first plan, "家具", is at position 1.
		tap(main, R.id.gridview_mylogistics, 1);
		assertEquals("家具", text(page(main), R.id.tvGoodName));
		AdapterView<?> offers = (AdapterView<?>) page(main).findViewById(R.id.gridview);
		waitFor(() -> offers.getCount() == 2);
		assertEquals(name(carrier), ((LogisticsPriceSheet) offers.getItemAtPosition(0)).memberInfo.name);
		tap(offers, 0);
		assertEquals(name(carrier), text(page(main), R.id.tvName));
		assertEquals("确认并支付", text(page(main), R.id.btAdopt));
		// The adopt button must be enabled, since a disabled one would swallow the click.
		assertTrue(page(main).findViewById(R.id.btAdopt).isEnabled());
		click(main, R.id.btAdopt);
		assertTrue(current(main) instanceof LogisticsPayFragment);
		tap(main, R.id.gridview_paytype, 2); // 银联在线
		java.lang.reflect.Field type = LogisticsPayFragment.class.getDeclaredField("paymentType");
		type.setAccessible(true);
		// Reads the private field by reflection, because the page shows no other trace of which
		// pay type was chosen.
		assertEquals(2, type.getInt(current(main)));
		click(main, R.id.btnPaySubmit);
		// Paying is cancelled, yet the statuses below show the quote was adopted on the server
		// anyway.
		waitForToast("支付已取消");
		// In the shipper's list the first plan is at index 1, and its status is now 2.
		JSONObject plan = call("logistics/list_my_logistics", session(shipper)).getJSONArray("logisticsList").getJSONObject(1);
		assertEquals(2, plan.getInt("status"));
		JSONArray sheets = call("logistics/list_my_logistics_offer", session(carrier)).getJSONArray("logisticsOfferList");
		assertEquals(2, sheets.getJSONObject(0).getInt("status"));

		// the second plan lists its own quote, and its pay page shows that quote
		while (!(current(main) instanceof UserLogisticsFragment)) click(main, R.id.btnBack);
		// Shows all plans, so the adopted one and the one still waiting are both listed.
		click(main, R.id.btnAll);
		// a row that showed the adopted plan's tick loses it for a plan still waiting
		AdapterView<?> plans = grid(main, R.id.gridview_mylogistics, 2);
		// Row 1 held the adopted plan; rebinding it to position 0 must clear its tick background.
		assertNull(plans.getAdapter().getView(0, row(plans, 1), plans).findViewById(R.id.ivChoose).getBackground());
		tap(main, R.id.gridview_mylogistics, 0);
		assertEquals("沙发", text(page(main), R.id.tvGoodName));
		AdapterView<?> quotes = (AdapterView<?>) page(main).findViewById(R.id.gridview);
		waitFor(() -> quotes.getCount() == 1);
		// Only the other carrier's 7600 quote belongs to this plan.
		assertEquals(7600, ((LogisticsPriceSheet) quotes.getItemAtPosition(0)).amount);
		tap(quotes, 0);
		click(main, R.id.btAdopt);
		// 3 is the plan's goodNum, and 7600 divided by 100 gives "￥76.0".
		assertEquals("3", text(page(main), R.id.tvCartNum));
		assertEquals("￥76.0", text(page(main), R.id.tvTotalValue));
	}
}
