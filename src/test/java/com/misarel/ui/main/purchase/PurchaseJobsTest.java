package com.misarel.ui.main.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.misarel.ui.widget.LoadingDialog;
import com.torrelin.unitedonline.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J20-J22, J37, J38: demands published, browsed, quoted, adopted and paid. */
public class PurchaseJobsTest extends AppTestBase {
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

	@Test
	public void publishDemandWalksChecksAndListsIt() throws Exception {
		String mobile = newMobile();
		member(mobile, "求购甲");
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 3);
		tap(main, R.id.gridview_item, 0);
		click(main, R.id.btnRight);
		grid(main, R.id.gridview_left, 4);
		tap(main, R.id.gridview_left, 1);
		tap(main, R.id.gridview_right, 1);
		View form = page(main);
		assertEquals("女鞋", ((TextView) form.findViewById(R.id.tvCategory)).getText().toString());

		View publish = form.findViewById(R.id.btnPublish);
		expectToast(publish, "请至少上传一张求购版型图片");
		form.findViewById(R.id.ivImage1).performClick();
		File png = new File(main.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		out.write(Base64.decode(PNG, Base64.DEFAULT));
		out.close();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
		expectToast(publish, "请输入尺寸要求");
		type(form, R.id.etSizeReq, "XL-" + mobile);
		expectToast(publish, "请输入数量要求");
		type(form, R.id.etNumReq, "0");
		expectToast(publish, "请输入数量要求");
		type(form, R.id.etNumReq, "300");
		expectToast(publish, "请输入交货时间");
		type(form, R.id.etDeliveryTime, "下月底");
		expectToast(publish, "请输入交货地点");
		type(form, R.id.etDeliveryPlace, "广州");
		expectToast(publish, "请输入期望价格");
		type(form, R.id.etExpectAmount, "0");
		expectToast(publish, "请输入期望价格");
		type(form, R.id.etExpectAmount, "12.5");
		expectToast(publish, "发布求购成功");

		assertTrue(onScreen(main) instanceof UserDemandFragment);
		DemandInfo mine = (DemandInfo) grid(main, R.id.gridview, 1).getAdapter().getItem(0);
		assertEquals("XL-" + mobile, mine.sizeReq);
		assertEquals(300, mine.numReq);
		assertEquals(1250, mine.watedPrice);
		assertEquals(202, mine.productCategoryData.id);
		assertTrue(mine.imageUrls.get(0).startsWith(server.domain() + "files/"));
	}

