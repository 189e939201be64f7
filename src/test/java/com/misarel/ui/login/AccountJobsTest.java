/*
 * Drives the welcome activity's account flows end to end and checks each result on screen and in
 * the server's JSON replies. The flows are the welcome statistics, the update dialog, registration
 * with a texted code, member info, the three payment cards, login, password reset, logout and
 * moving back between pages. Static helpers are shared by the tests: waitShown polls for a
 * fragment, member and atCards set up accounts at a given registration step, and marked reads a
 * card slot's tick. Each test starts from a mobile returned by newMobile, then checks what the
 * pages show or what the server replies afterwards.
 */
package com.misarel.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.misarel.AppTestBase;
import com.misarel.app.AppGlobalData;
import com.misarel.ui.main.user.AboutFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.ui.start.WelcomeActivity;
import com.torrelin.unitedonline.R;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account jobs, run from the welcome page against the backend stand-in. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Polls rather than checks once, because fragment switches and server replies land after the
	 * click that caused them.
	 */
	static void waitShown(FragmentActivity activity, Class<?> type) throws Exception {
		waitFor(() -> type.isInstance(current(activity)));
	}

	/** A reviewed member with that password; returns its mobile. */
	static String member(String password, int type) throws Exception {
		// The store name is built from the mobile, so each member made here carries a name tied to
		// its own phone number.
		String mobile = newMobile();
		newMember(mobile, password, type, "店" + mobile);
		return mobile;
	}

	@Test
	public void welcomePageShowsTheStoreStatistics() throws Exception {
		// Creates one member of type 2 before the statistics are read.
		member("pw", 2);
		// The statistics are fetched from the server first and the page is built afterwards, so
		// both read the same counts.
		JSONObject stats = call("statistics/get_statistics", new JSONObject()).getJSONObject("statisticsInfo");
		View page = page(welcome());
		assertEquals(stats.getInt("monthOrderNum") + "单", text(page, R.id.tvMonthOrderNum));
		assertEquals(stats.getInt("orderNum") + "个", text(page, R.id.tvOrderNum));
		assertEquals(stats.getInt("sellerNum") + "个", text(page, R.id.tvSellerNum));
		assertEquals(stats.getInt("logisticsNum") + "个", text(page, R.id.tvLogisticsNum));
		// Without this guard, a server holding no type-2 members would give 0 on both sides and
		// pass unnoticed.
		assertTrue(stats.getInt("logisticsNum") > 0);
	}

	@Test
	public void newerVersionDialogOpensTheApk() throws Exception {
		WelcomeActivity welcome = welcome();
		// The welcome activity raises the update dialog on its own while starting, so the latest
		// dialog is taken right after it is built.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到新版本1.1.0下载更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle lets the click's work run before the started intent is read.
		settle();
		Intent view = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Reads the body served at the intent's URL to prove the link points at a file the server
		// actually serves.
		assertEquals("stand-in apk", new String(new URL(view.getData().toString()).openStream().readAllBytes(), "UTF-8"));
	}

	@Test
	public void registerOpensMemberInfo() throws Exception {
		String mobile = newMobile();
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_register);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		click(welcome, R.id.btnRequestCode);
		// The request button switches to a 60-second countdown label once the code request is
		// answered, which marks that the server has issued a code for this mobile.
		waitFor(() -> "60S".equals(text(page(welcome), R.id.btnRequestCode)));
		type(page(welcome), R.id.etPassword, "secret");
		// Prefixing "x" makes the code wrong while keeping it the right shape, so the wrong-code
		// toast is tested before the right code is typed.
		type(page(welcome), R.id.etCode, "x" + server.validateCode(mobile));
		click(welcome, R.id.btnSubmit);
		waitForToast("验证码错误");
		type(page(welcome), R.id.etCode, server.validateCode(mobile));
		click(welcome, R.id.btnSubmit);
		waitShown(welcome, RegisterMoreFragment.class);
		// regProgress 1 is what the server reports once registration is done and member info is
		// still due.
		assertEquals(1, loginReply(mobile, "secret").getInt("regProgress"));
	}

	@Test
	public void memberInfoUploadsPicturesAndOpensCards() throws Exception {
		String mobile = newMobile();
		registered(mobile, "pw");
		// registered leaves the account at the member-info step, so logging in lands on
		// RegisterMoreFragment instead of the main screen.
		WelcomeActivity welcome = login(mobile, "pw");
		waitShown(welcome, RegisterMoreFragment.class);
		// Choosing this button sets the category that the server later returns as 2.
		click(welcome, R.id.btSellerLogistics);
		View page = page(welcome);
		type(page, R.id.etSellerName, "快运物流");
		type(page, R.id.etAddress, "上海");
		type(page, R.id.etPhoneNumber, mobile);
		type(page, R.id.etBusinessScope, "华东");
		type(page, R.id.etBusinessHour, "全天");
		type(page, R.id.etUserName, "李四");
		type(page, R.id.etIdCard, "310101199001011234");
		// All four picture slots are filled before submitting.
		for (int slot : new int[] {R.id.ivCardPositive, R.id.ivCardBack, R.id.ivImage, R.id.ivShopCard}) {
			pick(welcome, slot);
		}
		click(welcome, R.id.btnSubmit);
		waitShown(welcome, RegisterCardFragment.class);
		JSONObject member = loginReply(mobile, "pw").getJSONObject("memberInfo");
		assertEquals(2, member.getInt("category"));
		assertEquals("快运物流", member.getString("name"));
		// Fetching logoUrl proves a picked picture was uploaded and its URL points at real bytes.
		assertTrue(new URL(member.getString("logoUrl")).openStream().readAllBytes().length > 0);
	}

	/**
	 * Position is the slot's index in the card grid; getChildAt needs the grid already laid out,
	 * so this only works while the card page is showing.
	 */
	static boolean marked(FragmentActivity activity, int position) {
		View mark = ((GridView) page(activity).findViewById(R.id.gridview)).getChildAt(position).findViewById(R.id.ivChoiced);
		// A slot counts as bound only when its tick view's background was created from icon_right.
		return shadowOf(mark.getBackground()).getCreatedFromResId() == R.drawable.icon_right;
	}

	/** A member with member info saved and no card yet: login opens the card page. */
	static WelcomeActivity atCards(String mobile) throws Exception {
		// saveInfo is given what registered returns, so the member skips the member-info page and
		// stops at the card step.
		saveInfo(registered(mobile, "pw"), mobile, 1, "卡店");
		WelcomeActivity welcome = login(mobile, "pw");
		waitShown(welcome, RegisterCardFragment.class);
		return welcome;
	}

	@Test
	public void cardPagesBindAllThreeAndReturnToWelcome() throws Exception {
		String mobile = newMobile();
		WelcomeActivity welcome = atCards(mobile);
		// Slot 0 opens a form with bank, holder name and number; slots 1 and 2 below take only a
		// number.
		tap(welcome, R.id.gridview, 0);
		type(page(welcome), R.id.etCardBank, "工商银行");
		type(page(welcome), R.id.etCardName, "王五");
		type(page(welcome), R.id.etCardNumber, "6222000011112222");
		click(welcome, R.id.btnSubmit);
		// Saving a card returns to the card page, not onward, so several cards can be bound in
		// turn.
		assertTrue(current(welcome) instanceof RegisterCardFragment);
		assertTrue(marked(welcome, 0) && !marked(welcome, 1));
		tap(welcome, R.id.gridview, 1);
		type(page(welcome), R.id.etCardNumber, "wx_wangwu");
		click(welcome, R.id.btnSubmit);
		tap(welcome, R.id.gridview, 2);
		type(page(welcome), R.id.etCardNumber, "ww@alipay.example");
		click(welcome, R.id.btnSubmit);
		assertTrue(marked(welcome, 1) && marked(welcome, 2));
		// This submit is on the card page itself and finishes registration, returning to the
		// welcome page.
		click(welcome, R.id.btnSubmit);
		waitShown(welcome, WelcomeFragment.class);
		JSONObject reply = loginReply(mobile, "pw");
		assertEquals(3, reply.getInt("regProgress"));
		// 7 is the value the server gives once slots 0, 1 and 2 have all been bound.
		assertEquals(7, reply.getJSONObject("memberInfo").getInt("supportPayType"));
	}

	static void waitStarted(Activity activity, Class<?> next) throws Exception {
		// Matches by class name, since nextStarted gives the intent whose component is compared.
		assertEquals(next.getName(), nextStarted(activity).getComponent().getClassName());
	}

	@Test
	public void loginOpensMainAndRemembersThePhone() throws Exception {
		String mobile = member("right", 1);
		WelcomeActivity welcome = login(mobile, "wrong");
		waitForToast("密码错误");
		type(page(welcome), R.id.etPassword, "right");
		click(welcome, R.id.btnLogin);
		waitStarted(welcome, MainActivity.class);
		// Login both starts MainActivity and finishes the welcome activity.
		assertTrue(welcome.isFinishing());
		WelcomeActivity again = welcome();
		click(again, R.id.btn_login);
		// A fresh welcome activity refills the phone from the last login but leaves the password
		// empty.
		assertEquals(mobile, text(page(again), R.id.etPhoneNumber));
		assertEquals("", text(page(again), R.id.etPassword));
	}

	@Test
	public void findPasswordResetsItAndReturnsToLogin() throws Exception {
		String mobile = member("old", 1);
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		click(welcome, R.id.btnForgetPsw);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		click(welcome, R.id.btnRequestCode);
		// Waits for both the code to exist on the server and the request button to be disabled, so
		// the code typed next is the one just sent.
		waitFor(() -> server.validateCode(mobile) != null && !page(welcome).findViewById(R.id.btnRequestCode).isEnabled());
		type(page(welcome), R.id.etCode, server.validateCode(mobile));
		type(page(welcome), R.id.etPassword, "new");
		click(welcome, R.id.btnSubmit);
		waitShown(welcome, LoginFragment.class);
		type(page(welcome), R.id.etPhoneNumber, mobile);
		// The old password is tried first so the reset is shown to have replaced it, not added a
		// second one.
		type(page(welcome), R.id.etPassword, "old");
		click(welcome, R.id.btnLogin);
		waitForToast("密码错误");
		type(page(welcome), R.id.etPassword, "new");
		click(welcome, R.id.btnLogin);
		waitStarted(welcome, MainActivity.class);
	}

	@Test
	public void aboutPageLogsOut() throws Exception {
		MainActivity main = loginToMain(member("pw", 1), "pw");
		tab(main, 3);
		click(main, R.id.btnAbout);
		assertTrue(current(main) instanceof AboutFragment);
		assertTrue(find(page(main), TextView.class, main.getString(R.string.about_text1)) != null);
		// The session id is read before logging out, because logout replaces it in the global
		// data.
		String session = AppGlobalData.getInstance().mSessionId;
		click(main, R.id.btnSubmit);
		waitStarted(main, WelcomeActivity.class);
		assertTrue(main.isFinishing());
		// Any call made with the old session after logout gets the expired-session message.
		assertEquals("会话已失效，请重新登录", call("account/has_vip_password", new JSONObject().put("sessionId", session)).getString("msg"));
	}

	static void backKey(FragmentActivity activity) throws Exception {
		// Both down and up events are sent, since a back handler may act on either one.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	static void assertShown(FragmentActivity activity, Class<?> type) {
		// Compares exact classes, unlike waitShown, so a subclass of the expected fragment would
		// fail here.
		assertEquals(type, current(activity).getClass());
	}

	@Test
	public void headerBackAndBackKeyMoveBetweenPages() throws Exception {
		WelcomeActivity welcome = atCards(newMobile());
		tap(welcome, R.id.gridview, 0);
		// From a card form, the header back button returns to the card page.
		click(welcome, R.id.btnBack);
		assertShown(welcome, RegisterCardFragment.class);
		// Back from the card page goes to the login page, not to the welcome page.
		click(welcome, R.id.btnBack);
		assertShown(welcome, LoginFragment.class);
		click(welcome, R.id.btnForgetPsw);
		click(welcome, R.id.btnBack);
		assertShown(welcome, LoginFragment.class);
		click(welcome, R.id.btnForgetPsw);
		// The back key from password reset also lands on the login page.
		backKey(welcome);
		assertShown(welcome, LoginFragment.class);
		// Only the password is typed, because the phone is still filled from the earlier login.
		type(page(welcome), R.id.etPassword, "pw");
		click(welcome, R.id.btnLogin);
		waitShown(welcome, RegisterCardFragment.class);
		tap(welcome, R.id.gridview, 2);
		// The back key from a card form skips the card page and goes straight to the welcome page,
		// unlike the header button above.
		backKey(welcome);
		assertShown(welcome, WelcomeFragment.class);
		click(welcome, R.id.btn_register);
		click(welcome, R.id.btnBack);
		assertShown(welcome, WelcomeFragment.class);
		click(welcome, R.id.btn_login);
		backKey(welcome);
		assertShown(welcome, WelcomeFragment.class);
		// On the welcome page the back key finishes the activity.
		backKey(welcome);
		assertTrue(welcome.isFinishing());
	}
}
