package com.misarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.misarel.app.AppGlobalData;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.start.WelcomeActivity;
import com.misarel.util.MD5;
import com.torrelin.unitedonline.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

/**
 * Runs the app in Robolectric against the backend stand-in, which starts once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server;
	private static int nextMobile = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("misarel.server", server.domain());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
	}

	@Before
	public void resetAppData() throws Exception {
		Field instance = AppGlobalData.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Waits for the requests in flight to be answered. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Posts a body to the stand-in as the app's requests do, and returns its reply. */
	public static JSONObject call(String path, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.domain() + path + "/1").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		return new JSONObject(bytes.toString("UTF-8"));
	}

	public static String newMobile() {
		return String.format("139%08d", (System.nanoTime() / 1000 + nextMobile++) % 100000000L);
	}

	/** Registers a member through the stand-in's requests, with its info and a card: review passed. */
	public static JSONObject newMember(String mobile, String password, int businessType, String name) throws Exception {
		call("common/get_validate_code", new JSONObject().put("mobile", mobile));
		JSONObject reg = call("account/register_by_mobile", new JSONObject().put("mobile", mobile)
				.put("passwd", MD5.getDigest(password)).put("validateCode", server.validateCode(mobile)).put("sysType", 2));
		String session = reg.getString("sessionId");
		call("member/save_member_info", new JSONObject().put("sessionId", session).put("businessType", businessType)
				.put("businessName", name).put("businessAddress", "上海").put("businessPhone", mobile)
				.put("businessScope", "服装").put("businessHour", "9:00-18:00").put("corporateName", "张三")
				.put("businessLogo", server.domain() + "files/banner1.png"));
		call("member/bind_card", new JSONObject().put("sessionId", session).put("cards",
				new org.json.JSONArray().put(new JSONObject().put("type", 2).put("cardNumber", "wx" + mobile))));
		return call("account/login_by_mobile", new JSONObject().put("mobile", mobile)
				.put("passwd", MD5.getDigest(password)).put("sysType", 2));
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Logs in from the welcome page as a user would and returns the main screen it opens. */
	public static MainActivity loginToMain(String mobile, String password) throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		settle();
		welcome.findViewById(R.id.btn_login).performClick();
		settle();
		View page = welcome.findViewById(R.id.btnLogin).getRootView();
		type(page, R.id.etPhoneNumber, mobile);
		type(page, R.id.etPassword, password);
		page.findViewById(R.id.btnLogin).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(welcome).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		return main;
	}

	/** The fragment on screen in the activity's container. */
	public static Fragment current(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.ll_container);
	}

	public static View screen(Activity activity) {
		return activity.findViewById(R.id.ll_container);
	}
}
