/*
 * Runs the demand flows through the main screen: publishing a demand, browsing others' demands,
 * quoting on one, reading one's own quotes by status, and adopting and paying a quote. Setup goes
 * straight to the server through addDemand and call, and checks go through the views or a later
 * server call. Prices are stored as 100 per unit typed, so 12.5 becomes 1250 and 7600 is shown as
 * 76.0. Some checks rebind an old list row to a different item through the adapter, to show that a
 * picture or tick does not carry over.
 */
package com.misarel.ui.main.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.misarel.AppTestBase;
import com.misarel.item.DemandInfo;
import com.misarel.item.DemandPriceSheet;
import com.misarel.ui.main.PurchaseInfoFragment;
import com.misarel.ui.main.user.UserDemandAdoptOfferFragment;
import com.misarel.ui.main.user.UserDemandFragment;
import com.misarel.ui.main.user.UserDemandOfferInfoFragment;
import com.misarel.ui.start.MainActivity;
import com.torrelin.unitedonline.R;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J20-J22, J37, J38: demands published, browsed, quoted, adopted and paid. */
public class PurchaseJobsTest extends AppTestBase {
	@Test
	public void publishDemandWalksChecksAndListsIt() throws Exception {
		String mobile = newMobile();
		newMember(mobile, "123456", 1, "求购甲");
		MainActivity main = loginToMain(mobile, "123456");
		tab(main, 3);
		tap(main, R.id.gridview_item, 0);
		click(main, R.id.btnRight);
		// The left category grid has four entries; picking 1 on the left and 1 on the right gives
		// the "女鞋" category, stored as id 202.
		grid(main, R.id.gridview_left, 4);
		tap(main, R.id.gridview_left, 1);
		tap(main, R.id.gridview_right, 1);
		View form = page(main);
		assertEquals("女鞋", text(form, R.id.tvCategory));

		// The port must be restored before the next pick, or that upload would fail too.
		System.setProperty("http.proxyPort", "1"); // this upload fails: the slot keeps no picture to send
		pick(main, R.id.ivImage1);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Publishing with only the failed upload still asks for a picture.
		expectToast(form.findViewById(R.id.btnPublish), "请至少上传一张求购版型图片");
		pick(main, R.id.ivImage1);
		// Each message is followed by the field and value that fix it, ending with the success
		// toast; count 0, 99999999999 and price 0 or "." are refused.
		expectToasts(form, R.id.btnPublish, "请输入尺寸要求", R.id.etSizeReq, "XL-" + mobile, "请输入数量要求", R.id.etNumReq, "0",
				"请输入数量要求", R.id.etNumReq, "99999999999", "请输入数量要求", R.id.etNumReq, "300", "请输入交货时间", R.id.etDeliveryTime, "下月底", "请输入交货地点", R.id.etDeliveryPlace, "广州",
				"请输入期望价格", R.id.etExpectAmount, "0", "请输入期望价格", R.id.etExpectAmount, ".",
				"请输入期望价格", R.id.etExpectAmount, "12.5", "发布求购成功");

		assertTrue(current(main) instanceof UserDemandFragment);
		DemandInfo mine = (DemandInfo) grid(main, R.id.gridview, 1).getAdapter().getItem(0);
		assertEquals("XL-" + mobile, mine.sizeReq);
		assertEquals(300, mine.numReq);
		// "12.5" is stored as 1250.
		assertEquals(1250, mine.watedPrice);
		assertEquals(202, mine.productCategoryData.id);
		// The saved picture URL points at the server's files path, so the retried upload really
		// reached the server.
		assertTrue(mine.imageUrls.get(0).startsWith(server.domain() + "files/"));

		// the next demand holds none of the first one's pictures
		click(main, R.id.btnRight);
		tap(main, R.id.gridview_left, 1);
		tap(main, R.id.gridview_right, 1);
		// The new form must not reuse the first demand's picture, so publishing asks for one
		// again.
		expectToast(page(main).findViewById(R.id.btnPublish), "请至少上传一张求购版型图片");
	}

