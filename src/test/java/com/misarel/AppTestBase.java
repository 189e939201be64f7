package com.misarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.misarel.app.AppGlobalData;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.start.WelcomeActivity;
import com.misarel.util.MD5;
import com.torrelin.unitedonline.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

	public static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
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

	/** A member registered through the stand-in who has not entered member info yet; returns its session. */
	public static String registered(String mobile, String password) throws Exception {
		call("common/get_validate_code", new JSONObject().put("mobile", mobile));
		return call("account/register_by_mobile", new JSONObject().put("mobile", mobile).put("passwd", MD5.getDigest(password))
				.put("validateCode", server.validateCode(mobile)).put("sysType", 2)).getString("sessionId");
	}

	public static JSONObject loginReply(String mobile, String password) throws Exception {
		return call("account/login_by_mobile", new JSONObject().put("mobile", mobile).put("passwd", MD5.getDigest(password)).put("sysType", 2));
	}

	/** Saves the member info registration asks for, shop picture included. */
	public static void saveInfo(String session, String mobile, int businessType, String name) throws Exception {
		call("member/save_member_info", new JSONObject().put("sessionId", session).put("businessType", businessType)
				.put("businessName", name).put("businessAddress", "上海").put("businessPhone", mobile)
				.put("businessScope", "服装").put("businessHour", "9:00-18:00").put("corporateName", "张三")
				.put("businessLogo", server.domain() + "files/banner1.png"));
	}

	/** Registers a member through the stand-in's requests, with its info, shop picture and a card: review passed. */
	public static JSONObject newMember(String mobile, String password, int businessType, String name) throws Exception {
		String session = registered(mobile, password);
		saveInfo(session, mobile, businessType, name);
		call("member/bind_card", new JSONObject().put("sessionId", session).put("cards",
				new JSONArray().put(new JSONObject().put("type", 2).put("cardNumber", "wx" + mobile))));
		return loginReply(mobile, password);
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The first view under root of the given class, or showing text. */
	public static View find(View root, Class<?> type, String text) {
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

	public static WelcomeActivity welcome() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		settle();
		return welcome;
	}

	/** Opens the login page and submits the phone and password typed there. */
	public static WelcomeActivity login(String mobile, String password) throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		type(page(welcome), R.id.etPassword, password);
		click(welcome, R.id.btnLogin);
		return welcome;
	}

	/** Waits for the activity to start another and returns the intent it started. */
	public static Intent nextStarted(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs in from the welcome page as a user would and returns the main screen it opens. */
	public static MainActivity loginToMain(String mobile, String password) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(login(mobile, password))).setup().get();
		settle();
		return main;
	}

	/**
	 * The fragment on screen: WelcomeActivity and MainActivity hide the page they leave (MainActivity
	 * removes it on going back), so it is the one added and not hidden.
	 */
	public static Fragment current(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	public static View page(FragmentActivity activity) {
		return current(activity).getView();
	}

	/** Clicks the view id of the page on screen. */
	public static void click(FragmentActivity activity, int id) throws Exception {
		page(activity).findViewById(id).performClick();
		settle();
	}

	/** The view the list or grid's adapter makes for row position. */
	public static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps row position of a list or grid once it has that row. */
	public static void tap(AdapterView<?> list, int position) throws Exception {
		waitFor(() -> list.getCount() > position);
		list.performItemClick(row(list, position), position, position);
		settle();
	}

	/** Taps row position of the list or grid id on the page on screen. */
	public static void tap(FragmentActivity activity, int id, int position) throws Exception {
		tap((AdapterView<?>) page(activity).findViewById(id), position);
	}

	/** Taps entry position of the main screen's bottom menu. */
	public static void tab(FragmentActivity activity, int position) throws Exception {
		tap((AdapterView<?>) activity.findViewById(R.id.gridview_menu), position);
	}

	/** The list or grid id on the page on screen once it holds at least count rows. */
	public static AdapterView<?> grid(FragmentActivity activity, int id, int count) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) page(activity).findViewById(id);
		waitFor(() -> grid.getCount() >= count);
		return grid;
	}

	public static void expectToast(View button, String text) throws Exception {
		ShadowToast.reset();
		button.performClick();
		waitForToast(text);
	}

	/**
	 * Taps the button of the form for each message in turn, expecting it; the field id and value after
	 * a message are typed before the next tap.
	 */
	public static void expectToasts(View form, int button, Object... messageFieldValue) throws Exception {
		for (int i = 0; i < messageFieldValue.length; i += 3) {
			expectToast(form.findViewById(button), (String) messageFieldValue[i]);
			if (i + 2 < messageFieldValue.length) {
				type(form, (Integer) messageFieldValue[i + 1], (String) messageFieldValue[i + 2]);
			}
		}
	}

	/** Taps a picture slot and answers the picker with a small PNG, then waits for its upload. */
	public static void pick(FragmentActivity activity, int slot) throws Exception {
		File png = new File(activity.getCacheDir(), "pick" + slot + ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(activity, slot);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Drags the pull-to-refresh view by dy (negative: pull up) and lets go. */
	public static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 700, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 700 + dy, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 700 + dy, 0));
	}
}
