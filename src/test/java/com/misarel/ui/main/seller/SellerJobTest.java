/*
 * Tests the buyer-side shop screens under Robolectric against the test server. Before each test, a
 * new seller account gets two products and a new buyer account is created. The tests log the buyer
 * in, move through the screens with clicks, taps and pulls, and compare what the views show with
 * what the server's JSON API returns. Small helpers read text from list rows, page through the
 * seller list until the shop shows up, and create products and orders straight through the API.
 * The data the screens are checked against therefore always comes from server calls made in the
 * same test.
 */
package com.misarel.ui.main.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misarel.AppTestBase;
import com.misarel.app.AppGlobalData;
import com.misarel.item.OrderFormItem;
import com.misarel.item.SellerInfo;
import com.misarel.manager.ShoppingCartManager;
import com.misarel.ui.main.LogisticsInfoFragment;
import com.misarel.ui.main.LogisticsPlanFragment;
import com.misarel.ui.main.PurchaseInfoFragment;
import com.misarel.ui.main.SellerInfoFragment;
import com.misarel.ui.main.UserInfoFragment;
import com.misarel.ui.main.user.UserFavoriteFragment;
import com.misarel.ui.main.user.UserOrderCustomerFragment;
import com.misarel.ui.start.MainActivity;
import com.sunfusheng.StickyHeaderListView.view.FilterView;
import com.torrelin.unitedonline.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J10-J19: a buyer logs in and browses a shop that another account filled through the stand-in.
 */
public class SellerJobTest extends AppTestBase {
	/**
	 * Shared password for every account these tests create, so each login can reuse it.
	 */
	static final String PW = "pw1234";
	/**
	 * Buyer mobile plus the shop, priced-product and zero-priced-product names, each ending in a
	 * unique mobile so runs on a shared server do not collide.
	 */
	private String buyer, shop, good, free;
	/**
	 * Login responses; their sessionId authorises later API calls made as that member.
	 */
	private JSONObject sellerLogin, buyerLogin;

	/**
	 * Runs before each test, so every test starts with an empty cart and its own seller and buyer.
	 */
	@Before
	public void shopAndBuyer() throws Exception {
		// The cart manager is a process-wide singleton; without clearing it, items added in one
		// test would inflate the counts and totals asserted in the next.
		ShoppingCartManager.getInstance().clearAll();
		String m = newMobile();
		shop = "店" + m;
		good = "衬衫" + m;
		free = "皮鞋" + m;
		sellerLogin = newMember(m, PW, 1, shop);
		// The zero-priced product in category 201 is added first and the 1500 one in category 101
		// second. Shop pages list the newer one first, which is why the expected order is good,
		// free.
		product(sellerLogin, free, 0, 201);
		product(sellerLogin, good, 1500, 101);
		buyer = newMobile();
		// The buyer is also a category-1 member, so the buyer's own shop sits in the seller list
		// and must be left out of what the app shows.
		buyerLogin = newMember(buyer, PW, 1, "买家" + buyer);
	}

	/**
	 * Adds a product through the API and returns its new id. Every product added here has minimum
	 * quantity 2, the same picture twice, sizes M and L and colours 红 and 蓝. The detail page
	 * relies on this when it expects two pictures, and the order relies on it when it expects M
	 * and 红 as the defaults.
	 */
	static int product(JSONObject login, String name, int price, int category) throws Exception {
		String picture = server.domain() + "files/banner2.png";
		// Price is sent in hundredths: 1500 is shown as ￥ 15.00 and as 15.0 in cart totals.
		return call("product/add", new JSONObject().put("sessionId", login.getString("sessionId")).put("name", name).put("price", price)
				.put("minNum", 2).put("productCategoryId", category).put("imageUrls", new JSONArray().put(picture).put(picture))
				.put("size", new JSONArray().put("M").put("L")).put("color", new JSONArray().put("红").put("蓝"))).getInt("productId");
	}

	static View view(MainActivity main, int id) {
		// Looks the id up inside the currently shown page only, not the whole activity, so an id
		// reused by a page further down the back stack is not found by mistake.
		return page(main).findViewById(id);
	}