	@Test
	public void browseDemandsSortsPagesAndLeavesOwnOut() throws Exception {
		String session = member(newMobile(), "求购乙").getString("sessionId");
		String mobile = newMobile();
		JSONObject seller = member(mobile, "卖家乙");
		int sellerId = seller.getJSONObject("memberInfo").getInt("id");
		addDemand(seller.getString("sessionId"), 99999999, 100);
		addDemand(session, 99999998, 100);
		for (int i = 1; i <= 20; i++) {
			addDemand(session, i, 1250);
		}
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 1);
		AdapterView<?> list = grid(main, R.id.gridview_purchase, 20);
		assertEquals(20, list.getCount());
		assertEquals(20, ((DemandInfo) list.getItemAtPosition(0)).numReq);
		assertEquals("￥12.5", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvPrice)).getText());
		View scroll = page(main).findViewById(R.id.layout_scrollview);
		((PullToRefreshScrollView) scroll).getRefreshableView().scrollTo(0, 100000);
		pull(scroll, -600);
		grid(main, R.id.gridview_purchase, 21);
		assertNoneOf(list, sellerId);

		View menu = page(main).findViewById(R.id.dropDownMenu_purchase);
		find(menu, TextView.class, "时间最近").performClick();
		ListView sorts = (ListView) find(menu, ListView.class, null);
		sorts.performItemClick(null, 1, 1);
		waitFor(menu::isEnabled);
		assertEquals(99999998, ((DemandInfo) list.getItemAtPosition(0)).numReq);
		assertNoneOf(list, sellerId);
		find(menu, TextView.class, "所有").performClick();
		((ListView) ((ViewGroup) sorts.getParent()).getChildAt(1)).performItemClick(null, 0, 0);
		waitFor(menu::isEnabled);
		assertEquals(99999998, ((DemandInfo) list.getItemAtPosition(0)).numReq);

		tap(main, R.id.gridview_purchase, 0);
		assertTrue(onScreen(main) instanceof PurchaseEntityFragment);
		assertEquals("99999998只", ((TextView) page(main).findViewById(R.id.tvNumReq)).getText().toString());
	}

	@Test
	public void quoteOnDemandChecksAmount() throws Exception {
		String buyer = member(newMobile(), "求购丙").getString("sessionId");
		int demandId = addDemand(buyer, 40, 5000);
		String mobile = newMobile();
		member(mobile, "卖家丙");
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 1);
		grid(main, R.id.gridview_purchase, 1);
		tap(main, R.id.gridview_purchase, 0);
		View entity = page(main);
		View offer = entity.findViewById(R.id.btnOffer);
		expectToast(offer, "请输入报价");
		type(entity, R.id.etOfferAmount, "0");
		expectToast(offer, "请输入报价");
		type(entity, R.id.etOfferAmount, "45.5");
		expectToast(offer, "报价成功");
		assertTrue(onScreen(main) instanceof PurchaseInfoFragment);
		JSONObject quote = call("demand/list_offer_of_demand", new JSONObject().put("sessionId", buyer).put("demandId", demandId))
				.getJSONArray("demandOfferList").getJSONObject(0);
		assertEquals(4550, quote.getInt("amount"));
		assertEquals("卖家丙", quote.getJSONObject("memberInfo").getString("name"));
	}

	@Test
	public void myQuotesByStatusOpenReadOnly() throws Exception {
		String buyer = member(newMobile(), "求购丁").getString("sessionId");
		String mobile = newMobile();
		String seller = member(mobile, "卖家丁").getString("sessionId");
		call("demand/offer_demand", new JSONObject().put("sessionId", seller).put("demandId", addDemand(buyer, 7, 100)).put("amount", 12345));
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 3);
		tap(main, R.id.gridview_item, 3);
		final AdapterView<?> quotes = grid(main, R.id.gridview, 1);
		click(main, R.id.btnWaitPay);
		waitFor(() -> quotes.getCount() == 0);
		click(main, R.id.btnWaitConfim);
		grid(main, R.id.gridview, 1);
		tap(main, R.id.gridview, 0);
		assertTrue(onScreen(main) instanceof UserDemandOfferInfoFragment);
		assertEquals("￥123.45", ((TextView) page(main).findViewById(R.id.tvOfferPrice)).getText().toString());
		assertEquals("客户尚未确定商家", ((TextView) page(main).findViewById(R.id.tvOfferStatus)).getText().toString());
		assertEquals("7件", ((TextView) page(main).findViewById(R.id.tvNumReq)).getText().toString());
	}

	@Test
	public void adoptTappedQuoteAndPay() throws Exception {
		String mobile = newMobile();
		String buyer = member(mobile, "求购戊").getString("sessionId");
		int demandId = addDemand(buyer, 60, 9000);
		for (String name : new String[] {"卖家戊", "卖家己"}) {
			String seller = member(newMobile(), name).getString("sessionId");
			call("demand/offer_demand", new JSONObject().put("sessionId", seller).put("demandId", demandId).put("amount", 8000));
		}
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 3);
		tap(main, R.id.gridview_item, 0);
		grid(main, R.id.gridview, 1);
		tap(main, R.id.gridview, 0);
		AdapterView<?> quotes = grid(main, R.id.gridview_mydemandadopt, 2);
		DemandPriceSheet tapped = (DemandPriceSheet) quotes.getItemAtPosition(1);
		assertEquals("卖家戊", tapped.memberInfo.name);
		tap(main, R.id.gridview_mydemandadopt, 1);
		assertTrue(onScreen(main) instanceof UserDemandAdoptOfferFragment);
		assertEquals("卖家戊", ((TextView) page(main).findViewById(R.id.tvName)).getText().toString());
		View adopt = page(main).findViewById(R.id.btAdopt);
		assertEquals("确认并支付", ((TextView) adopt).getText().toString());
		assertTrue(adopt.isEnabled());
		click(main, R.id.btAdopt);
		assertTrue(onScreen(main) instanceof PurchasePayFragment);
		tap(main, R.id.gridview_paytype, 1);
		expectToast(page(main).findViewById(R.id.btnPaySubmit), "支付已取消");

		JSONArray after = call("demand/list_offer_of_demand", new JSONObject().put("sessionId", buyer).put("demandId", demandId))
				.getJSONArray("demandOfferList");
		for (int i = 0; i < after.length(); i++) {
			JSONObject o = after.getJSONObject(i);
			assertEquals(o.getInt("id") == tapped.id ? 2 : 3, o.getInt("status"));
		}
		assertEquals(2, after.getJSONObject(0).getJSONObject("buyInfo").getInt("status"));
	}

	/** A reviewed seller with a shop picture, which registration (J6) always gives. */
	private static JSONObject member(String mobile, String name) throws Exception {
		JSONObject login = newMember(mobile, "123456", 1, name);
		call("member/save_member_info", new JSONObject().put("sessionId", login.getString("sessionId")).put("businessType", 1)
				.put("businessName", name).put("businessLogo", server.domain() + "files/banner1.png"));
		return login;
	}

	private static int addDemand(String session, int num, int price) throws Exception {
		return call("demand/add", new JSONObject().put("sessionId", session).put("productCategoryId", 101)
				.put("imageUrls", new JSONArray()).put("sizeReq", "M").put("numReq", num).put("deliveryTime", "下周")
				.put("deliveryPlace", "上海").put("expectedPrice", price).put("memo", "")).getInt("demandId");
	}

	private static Fragment onScreen(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	private static View page(MainActivity main) {
		return onScreen(main).getView();
	}

	private static void tap(MainActivity main, int id, int position) throws Exception {
		View v = main.findViewById(id);
		((AdapterView<?>) (id == R.id.gridview_menu ? v : page(main).findViewById(id))).performItemClick(null, position, position);
		settle();
	}

	private static void click(MainActivity main, int id) throws Exception {
		page(main).findViewById(id).performClick();
		settle();
	}

	/** The grid on screen once it holds at least count rows. */
	private static AdapterView<?> grid(MainActivity main, int id, final int count) throws Exception {
		final AdapterView<?> grid = (AdapterView<?>) page(main).findViewById(id);
		waitFor(() -> grid.getCount() >= count);
		return grid;
	}

	private static void expectToast(View button, String text) throws Exception {
		ShadowToast.reset();
		button.performClick();
		waitForToast(text);
	}

	private static void assertNoneOf(AdapterView<?> list, int memberId) {
		for (int i = 0; i < list.getCount(); i++) {
			assertFalse(((DemandInfo) list.getItemAtPosition(i)).businessId == memberId);
		}
	}

	/** Drags the pull-to-refresh view by dy (negative: pull up) and lets go. */
	private static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 700, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 700 + dy, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 700 + dy, 0));
	}

	/** The first view under root of the given class, or showing text. */
	private static View find(View root, Class<?> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