	@Test
	public void browseDemandsSortsPagesAndLeavesOwnOut() throws Exception {
		String session = newMember(newMobile(), "123456", 1, "求购乙").getString("sessionId");
		String mobile = newMobile();
		JSONObject seller = newMember(mobile, "123456", 1, "卖家乙");
		int sellerId = seller.getJSONObject("memberInfo").getInt("id");
		// The browsing member's own demand uses a count no other demand has, and assertNoneOf then
		// checks it never appears.
		addDemand(seller.getString("sessionId"), 99999999, 100);
		addDemand(session, 99999998, 100);
		// Twenty more demands from the other member fill one page of 20, so the next one needs
		// paging.
		for (int i = 1; i <= 20; i++) {
			addDemand(session, i, 1250);
		}
		MainActivity main = loginToMain(mobile, "123456");
		tab(main, 1);
		AdapterView<?> list = grid(main, R.id.gridview_purchase, 20);
		assertEquals(20, list.getCount());
		// Row 0 is the twentieth demand, the last one added.
		assertEquals(20, ((DemandInfo) list.getItemAtPosition(0)).numReq);
		// Price 1250 is shown as "￥12.5".
		assertEquals("￥12.5", text(row(list, 0), R.id.tvPrice));
		View scroll = page(main).findViewById(R.id.layout_scrollview);
		((PullToRefreshScrollView) scroll).getRefreshableView().scrollTo(0, 100000);
		// Scrolled to the bottom, a negative pull loads the next page; 22 demands minus the
		// viewer's own gives 21.
		pull(scroll, -600);
		grid(main, R.id.gridview_purchase, 21);
		assertNoneOf(list, sellerId);

		View menu = page(main).findViewById(R.id.dropDownMenu_purchase);
		find(menu, TextView.class, "时间最近").performClick();
		ListView sorts = (ListView) find(menu, ListView.class, null);
		// Sort entry 1 puts the 99999998 demand first.
		sorts.performItemClick(null, 1, 1);
		waitFor(menu::isEnabled);
		assertEquals(99999998, ((DemandInfo) list.getItemAtPosition(0)).numReq);
		assertNoneOf(list, sellerId);
		// a pull while a menu pick still loads lists each demand once
		int shown = list.getCount();
		// The same sort is picked again, and the pull starts while its load is still running.
		sorts.performItemClick(null, 1, 1);
		pull(scroll, -600);
		waitFor(menu::isEnabled);
		settle();
		// The row count must match the earlier one, since a double load would grow it.
		assertEquals(shown, list.getCount());
		find(menu, TextView.class, "所有").performClick();
		((ListView) ((ViewGroup) sorts.getParent()).getChildAt(1)).performItemClick(null, 0, 0);
		waitFor(menu::isEnabled);
		// The second list, opened from "所有", keeps the sort, so the same demand stays first.
		assertEquals(99999998, ((DemandInfo) list.getItemAtPosition(0)).numReq);

		tap(main, R.id.gridview_purchase, 0);
		assertTrue(current(main) instanceof PurchaseEntityFragment);
		// The entry page adds a unit to the count.
		assertEquals("99999998只", text(page(main), R.id.tvNumReq));
	}

