package com.misarel.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.misarel.AppTestBase;
import com.misarel.app.AppGlobalData;
import com.misarel.ui.main.user.AboutFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.start.WelcomeActivity;
import com.misarel.util.MD5;
import com.torrelin.unitedonline.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, run from the welcome page against the backend stand-in. */
public class AccountJobsTest extends AppTestBase {

	/** The fragment WelcomeActivity or MainActivity shows (the others are only hidden). */
	static Fragment shown(FragmentActivity activity) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	static View page(FragmentActivity activity) {
		return shown(activity).getView();
	}

	static void tap(FragmentActivity activity, int id) throws Exception {
		page(activity).findViewById(id).performClick();
		settle();
	}

	static void waitShown(final FragmentActivity activity, final Class<?> type) throws Exception {
		waitFor(() -> type.isInstance(shown(activity)));
	}

	static WelcomeActivity welcome() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		settle();
		return welcome;
	}

	/** Opens the login page and submits the phone and password typed there. */
	static WelcomeActivity login(String mobile, String password) throws Exception {
		WelcomeActivity welcome = welcome();
		tap(welcome, R.id.btn_login);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		type(page(welcome), R.id.etPassword, password);
		tap(welcome, R.id.btnLogin);
		return welcome;
	}

	/** A member registered through the stand-in who has not entered member info yet. */
	static String registered(String mobile, String password) throws Exception {
		call("common/get_validate_code", new JSONObject().put("mobile", mobile));
		return call("account/register_by_mobile", new JSONObject().put("mobile", mobile).put("passwd", MD5.getDigest(password))
				.put("validateCode", server.validateCode(mobile)).put("sysType", 2)).getString("sessionId");
	}

	/** newMember, with the shop picture member info asks for (seller lists load it). */
	static String member(String password, int type) throws Exception {
		String mobile = newMobile();
		String session = newMember(mobile, password, type, "店" + mobile).getString("sessionId");
		call("member/save_member_info", info(session, type).put("businessName", "店" + mobile));
		return mobile;
	}

	static JSONObject info(String session, int type) throws Exception {
		return new JSONObject().put("sessionId", session).put("businessType", type).put("businessAddress", "上海")
				.put("businessScope", "服装").put("businessHour", "9:00-18:00").put("corporateName", "张三")
				.put("businessLogo", server.domain() + "files/banner1.png");
	}

	static JSONObject loginReply(String mobile, String password) throws Exception {
		return call("account/login_by_mobile", new JSONObject().put("mobile", mobile).put("passwd", MD5.getDigest(password)).put("sysType", 2));
	}

	@Test
	public void welcomePageShowsTheStoreStatistics() throws Exception {
		member("pw", 2);
		JSONObject stats = call("statistics/get_statistics", new JSONObject()).getJSONObject("statisticsInfo");
		View page = page(welcome());
		assertEquals(stats.getInt("monthOrderNum") + "单", ((TextView) page.findViewById(R.id.tvMonthOrderNum)).getText().toString());
		assertEquals(stats.getInt("orderNum") + "个", ((TextView) page.findViewById(R.id.tvOrderNum)).getText().toString());
		assertEquals(stats.getInt("sellerNum") + "个", ((TextView) page.findViewById(R.id.tvSellerNum)).getText().toString());
		assertEquals(stats.getInt("logisticsNum") + "个", ((TextView) page.findViewById(R.id.tvLogisticsNum)).getText().toString());
		assertTrue(stats.getInt("logisticsNum") > 0);
	}

	@Test
	public void newerVersionDialogOpensTheApk() throws Exception {
		WelcomeActivity welcome = welcome();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本1.1.0下载更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent view = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("stand-in apk", new String(new URL(view.getData().toString()).openStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void registerOpensMemberInfo() throws Exception {
		String mobile = newMobile();
		WelcomeActivity welcome = welcome();
		tap(welcome, R.id.btn_register);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		tap(welcome, R.id.btnRequestCode);
		waitFor(() -> "60S".equals(((TextView) page(welcome).findViewById(R.id.btnRequestCode)).getText().toString()));
		type(page(welcome), R.id.etPassword, "secret");
		type(page(welcome), R.id.etCode, "x" + server.validateCode(mobile));
		tap(welcome, R.id.btnSubmit);
		waitForToast("验证码错误");
		type(page(welcome), R.id.etCode, server.validateCode(mobile));
		tap(welcome, R.id.btnSubmit);
		waitShown(welcome, RegisterMoreFragment.class);
		assertEquals(1, loginReply(mobile, "secret").getInt("regProgress"));
	}

	/** Taps a picture slot and answers the picker with a small PNG, then waits for its upload. */
	static void pick(final FragmentActivity activity, int slot) throws Exception {
		File png = new File(activity.getCacheDir(), "pick" + slot + ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		final int dialogs = ShadowDialog.getShownDialogs().size();
		tap(activity, slot);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void memberInfoUploadsPicturesAndOpensCards() throws Exception {
		String mobile = newMobile();
		registered(mobile, "pw");
		WelcomeActivity welcome = login(mobile, "pw");
		waitShown(welcome, RegisterMoreFragment.class);
		tap(welcome, R.id.btSellerLogistics);
		View page = page(welcome);
		type(page, R.id.etSellerName, "快运物流");
		type(page, R.id.etAddress, "上海");
		type(page, R.id.etPhoneNumber, mobile);
		type(page, R.id.etBusinessScope, "华东");
		type(page, R.id.etBusinessHour, "全天");
		type(page, R.id.etUserName, "李四");
		type(page, R.id.etIdCard, "310101199001011234");
		for (int slot : new int[] {R.id.ivCardPositive, R.id.ivCardBack, R.id.ivImage, R.id.ivShopCard}) {
			pick(welcome, slot);
		}
		tap(welcome, R.id.btnSubmit);
		waitShown(welcome, RegisterCardFragment.class);
		JSONObject member = loginReply(mobile, "pw").getJSONObject("memberInfo");
		assertEquals(2, member.getInt("category"));
		assertEquals("快运物流", member.getString("name"));
		assertTrue(new URL(member.getString("logoUrl")).openStream().readAllBytes().length > 0);
	}

	static void tapRow(FragmentActivity activity, int position) throws Exception {
		GridView grid = (GridView) page(activity).findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(position), position, position);
		settle();
	}

	static boolean marked(FragmentActivity activity, int position) {
		View mark = ((GridView) page(activity).findViewById(R.id.gridview)).getChildAt(position).findViewById(R.id.ivChoiced);
		return shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.icon_right;
	}

	/** A member with member info saved and no card yet: login opens the card page. */
	static WelcomeActivity atCards(String mobile) throws Exception {
		call("member/save_member_info", info(registered(mobile, "pw"), 1).put("businessName", "卡店"));
		WelcomeActivity welcome = login(mobile, "pw");
		waitShown(welcome, RegisterCardFragment.class);
		return welcome;
	}

	@Test
	public void cardPagesBindAllThreeAndReturnToWelcome() throws Exception {
		String mobile = newMobile();
		WelcomeActivity welcome = atCards(mobile);
		tapRow(welcome, 0);
		type(page(welcome), R.id.etCardBank, "工商银行");
		type(page(welcome), R.id.etCardName, "王五");
		type(page(welcome), R.id.etCardNumber, "6222000011112222");
		tap(welcome, R.id.btnSubmit);
		assertTrue(shown(welcome) instanceof RegisterCardFragment);
		assertTrue(marked(welcome, 0) && !marked(welcome, 1));
		tapRow(welcome, 1);
		type(page(welcome), R.id.etCardNumber, "wx_wangwu");
		tap(welcome, R.id.btnSubmit);
		tapRow(welcome, 2);
		type(page(welcome), R.id.etCardNumber, "ww@alipay.example");
		tap(welcome, R.id.btnSubmit);
		assertTrue(marked(welcome, 1) && marked(welcome, 2));
		tap(welcome, R.id.btnSubmit);
		waitShown(welcome, WelcomeFragment.class);
		JSONObject reply = loginReply(mobile, "pw");
		assertEquals(3, reply.getInt("regProgress"));
		assertEquals(7, reply.getJSONObject("memberInfo").getInt("supportPayType"));
	}

	static void waitStarted(final Activity activity, final Class<?> next) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginOpensMainAndRemembersThePhone() throws Exception {
		String mobile = member("right", 1);
		WelcomeActivity welcome = login(mobile, "wrong");
		waitForToast("密码错误");
		type(page(welcome), R.id.etPassword, "right");
		tap(welcome, R.id.btnLogin);
		waitStarted(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
		WelcomeActivity again = welcome();
		tap(again, R.id.btn_login);
		assertEquals(mobile, ((TextView) page(again).findViewById(R.id.etPhoneNumber)).getText().toString());
	}

	@Test
	public void findPasswordResetsItAndReturnsToLogin() throws Exception {
		String mobile = member("old", 1);
		WelcomeActivity welcome = welcome();
		tap(welcome, R.id.btn_login);
		tap(welcome, R.id.btnForgetPsw);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		tap(welcome, R.id.btnRequestCode);
		waitFor(() -> server.validateCode(mobile) != null && !page(welcome).findViewById(R.id.btnRequestCode).isEnabled());
		type(page(welcome), R.id.etCode, server.validateCode(mobile));
		type(page(welcome), R.id.etPassword, "new");
		tap(welcome, R.id.btnSubmit);
		waitShown(welcome, LoginFragment.class);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		type(page(welcome), R.id.etPassword, "old");
		tap(welcome, R.id.btnLogin);
		waitForToast("密码错误");
		type(page(welcome), R.id.etPassword, "new");
		tap(welcome, R.id.btnLogin);
		waitStarted(welcome, MainActivity.class);
	}

	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aboutPageLogsOut() throws Exception {
		MainActivity main = loginToMain(member("pw", 1), "pw");
		GridView menu = (GridView) main.findViewById(R.id.gridview_menu);
		menu.performItemClick(menu.getChildAt(3), 3, 3);
		settle();
		tap(main, R.id.btnAbout);
		assertTrue(shown(main) instanceof AboutFragment);
		assertTrue(shows(page(main), main.getString(R.string.about_text1)));
		String session = AppGlobalData.getInstance().mSessionId;
		tap(main, R.id.btnSubmit);
		waitStarted(main, WelcomeActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("会话已失效，请重新登录", call("account/has_vip_password", new JSONObject().put("sessionId", session)).getString("msg"));
	}

	static void backKey(FragmentActivity activity) throws Exception {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	static void assertShown(FragmentActivity activity, Class<?> type) {
		assertEquals(type, shown(activity).getClass());
	}

	@Test
	public void headerBackAndBackKeyMoveBetweenPages() throws Exception {
		WelcomeActivity welcome = atCards(newMobile());
		tapRow(welcome, 0);
		tap(welcome, R.id.btnBack);
		assertShown(welcome, RegisterCardFragment.class);
		tap(welcome, R.id.btnBack);
		assertShown(welcome, LoginFragment.class);
		tap(welcome, R.id.btnForgetPsw);
		tap(welcome, R.id.btnBack);
		assertShown(welcome, LoginFragment.class);
		tap(welcome, R.id.btnForgetPsw);
		backKey(welcome);
		assertShown(welcome, LoginFragment.class);
		tap(welcome, R.id.btnLogin);
		waitShown(welcome, RegisterCardFragment.class);
		tapRow(welcome, 2);
		backKey(welcome);
		assertShown(welcome, WelcomeFragment.class);
		tap(welcome, R.id.btn_register);
		tap(welcome, R.id.btnBack);
		assertShown(welcome, WelcomeFragment.class);
		tap(welcome, R.id.btn_login);
		backKey(welcome);
		assertShown(welcome, WelcomeFragment.class);
		backKey(welcome);
		assertTrue(welcome.isFinishing());
	}
}
