/*
 * Checks that the pages WelcomeActivity and MainActivity switch to get their views built.
 * welcomePagesOpen sends events 1 to 9 to the welcome screen. mainPagesOpen first fills
 * AppGlobalData with a seller, product, demand, logistics plan, offers and an order, all parsed
 * from JSON. It then sends each public EVENT_GOTO_ constant of MainActivity and counts them. After
 * each event, settle runs the main looper so the switch completes before current() looks up the
 * page on screen.
 */
package com.misarel.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;

import com.misarel.AppTestBase;
import com.misarel.app.AppGlobalData;
import com.misarel.item.DemandInfo;
import com.misarel.item.DemandPriceSheet;
import com.misarel.item.LogisticsInfo;
import com.misarel.item.LogisticsPriceSheet;
import com.misarel.item.OrderFormInfo;
import com.misarel.item.ProductCategoryInfo;
import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Each page the two activities switch to opens with its view built from the resources. */
public class EveryPageOpensTest extends AppTestBase {
	@Test
	public void welcomePagesOpen() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Each event is sent with null extras, and the page it leaves on screen must then have a
		// view.
		for (int event = 1; event <= 9; event++) {
			welcome.onUniteClickEvent(event, null, null);
			settle();
			Fragment page = current(welcome);
			assertNotNull("event " + event, page.getView());
		}
	}

	@Test
	public void mainPagesOpen() throws Exception {
		// These literals rely on org.json's lenient parsing, which accepts unquoted keys and
		// single-quoted strings; the logo points at a file the test server hands out.
		JSONObject member = new JSONObject("{id:7,category:1,name:'店',authenticationStatus:1}").put("logoUrl", server.domain() + "files/banner1.png");
		JSONObject product = new JSONObject("{id:9,businessId:7,category:1,name:'衬衫',price:100,minNum:1,"
				+ "imageUrls:['http://127.0.0.1/x.png'],size:['L'],color:['红']}").put("memberInfo", member);
		JSONObject demand = new JSONObject("{id:11,businessId:7,status:1,sizeReq:'L',numReq:3,imageUrls:['http://127.0.0.1/x.png']}")
				.put("memberInfo", member);
		JSONObject address = new JSONObject("{contact:'李',company:'公司',city:'上海',streetAddress:'路',phone:'1'}");
		JSONObject plan = new JSONObject("{id:12,businessId:7,status:1,goodName:'布'}")
				.put("senderInfo", address).put("recvInfo", address);
		// resetAppData cleared the singleton before this test, so these fields start out unset;
		// the "My" and other selection fields share one object each.
		AppGlobalData data = AppGlobalData.getInstance();
		data.mSessionId = "none";
		data.mSellerInfo = new SellerInfo(member);
		data.mSelectSellerInfo = data.mSellerInfo;
		data.mSelectLogisticsSellerInfo = data.mSellerInfo;
		data.mSelectSellerSupplyInfo = new SellerSupplyInfo(product);
		data.mSelectUserSupplyInfo = data.mSelectSellerSupplyInfo;
		data.mSelectProductCategoryInfo = new ProductCategoryInfo(new JSONObject("{id:101,name:'衬衫',type:1}"));
		data.mSelectDemandInfo = new DemandInfo(demand);
		data.mSelectMyDemandInfo = data.mSelectDemandInfo;
		data.mSelectMyDemandOfferInfo = new DemandPriceSheet(new JSONObject("{id:13,amount:100,status:1}")
				.put("buyInfo", demand).put("memberInfo", member));
		data.mSelectDemandOfferInfo = data.mSelectMyDemandOfferInfo;
		data.mSelectLogisticsInfo = new LogisticsInfo(plan);
		data.mSelectMyLogisticsInfo = data.mSelectLogisticsInfo;
		data.mSelectMyLogisticsOfferInfo = new LogisticsPriceSheet(new JSONObject("{id:14,amount:100,status:1}")
				.put("logisticsInfo", plan).put("memberInfo", member));
		data.mSelectLogisticsOfferInfo = data.mSelectMyLogisticsOfferInfo;
		data.mSelectOrderFormInfo = new OrderFormInfo(new JSONObject("{id:15,status:2,totalAmount:100}")
				.put("memberInfo", member).put("subOrders", new JSONArray().put(new JSONObject("{id:16,num:1}").put("product", product))));
		// The order's only sub-order wraps the product built above, so its page has a product to
		// show.
		data.mSelectOrderFormItem = data.mSelectOrderFormInfo.subOrders.get(0);
		data.mSelectAdWebUrl = server.domain() + "files/banner1.html";

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int opened = 0;
		// getFields returns only public fields, inherited ones included; each name that starts
		// with EVENT_GOTO_ is read as a static int.
		for (Field field : MainActivity.class.getFields()) {
			if (field.getName().startsWith("EVENT_GOTO_")) {
				int event = field.getInt(null);
				main.onUniteClickEvent(event, null, null);
				settle();
				Fragment page = current(main);
				assertNotNull(field.getName(), page.getView());
				opened++;
			}
		}
		// This count pins the number of EVENT_GOTO_ constants, so adding or removing one must
		// change 49.
		assertEquals(49, opened);
	}
}