	@Test
	public void quoteOnDemandChecksAmount() throws Exception {
		String buyer = newMember(newMobile(), "123456", 1, "求购丙").getString("sessionId");
		addDemand(buyer, 41, 5000, server.domain() + "files/banner1.png");
		addDemand(buyer, 42, 5000);
		String picture = server.domain() + "files/banner2.png";
		// This demand has seven pictures; it is added last, so it comes first in the list.
		int demandId = addDemand(buyer, 40, 5000, picture, picture, picture, picture, picture, picture, picture);
		String mobile = newMobile();
		newMember(mobile, "123456", 1, "卖家丙");
		MainActivity main = loginToMain(mobile, "123456");
		tab(main, 1);
		AdapterView<?> list = grid(main, R.id.gridview_purchase, 3);
		// a row that showed a demand's picture, bound again to a demand without one, shows none
		ImageView logo = (ImageView) row(list, 2).findViewById(R.id.ivLogo);
		// Row 2 holds the demand with one picture, added first, and the check waits until that
		// picture has loaded.
		waitFor(() -> logo.getDrawable() != null);
		// Rebinding the row's view to position 1, a demand with no pictures, must leave its logo
		// empty.
		list.getAdapter().getView(1, (View) logo.getParent(), list);
		settle();
		assertNull(logo.getDrawable());
		tap(main, R.id.gridview_purchase, 0);
		waitFor(() -> {
			// Each poll moves the main looper on 50 ms so delayed picture loads can finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return ((ImageView) page(main).findViewById(R.id.ivImage6)).getDrawable() != null;
		});
		// "." and "0" are refused, and 45.5 is accepted and stored as 4550.
		expectToasts(page(main), R.id.btnOffer, "请输入报价", R.id.etOfferAmount, ".", "请输入报价", R.id.etOfferAmount, "0", "请输入报价",
				R.id.etOfferAmount, "45.5", "报价成功");
		assertTrue(current(main) instanceof PurchaseInfoFragment);
		JSONObject quote = call("demand/list_offer_of_demand", new JSONObject().put("sessionId", buyer).put("demandId", demandId))
				.getJSONArray("demandOfferList").getJSONObject(0);
		assertEquals(4550, quote.getInt("amount"));
		assertEquals("卖家丙", quote.getJSONObject("memberInfo").getString("name"));
	}

	@Test
	public void myQuotesByStatusOpenReadOnly() throws Exception {
		String buyer = newMember(newMobile(), "123456", 1, "求购丁").getString("sessionId");
		String mobile = newMobile();
		String seller = newMember(mobile, "123456", 1, "卖家丁").getString("sessionId");
		// This demand has a picture but no count, size or price.
		int pictured = call("demand/add", new JSONObject().put("sessionId", buyer).put("productCategoryId", 101)
				.put("imageUrls", new JSONArray().put(server.domain() + "files/banner1.png"))).getInt("demandId");
		call("demand/offer_demand", new JSONObject().put("sessionId", seller).put("demandId", pictured).put("amount", 100));
		// 12345 is shown as "￥123.45".
		call("demand/offer_demand", new JSONObject().put("sessionId", seller).put("demandId", addDemand(buyer, 7, 100)).put("amount", 12345));
		MainActivity main = loginToMain(mobile, "123456");
		tab(main, 3);
		tap(main, R.id.gridview_item, 3);
		final AdapterView<?> quotes = grid(main, R.id.gridview, 2);
		// a row that showed a demand's picture shows none for a demand without pictures
		View cell = row(quotes, 1);
		// Row 1 is the pictured demand's quote.
		ImageView logo = (ImageView) cell.findViewById(R.id.ivLogo);
		waitFor(() -> logo.getDrawable() != null);
		// Rebinding that view to position 0, a demand without pictures, must clear the logo.
		quotes.getAdapter().getView(0, cell, quotes);
		assertNull(logo.getDrawable());
		click(main, R.id.btnWaitPay);
		// No quote has been adopted, so the wait-to-pay filter empties.
		waitFor(() -> quotes.getCount() == 0);
		click(main, R.id.btnWaitConfim);
		grid(main, R.id.gridview, 1);
		tap(main, R.id.gridview, 0);
		assertTrue(current(main) instanceof UserDemandOfferInfoFragment);
		assertEquals("￥123.45", text(page(main), R.id.tvOfferPrice));
		assertEquals("客户尚未确定商家", text(page(main), R.id.tvOfferStatus));
		assertEquals("7件", text(page(main), R.id.tvNumReq));
	}

