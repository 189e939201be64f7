package com.misarel.ui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.misarel.AppTestBase;
import com.misarel.ui.main.UserInfoFragment;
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

/** J27-J35, J41-J43: the user centre, its review gate, supply, favorites and orders. */
public class UserJobsTest extends AppTestBase {
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

	@Test
	public void reviewGateHoldsUntilReviewed() throws Exception {
		String mobile = newMobile();
		String session = member(mobile, 1, "待审商家").getString("sessionId");
		call("member/bind_card", new JSONObject().put("sessionId", session).put("review", 0));
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 3);
		for (int i = 0; i < 5; i++) {
			ShadowToast.reset();
			gated(main, i);
			waitForToast("请审核通过后再使用此功能");
			assertTrue(onScreen(main) instanceof UserInfoFragment);
		}
		call("member/bind_card", new JSONObject().put("sessionId", session));
		main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 3);
		Class<?>[] pages = {VipResetPswFragment.class, UserSupplyFragment.class, UserDemandOfferFragment.class,
				UserLogisticsOfferFragment.class, UserOrderSellerFragment.class};
		for (int i = 0; i < 5; i++) {
			gated(main, i);
			assertEquals(pages[i], onScreen(main).getClass());
			click(main, R.id.btnBack);
		}
	}

	@Test
	public void vipPasswordSetThenCheckedOpensPoints() throws Exception {
		String mobile = newMobile();
		member(mobile, 1, "会员商家");
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 3);
		click(main, R.id.btnVIPMember);
		assertTrue(onScreen(main) instanceof VipResetPswFragment);
		View reset = page(main);
		assertEquals(mobile, text(reset, R.id.etPhoneNumber));
		expectToast(reset.findViewById(R.id.btnSubmit), "手机号码或者密码为空!");
		type(reset, R.id.etPassword, "8888");
		expectToast(reset.findViewById(R.id.btnSubmit), "验证码为空!");
		click(main, R.id.btnRequestCode);
		assertEquals("60S", text(reset, R.id.btnRequestCode));
		type(reset, R.id.etCode, server.validateCode(mobile));
		click(main, R.id.btnSubmit);
		assertTrue(onScreen(main) instanceof UserInfoFragment);

		click(main, R.id.btnVIPMember);
		assertTrue(onScreen(main) instanceof VipCheckPswFragment);
		View check = page(main);
		expectToast(check.findViewById(R.id.btnCheckVipPwd), "请填写VIP密码");
		type(check, R.id.etVipPwd, "8889");
		expectToast(check.findViewById(R.id.btnCheckVipPwd), "密码错误");
		type(check, R.id.etVipPwd, "8888");
		click(main, R.id.btnCheckVipPwd);
		assertTrue(onScreen(main) instanceof VipMemberFragment);

		View points = page(main);
		type(points, R.id.etTradeOnline, "300");
		type(points, R.id.etLoginDays, "40");
		type(points, R.id.etRecommend, "6");
		click(main, R.id.btnRequestCode);
		assertEquals("63110分", text(points, R.id.tvTotalIntegral));
		click(main, R.id.btnBack);
		assertTrue(onScreen(main) instanceof UserInfoFragment);
	}

	@Test
	public void scorePageHasTitleAndBack() throws Exception {
		String mobile = newMobile();
		member(mobile, 1, "评分商家");
		MainActivity main = loginToMain(mobile, "123456");
		tap(main, R.id.gridview_menu, 3);
		click(main, R.id.btnScore);
		assertTrue(onScreen(main) instanceof UserScoreFragment);
		assertEquals("我的评分", text(page(main), R.id.tvTitle));
		click(main, R.id.btnBack);
		assertTrue(onScreen(main) instanceof UserInfoFragment);
	}

	/** A reviewed member with a shop picture, which registration (J6) always gives. */
	private static JSONObject member(String mobile, int category, String name) throws Exception {
		JSONObject login = newMember(mobile, "123456", category, name);
		call("member/save_member_info", new JSONObject().put("sessionId", login.getString("sessionId")).put("businessType", category)
				.put("businessName", name).put("businessLogo", server.domain() + "files/banner1.png"));
		return login;
	}

	/** Taps the user centre's gated entry i: VIP, my supply, then grid cells 3 to 5. */
	private static void gated(MainActivity main, int i) throws Exception {
		if (i < 2) {
			click(main, i == 0 ? R.id.btnVIPMember : R.id.btnSupply);
		} else {
			tap(main, R.id.gridview_item, i + 1);
		}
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

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void tap(MainActivity main, int id, int position) throws Exception {
		View v = id == R.id.gridview_menu ? main.findViewById(id) : page(main).findViewById(id);
		((AdapterView<?>) v).performItemClick(null, position, position);
		settle();
	}

	private static void click(MainActivity main, int id) throws Exception {
		page(main).findViewById(id).performClick();
		settle();
	}

	private static void expectToast(View button, String text) throws Exception {
		ShadowToast.reset();
		button.performClick();
		waitForToast(text);
	}
}