	/**
	 * Reads one text view from every row of an adapter view, in adapter order, so whole lists can
	 * be compared with a single equals.
	 */
	static List<String> texts(AdapterView<?> grid, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) out.add(text(row(grid, i), id));
		return out;
	}

	static List<Integer> shownSellers(MainActivity main) {
		ListView list = (ListView) view(main, R.id.listView);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows that are not SellerInfo, and SellerInfo placeholders flagged as no-data, are
			// skipped, so only real sellers' ids are compared with the server's list.
			Object o = list.getItemAtPosition(i);
			if (o instanceof SellerInfo && !((SellerInfo) o).isNoData()) ids.add(((SellerInfo) o).id);
		}
		return ids;
	}

	/** Scrolls the seller list (loading more pages) to the shop and taps it. */
	void openShop(MainActivity main) throws Exception {
		ListView list = (ListView) view(main, R.id.listView);
		// Tries at most 19 pages: it scans the rows, and if the shop is missing it asks the
		// fragment for one more page and settles before scanning again.
		for (int pages = 1; pages < 20; pages++) {
			for (int i = 0; i < list.getCount(); i++) {
				Object o = list.getItemAtPosition(i);
				// Matches by the unique shop name, so a seller that appears in both an earlier and
				// a later page still yields the first hit.
				if (o instanceof SellerInfo && shop.equals(((SellerInfo) o).name)) {
					tap(list, i);
					return;
				}
			}
			((SellerInfoFragment) current(main)).onLoadMore();
			settle();
		}
		// Reached only when 19 pages never contained the shop.
		throw new AssertionError("shop not listed");
	}

	/**
	 * Logs the shared buyer in and returns the main activity it lands on.
	 */
	MainActivity login() throws Exception {
		return loginToMain(buyer, PW);
	}

	@Test
	public void bottomMenuOpensTabsAndBackPopsPages() throws Exception {
		MainActivity main = login();
		Class<?>[] tabs = {SellerInfoFragment.class, PurchaseInfoFragment.class, LogisticsInfoFragment.class, UserInfoFragment.class};
		// Visits the tabs from last to first, so the test ends on tab 0, the seller list that
		// openShop expects.
		for (int i = 3; i >= 0; i--) {
			tab(main, i);
			assertEquals(tabs[i], current(main).getClass());
		}
		openShop(main);
		// Opening the category chooser hides the bottom menu; the back key must then close only
		// that chooser and leave the shop page.
		click(main, R.id.btnChoose);
		assertEquals(View.GONE, main.findViewById(R.id.layout_menu).getVisibility());
		// onKeyDown returning true shows the activity handled the back press itself instead of
		// finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		assertTrue(current(main) instanceof SellerEntityFragment);
		click(main, R.id.btnBack);
		// A second step back, through the page's own back button, returns to the list and brings
		// the bottom menu back.
		assertTrue(current(main) instanceof SellerInfoFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu).getVisibility());

		String carrier = newMobile();
		// A member of category 2 gets a different second tab: the logistics plan page instead of
		// purchase info.
		newMember(carrier, PW, 2, "物流" + carrier);
		main = loginToMain(carrier, PW);
		tab(main, 1);
		assertTrue(current(main) instanceof LogisticsPlanFragment);
	}

	/** The server's members in that order and filter, the logged-in member left out. */
	static List<Integer> sellers(int sortType, int memberType, int pages, int own) throws Exception {
		// Asks for page 1 with pageSize 20 times pages, so one call returns exactly what the app
		// shows after that many pages of 20. For example, pages 2 gives up to 40 rows in server
		// order.
		JSONArray all = call("member/get_member_list", new JSONObject().put("memberCategory", 1).put("sortType", sortType)
				.put("memberType", memberType).put("pageNo", 1).put("pageSize", 20 * pages)).getJSONArray("memberList");
		List<Integer> ids = new ArrayList<>();
		// Drops the member whose id equals own. Passing 0 keeps all rows.
		for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") != own) ids.add(all.getJSONObject(i).getInt("id"));
		return ids;
	}

	@Test
	public void sellerListSortsFiltersPagesAndLeavesOwnShopOut() throws Exception {
		while (sellers(1, 0, 2, 0).size() < 22) newMember(newMobile(), PW, 1, "店");
		// orders put the buyer and the newest shop ahead when sorted by sales
		order(sellerLogin, product(buyerLogin, "袜子", 100, 101));
		// One order from each side adds sales to the buyer and to a brand-new shop, so that
		// sorting by sales really reorders the list.
		order(buyerLogin, product(newMember(newMobile(), PW, 1, "店"), "帽子", 100, 204));
		MainActivity main = login();
		// The id of the logged-in buyer, which the app is expected to leave out of its seller
		// list.
		int own = AppGlobalData.getInstance().mSellerInfo.id;
		assertEquals(sellers(1, 0, 1, own), shownSellers(main));
		SellerInfoFragment list = (SellerInfoFragment) current(main);
		// One extra page should match the server's first 40, and the refresh that follows should
		// shrink the list back to the first 20.
		list.onLoadMore();
		settle();
		assertEquals(sellers(1, 0, 2, own), shownSellers(main));
		list.onRefresh();
		settle();
		assertEquals(sellers(1, 0, 1, own), shownSellers(main));

		FilterView filter = (FilterView) view(main, R.id.fv_top_filter);
		// The first filter tab switches to sortType 2; the second filter tab below picks
		// memberType, where one entry gives an empty list and the other gives memberType 1.
		choose(filter, 0, "评分优先");
		assertEquals(sellers(2, 0, 1, own), shownSellers(main));
		// a pull while a filter pick still loads lists each seller once
		filter.showFilterLayout(0);
		// Picks the entry without settling and then refreshes. Two loads are in flight at once,
		// and the list must still hold each seller exactly once.
		find(filter.getChildAt(1), TextView.class, "评分优先").performClick();
		list.onRefresh();
		settle();
		assertEquals(sellers(2, 0, 1, own), shownSellers(main));
		choose(filter, 1, "黄金");
		assertEquals(Arrays.asList(), shownSellers(main));
		choose(filter, 1, "普通");
		assertEquals(sellers(2, 1, 1, own), shownSellers(main));

		// the app started again on its main screen, with no member known yet, lists every seller
		AppGlobalData.getInstance().mSellerInfo = null;
		// A new activity with the member info cleared, compared with the full list with nobody
		// left out.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals(sellers(1, 0, 1, 0), shownSellers(main));
	}

	/**
	 * Submits a one-line order for a single unit of the product, using the given session.
	 */
	static void order(JSONObject login, int productId) throws Exception {
		call("order/submit_order", new JSONObject().put("sessionId", login.getString("sessionId"))
				.put("subItems", new JSONArray().put(new JSONObject().put("productId", productId).put("num", 1))));
	}

	/**
	 * Opens the filter tab, clicks every row in the dropdown whose text equals entry, then settles
	 * so the reloaded list can be asserted.
	 */
	static void choose(FilterView filter, int tab, String entry) throws Exception {
		filter.showFilterLayout(tab);
		// Child 1 of the FilterView holds the dropdown entries for the tab that is open.
		ViewGroup entries = (ViewGroup) filter.getChildAt(1);
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (entry.equals(((TextView) entries.getChildAt(i)).getText().toString())) entries.getChildAt(i).performClick();
		}
		settle();
	}

	@Test
	public void bannerTapOpensItsWebPage() throws Exception {
		MainActivity main = login();
		ListView list = (ListView) view(main, R.id.listView);
		// Row 1 of the seller list is a banner, not a seller, and tapping it must open the web
		// page that banner points to.
		row(list, 1).performClick();
		settle();
		assertTrue(current(main) instanceof MMWebViewFragment);
		// The web view must have loaded banner1.html from the server's domain.
		assertEquals(server.domain() + "files/banner1.html", shadowOf((WebView) view(main, R.id.webview)).getLastLoadedUrl());
		click(main, R.id.btnBack);
		assertTrue(current(main) instanceof SellerInfoFragment);
	}

	@Test
	public void shopPageListsProductsAndAddsToCart() throws Exception {
		String other = "店" + newMobile();
		// A second shop whose 靴子 product is used at the end, to check that one shop's products
		// never land on another's page.
		product(newMember(newMobile(), PW, 1, other), "靴子", 1500, 101);
		MainActivity main = login();
		openShop(main);
		assertEquals(shop, text(page(main), R.id.tvTitle));
		AdapterView<?> grid = (AdapterView<?>) view(main, R.id.gridview_product);
		assertEquals(Arrays.asList(good, free), texts(grid, R.id.tvProductText));
		// Prices are formatted from hundredths, and a zero price is shown as a word instead of an
		// amount.
		assertEquals(Arrays.asList("￥ 15.00", "面议"), texts(grid, R.id.tvProductPrice));
		row(grid, 0).findViewById(R.id.ivAddToCart).performClick();
		row(grid, 1).findViewById(R.id.ivAddToCart).performClick();
		row(grid, 0).findViewById(R.id.ivAddToCart).performClick();
		// The priced product tapped twice and the free one once: count 3, total 2 × 15.0 + 0 =
		// 30.0.
		assertEquals("3", text(page(main), R.id.tvCartNum));
		assertEquals("￥30.0", text(page(main), R.id.tvTotalValue));

		// a pull reloads the shop's products and the indicator closes
		call("product/add", new JSONObject().put("sessionId", sellerLogin.getString("sessionId")).put("name", "新" + good).put("price", 100));
		ViewGroup scroll = (ViewGroup) view(main, R.id.layout_scrollview);
		pull(scroll, 600);
		// The grid must reach three rows and the pull header (child 0 of the scroll view) must be
		// hidden again.
		waitFor(() -> grid.getCount() == 3 && scroll.getChildAt(0).getVisibility() == View.GONE);
		// Row 1 shows the older product, which does have pictures.
		View recycled = row(grid, 1); // a recycled row bound to a product without pictures shows none
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets the picture load finish
			return ((ImageView) recycled.findViewById(R.id.ivProductLogo)).getDrawable() != null;
		});
		// Rebinding that same row view to row 0, which has no picture, must leave its image empty
		// instead of keeping the previous picture.
		assertNull(((ImageView) grid.getAdapter().getView(0, recycled, grid).findViewById(R.id.ivProductLogo)).getDrawable());

		// a shop left before its products arrive adds none to the next, and a pull meanwhile lists them once
		click(main, R.id.btnBack);
		ListView list = (ListView) view(main, R.id.listView);
		((SellerInfoFragment) current(main)).onLoadMore();
		settle();
		// Searches for the shop's position after one load-more; the next row must be the other
		// shop, which was created right after it.
		int at = 0;
		while (!(list.getItemAtPosition(at) instanceof SellerInfo && shop.equals(((SellerInfo) list.getItemAtPosition(at)).name))) at++;
		assertEquals(other, ((SellerInfo) list.getItemAtPosition(at + 1)).name);
		// Opens the shop and leaves it right away, before its products load, using pending
		// transactions only and no settle.
		list.performItemClick(row(list, at), at, at);
		main.getSupportFragmentManager().executePendingTransactions();
		view(main, R.id.btnBack).performClick();
		main.getSupportFragmentManager().executePendingTransactions();
		list.performItemClick(row(list, at + 1), at + 1, at + 1);
		main.getSupportFragmentManager().executePendingTransactions();
		// Pulls on the second shop while both loads may still be in flight. Only that shop's
		// single product may end up listed, and only once.
		pull(view(main, R.id.layout_scrollview), 600);
		settle();
		assertEquals(Arrays.asList("靴子"), texts((AdapterView<?>) view(main, R.id.gridview_product), R.id.tvProductText));
	}

	@Test
	public void chosenCategoryFiltersTheShop() throws Exception {
		MainActivity main = login();
		openShop(main);
		click(main, R.id.btnChoose);
		AdapterView<?> types = (AdapterView<?>) view(main, R.id.gridview_goodtype);
		// The two category tiles come from the shop's products in categories 101 and 201.
		assertEquals(Arrays.asList("服装", "鞋帽箱包"), texts(types, R.id.tvTitle));
		// Tile 1 keeps only the zero-priced product from category 201.
		tap(types, 1);
		assertEquals(Arrays.asList(free), texts((AdapterView<?>) view(main, R.id.gridview_product), R.id.tvProductText));
		click(main, R.id.btnChoose);
		// The "all" entry in the chooser brings both products back, newest first.
		click(main, R.id.layout_all);
		assertEquals(Arrays.asList(good, free), texts((AdapterView<?>) view(main, R.id.gridview_product), R.id.tvProductText));
	}

	@Test
	public void favoriteShopShowsInUserCentre() throws Exception {
		MainActivity main = login();
		openShop(main);
		// Marks the shop as a favourite on its own page, then checks it appears under tab 3's
		// favourites grid.
		click(main, R.id.btnFavorite);
		click(main, R.id.btnBack);
		tab(main, 3);
		click(main, R.id.btnFavorite);
		assertTrue(current(main) instanceof UserFavoriteFragment);
		assertEquals(Arrays.asList(shop), texts((AdapterView<?>) view(main, R.id.gridview), R.id.tvSellerTitle));
	}

	@Test
	public void searchHistoryOutlivesRestartUntilCleared() throws Exception {
		MainActivity main = login();
		click(main, R.id.fl_action_more);
		// Searching with an empty box must be refused with a toast and must not leave the search
		// page.
		click(main, R.id.btnSearch);
		assertEquals("搜索信息为空!", ShadowToast.getTextOfLatestToast());
		type(page(main), R.id.etSearchText, good);
		click(main, R.id.btnSearch);
		assertTrue(current(main) instanceof SearchResultFragment);
		click(main, R.id.btnBack);
		// Back from the result page, the search history grid lists the searched term.
		assertEquals(Arrays.asList(good), texts((AdapterView<?>) view(main, R.id.gridview_record), R.id.tvResultText));

		// A brand-new activity must still show the term, so the history has to be stored outside
		// the activity.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		click(main, R.id.fl_action_more);
		AdapterView<?> history = (AdapterView<?>) view(main, R.id.gridview_record);
		assertEquals(Arrays.asList(good), texts(history, R.id.tvResultText));
		// Clearing empties the grid at once, and the next new activity still finds nothing.
		click(main, R.id.btnClearResult);
		assertEquals(0, history.getCount());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		click(main, R.id.fl_action_more);
		assertEquals(0, ((AdapterView<?>) view(main, R.id.gridview_record)).getCount());
	}

	@Test
	public void searchFindsProductsByKeyAndOpensOne() throws Exception {
		MainActivity main = login();
		click(main, R.id.fl_action_more);
		type(page(main), R.id.etSearchText, good);
		click(main, R.id.btnSearch);
		AdapterView<?> grid = (AdapterView<?>) view(main, R.id.gridview_good);
		// The search key is the unique product name, so exactly that product is found.
		assertEquals(Arrays.asList(good), texts(grid, R.id.tvProductTitle));
		row(grid, 0).findViewById(R.id.ivAddToCart).performClick();
		assertEquals("1", text(page(main), R.id.tvCartNum));
		tap(grid, 0);
		assertTrue(current(main) instanceof GoodChoiceFragment);
		assertEquals(good, text(page(main), R.id.tvTitle));

		// a recycled row bound to a product without pictures shows none
		call("product/add", new JSONObject().put("sessionId", sellerLogin.getString("sessionId")).put("name", "新" + good).put("price", 100));
		click(main, R.id.btnBack);
		click(main, R.id.btnBack);
		type(page(main), R.id.etSearchText, good);
		click(main, R.id.btnSearch);
		// Rows are read only once the grid holds the two products found by the repeated search.
		AdapterView<?> again = grid(main, R.id.gridview_good, 2);
		View recycled = row(again, 1);
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lets the picture load finish
			return ((ImageView) recycled.findViewById(R.id.ivProductLogo)).getDrawable() != null;
		});
		// As on the shop page, row 0 rebinds the picture-holding row 1 view and must show no
		// picture.
		assertNull(((ImageView) again.getAdapter().getView(0, recycled, again).findViewById(R.id.ivProductLogo)).getDrawable());
	}

	@Test
	public void productDetailAndChosenSizeAndColourGoIntoTheCart() throws Exception {
		MainActivity main = login();
		openShop(main);
		row((AdapterView<?>) view(main, R.id.gridview_product), 0).findViewById(R.id.ivProductLogo).performClick();
		settle();
		View page = page(main);
		assertEquals(good, text(page, R.id.tvTitle));
		assertEquals("￥ 15.00", text(page, R.id.tvPrice));
		// minNum 2 from product() is shown with its unit; the view pager holds the two pictures.
		assertEquals("2个", text(page, R.id.tvMiniNum));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount());
		// Per the inline note, the first add takes the one available count and the second adds
		// nothing, so the badge stays at 1.
		click(main, R.id.btnAddToCart);
		click(main, R.id.btnAddToCart); // the count went to 0: nothing more
		assertEquals("1", text(page, R.id.tvCartNum));

		click(main, R.id.btnChoiceType);
		ViewGroup sizes = (ViewGroup) view(main, R.id.radioGroup_size), colours = (ViewGroup) view(main, R.id.radioGroup_color);
		TextView option = (TextView) sizes.getChildAt(0); // the label fits inside its button
		// The option's height minus its vertical padding must be at least the text size, so the
		// label is not clipped.
		assertTrue(option.getLayoutParams().height - option.getPaddingTop() - option.getPaddingBottom() >= option.getTextSize());
		// Child 1 in each group is L and 蓝. btMax raises the count before the add, and the first
		// cart line must record count 3, L and 蓝.
		sizes.getChildAt(1).performClick();
		colours.getChildAt(1).performClick();
		view(main, R.id.btMax).performClick();
		click(main, R.id.btnAddToCart);
		// Adding from the chooser must stay on the product page instead of opening another page.
		assertTrue(current(main) instanceof GoodChoiceFragment);
		assertEquals("3", text(page, R.id.tvCartNum));
		OrderFormItem line = ShoppingCartManager.getInstance().getOrderInfoList().get(0);
		assertEquals(Arrays.asList(3, "L", "蓝"), Arrays.asList(line.num, line.size, line.color));

		click(main, R.id.btnChoiceType); // a second visit starts at 1 again
		assertEquals("1", text(page(main), R.id.etText));
		click(main, R.id.btnAddToCart);
		assertEquals("4", text(page, R.id.tvCartNum));

		click(main, R.id.btnChoiceType);
		click(main, R.id.btnPayFor);
		assertTrue(current(main) instanceof ShoppingCartFragment);
		click(main, R.id.btnBack);
		// Returning from the cart must not rebuild the option groups twice: they must still hold
		// the product's two sizes and two colours.
		assertEquals(2, ((ViewGroup) view(main, R.id.radioGroup_size)).getChildCount());
		assertEquals(2, ((ViewGroup) view(main, R.id.radioGroup_color)).getChildCount());
	}

	@Test
	public void cartDeletesLinesAndSubmitsTheOrder() throws Exception {
		MainActivity main = login();
		openShop(main);
		AdapterView<?> grid = (AdapterView<?>) view(main, R.id.gridview_product);
		// Adds the priced product twice and the free one once, which gives two cart lines under
		// the same shop title.
		for (int i : new int[] {0, 1, 0}) row(grid, i).findViewById(R.id.ivAddToCart).performClick();
		click(main, R.id.layout_cart);
		AdapterView<?> lines = (AdapterView<?>) view(main, R.id.gridview_good);
		assertEquals(Arrays.asList(shop, shop), texts(lines, R.id.tvGoodTitle));
		// The free product's line is found by name, so the test does not depend on the order of
		// the lines.
		int at = texts(lines, R.id.tvGoodName).indexOf(free);
		row(lines, at).findViewById(R.id.layout_delete).performClick();
		assertEquals(Arrays.asList(good), texts(lines, R.id.tvGoodName));
		// The surviving line keeps both units: 15.0 * 2, with total 30.0.
		assertEquals(Arrays.asList("￥15.0 * 2"), texts(lines, R.id.tvGoodPrice));
		assertEquals("￥30.0", text(page(main), R.id.tvTotalValue));

		click(main, R.id.btnPayFor);
		assertTrue(current(main) instanceof UserOrderCustomerFragment);
		// Submitting empties the cart and opens the customer's order list with one order from the
		// shop.
		assertEquals(0, ShoppingCartManager.getInstance().getSize());
		AdapterView<?> orders = (AdapterView<?>) view(main, R.id.gridview_myorder);
		assertEquals(Arrays.asList(shop), texts(orders, R.id.tvOrderType));
		// The newest order on the server holds 2 of the product, with size M and colour 红, the
		// first entries of product()'s arrays.
		JSONObject item = call("order/list_my_customer_order", new JSONObject().put("sessionId", AppGlobalData.getInstance().mSessionId))
				.getJSONArray("orderList").getJSONObject(0).getJSONArray("subOrders").getJSONObject(0);
		assertEquals(Arrays.asList(good, 2, "M", "红"), Arrays.asList(item.getJSONObject("product").getString("name"),
				item.getInt("num"), item.getString("size"), item.getString("color")));

		click(main, R.id.btnBack);
		// Paying again with the cart now empty must be refused with a toast.
		click(main, R.id.btnPayFor);
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());
	}
}