	@Test
	public void adoptTappedQuoteAndPay() throws Exception {
		String mobile = newMobile();
		String buyer = newMember(mobile, "123456", 1, "求购戊").getString("sessionId");
		int demandId = addDemand(buyer, 60, 9000);
		String seller = null;
		// Both sellers quote 8000 on the first demand, and the last one, "卖家己", is kept for the
		// second demand.
		for (String name : new String[] {"卖家戊", "卖家己"}) {
			seller = newMember(newMobile(), "123456", 1, name).getString("sessionId");
			call("demand/offer_demand", new JSONObject().put("sessionId", seller).put("demandId", demandId).put("amount", 8000));
		}
		int second = addDemand(buyer, 40, 9000);
		call("demand/offer_demand", new JSONObject().put("sessionId", seller).put("demandId", second).put("amount", 7600));
		MainActivity main = loginToMain(mobile, "123456");
		tab(main, 3);
		tap(main, R.id.gridview_item, 0);
		grid(main, R.id.gridview, 2);
		// The first demand is at position 1 of the buyer's list.
		tap(main, R.id.gridview, 1);
		AdapterView<?> quotes = grid(main, R.id.gridview_mydemandadopt, 2);
		DemandPriceSheet tapped = (DemandPriceSheet) quotes.getItemAtPosition(1);
		// Position 1 is "卖家戊", the first to quote, so the test shows the tapped quote is the one
		// adopted rather than the first row.
		assertEquals("卖家戊", tapped.memberInfo.name);
		tap(main, R.id.gridview_mydemandadopt, 1);
		assertTrue(current(main) instanceof UserDemandAdoptOfferFragment);
		assertEquals("卖家戊", text(page(main), R.id.tvName));
		View adopt = page(main).findViewById(R.id.btAdopt);
		assertEquals("确认并支付", text(page(main), R.id.btAdopt));
		assertTrue(adopt.isEnabled());
		click(main, R.id.btAdopt);
		assertTrue(current(main) instanceof PurchasePayFragment);
		tap(main, R.id.gridview_paytype, 1);
		// Paying is cancelled, yet adoption has already reached the server, as checked below.
		expectToast(page(main).findViewById(R.id.btnPaySubmit), "支付已取消");

		JSONArray after = call("demand/list_offer_of_demand", new JSONObject().put("sessionId", buyer).put("demandId", demandId))
				.getJSONArray("demandOfferList");
		for (int i = 0; i < after.length(); i++) {
			JSONObject o = after.getJSONObject(i);
			// Only the tapped quote gets status 2; every other quote on the demand gets 3.
			assertEquals(o.getInt("id") == tapped.id ? 2 : 3, o.getInt("status"));
		}
		assertEquals(2, after.getJSONObject(0).getJSONObject("buyInfo").getInt("status"));

		// the second demand lists its own quote, and its pay page shows that quote
		while (!(current(main) instanceof UserDemandFragment)) click(main, R.id.btnBack);
		AdapterView<?> demands = grid(main, R.id.gridview, 2);
		// a cell that showed the adopted demand's tick loses it for a demand still waiting
		waitFor(() -> ((DemandInfo) demands.getItemAtPosition(1)).status == 2);
		// Row 1 had the adopted demand's tick; bound to the still-waiting demand at position 0, it
		// must lose it.
		assertNull(demands.getAdapter().getView(0, row(demands, 1), demands).findViewById(R.id.ivChoose).getBackground());
		tap(main, R.id.gridview, 0);
		quotes = grid(main, R.id.gridview_mydemandadopt, 1);
		assertEquals(1, quotes.getCount());
		assertEquals(7600, ((DemandPriceSheet) quotes.getItemAtPosition(0)).amount);
		tap(quotes, 0);
		click(main, R.id.btAdopt);
		// 40 is the second demand's count, and 7600 divided by 100 gives "￥76.0".
		assertEquals("40", text(page(main), R.id.tvCartNum));
		assertEquals("￥76.0", text(page(main), R.id.tvTotalValue));
	}

	private static int addDemand(String session, int num, int price, String... pictures) throws Exception {
		// Every demand made here uses category 101, size "M" and the same delivery fields, so only
		// the count, price and pictures tell them apart.
		return call("demand/add", new JSONObject().put("sessionId", session).put("productCategoryId", 101)
				.put("imageUrls", new JSONArray(pictures)).put("sizeReq", "M").put("numReq", num).put("deliveryTime", "下周")
				.put("deliveryPlace", "上海").put("expectedPrice", price).put("memo", "")).getInt("demandId");
	}

	private static void assertNoneOf(AdapterView<?> list, int memberId) {
		for (int i = 0; i < list.getCount(); i++) {
			// businessId is compared with the member's id to find demands that member owns.
			assertFalse(((DemandInfo) list.getItemAtPosition(i)).businessId == memberId);
		}
	}
}
