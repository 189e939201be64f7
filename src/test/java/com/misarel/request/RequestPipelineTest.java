/*
 * Drives the app's request builders against the shared BackendServer and checks what each one
 * delivers to its observers. The login test also checks what the login writes into AppGlobalData.
 * A local HttpServer replying with non-JSON shows how a malformed reply is reported. The product
 * test adds a product, then reads it back through the listing and the search. The last test saves
 * search terms with one LocalService and reads them with another.
 */
package com.misarel.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misarel.AppTestBase;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.SellerSupplyInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The request pipeline as the app's requests use it, against the backend stand-in. */
public class RequestPipelineTest extends AppTestBase {
	/** Records what a request hands its observers: [id, body] or [id, msg, code]. */
	static class Observer implements OnParseObserver2<Object>, OnLoadObserver2, OnFailSessionObserver2 {
		/**
		 * parsed and failed stay null until their callback runs, and await treats either one being
		 * set as the end of the request.
		 */
		List<Object> parsed, failed;
		/**
		 * Both the pre-load and the finish callback add one, so a single completed request leaves
		 * this at 2.
		 */
		int loads;

		public void onParseSuccess(Object body, int id, Object data) {
			parsed = Arrays.asList(id, body);
		}

		public void onFailSession(String msg, int code, int id, Object data) {
			failed = Arrays.<Object>asList(id, msg, code);
		}

		public void onPreLoadObserver(int id) {
			loads++;
		}

		public void onLoadFinishObserver(int id, Object data) {
			loads++;
		}

		/**
		 * Returns once the request has either parsed or failed, and fails the test after waitFor's
		 * ten seconds if neither happens.
		 */
		void await() throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return parsed != null || failed != null;
				}
			});
		}
	}

	@Test
	public void loginReachesParseObserverAndWrongPasswordReachesFailObserver() throws Exception {
		String mobile = newMobile();
		// newMember registers, saves member info and binds a card through direct calls, so the
		// login below finds a member with registration complete.
		int memberId = newMember(mobile, "secret1", 1, "鲜花店").getJSONObject("memberInfo").getInt("id");

		Observer ok = new Observer();
		new LoginRequest.Builder().setMobile(mobile).setPassword("secret1").setObserverListener(ok, ok, ok).build();
		ok.await();
		assertEquals(LoginRequest.HASH_CODE, ok.parsed.get(0));
		assertEquals(2, ok.loads);
		// resetAppData cleared AppGlobalData before the test, so these values can only come from
		// this login.
		assertEquals(memberId, AppGlobalData.getInstance().mSellerInfo.id);
		assertEquals(3, AppGlobalData.getInstance().regProgress);

		Observer wrong = new Observer();
		new LoginRequest.Builder().setMobile(mobile).setPassword("secret2").setObserverListener(wrong, wrong, wrong).build();
		wrong.await();
		// A wrong password goes to onFailSession with the server's message and code; the parse
		// observer is not called.
		assertEquals(Arrays.<Object>asList(LoginRequest.HASH_CODE, "密码错误", 2), wrong.failed);
	}

	@Test
	public void replyThatIsNotJsonIsAFormatError() throws Exception {
		// Port 0 lets the system choose a free port. The handler answers every path with the four
		// bytes "oops", and the length is declared so the body is sent as it stands.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("oops".getBytes());
			exchange.close();
		});
		bad.start();
		// Requests take the server address from this property. The finally block puts back the
		// shared server's address, because later tests in the same JVM rely on it.
		System.setProperty("misarel.server", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
		try {
			Observer o = new Observer();
			new GetStatisticsRequest.Builder().setObserverListener(o, o, o).build();
			o.await();
			// A body that is not JSON is reported through onFailSession with the pipeline's own
			// message and code, not through the parse observer.
			assertEquals(Arrays.<Object>asList(GetStatisticsRequest.HASH_CODE, "返回数据格式错误", -4098), o.failed);
		} finally {
			System.setProperty("misarel.server", server.domain());
			bad.stop(0);
		}
	}

	@Test
	public void addedProductIsListedAndFound() throws Exception {
		String mobile = newMobile();
		org.json.JSONObject login = newMember(mobile, "pw", 1, "布料行");
		AppGlobalData.getInstance().mSessionId = login.getString("sessionId");
		int memberId = login.getJSONObject("memberInfo").getInt("id");
		// Adding the phone number makes the name differ from run to run, so the search below does
		// not pick up products added by earlier runs.
		String name = "真丝围巾" + mobile;

		Observer added = new Observer();
		new AddProductRequest.Builder().setSessionId(AppGlobalData.getInstance().mSessionId).setProductCategoryId(101)
				.setName(name).setPrice(2500).setMinNum(2).setDescription("手工").setSize(new ArrayList<String>())
				.setColor(new ArrayList<String>()).setImageUrls(new ArrayList<String>())
				.setObserverListener(added, added, added).build();
		added.await();
		assertEquals(AddProductRequest.HASH_CODE, added.parsed.get(0));

		Observer listed = new Observer();
		new ListProductRequest.Builder().setMemberId(memberId).setPageSize(1, 20).setObserverListener(listed, listed, listed).build();
		listed.await();
		// The cast relies on ListProductRequest parsing to a list of SellerSupplyInfo. The new
		// member has added nothing else, so the new product is the first row of page 1.
		SellerSupplyInfo product = ((List<SellerSupplyInfo>) listed.parsed.get(1)).get(0);
		assertEquals(name, product.name);
		assertEquals(2500, product.price);

		Observer found = new Observer();
		new ListSearchProductRequest.Builder().setKey(name).setMemberCategory(1).setPageSize(1, 20)
				.setObserverListener(found, found, found).build();
		found.await();
		// The search must find the same product that the listing returned, matched by id.
		assertEquals(product.id, ((List<SellerSupplyInfo>) found.parsed.get(1)).get(0).id);
	}

	@Test
	public void searchHistorySurvivesReload() {
		// A fresh LocalService reads the terms back from the database, and they must come back in
		// the order they were saved.
		List<String> terms = new ArrayList<String>(Arrays.asList("衬衫", "牛仔裤"));
		new LocalService(RuntimeEnvironment.getApplication()).saveSellerSearchListToDB(terms);
		List<String> loaded = new ArrayList<String>();
		assertTrue(new LocalService(RuntimeEnvironment.getApplication()).loadSellerSearchListFromDB(loaded));
		assertEquals(terms, loaded);
	}
}
