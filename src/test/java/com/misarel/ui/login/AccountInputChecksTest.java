/*
 * Walks each account form through the order in which it validates its fields. Each step types one
 * more field, taps a button and compares the latest toast with the expected message. Fields typed
 * earlier stay filled, so each message shows which check the form makes next. Register and find
 * password run the same sequence. The member info form is reached by logging in a member
 * registered without info, and the card form through AccountJobsTest.atCards.
 */
package com.misarel.ui.login;

import static com.misarel.ui.login.AccountJobsTest.atCards;
import static com.misarel.ui.login.AccountJobsTest.waitShown;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.misarel.AppTestBase;
import com.misarel.ui.start.WelcomeActivity;
import com.torrelin.unitedonline.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The messages each account screen shows for a missing or malformed field, in the order it checks them. */
public class AccountInputChecksTest extends AppTestBase {

	/** Types the text (if any) into the field, taps the button and expects the message. */
	static void check(FragmentActivity activity, int field, String text, int button, String message) throws Exception {
		// A field of 0 means tap without typing, as for the first tap on an empty form or after a
		// picture is picked.
		if (field != 0) {
			type(page(activity), field, text);
		}
		click(activity, button);
		// If the tap shows no toast, the previous toast is still the latest, so consecutive checks
		// only prove something when they expect different messages.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginChecks() throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		// With the phone filled but the password empty, the empty-field message comes before any
		// format check.
		check(welcome, R.id.etPhoneNumber, "13800000000", R.id.btnLogin, "用户名或者密码为空,请确认!");
		type(page(welcome), R.id.etPassword, "pw");
		// Ten digits with a password present now fails the phone format check.
		check(welcome, R.id.etPhoneNumber, "1380000000", R.id.btnLogin, "手机号码格式错误");
	}

	/** Register and find password check the same fields with the same messages. */
	static void codeAndPasswordChecks(WelcomeActivity welcome) throws Exception {
		// Requesting a code with no phone is rejected before the number's format is checked.
		check(welcome, 0, null, R.id.btnRequestCode, "手机号码为空!");
		// A ten-digit number starting with 2 fails the format check on the code button.
		check(welcome, R.id.etPhoneNumber, "2380000000", R.id.btnRequestCode, "手机号码格式错误");
		check(welcome, 0, null, R.id.btnSubmit, "手机号码或者密码为空!");
		// The empty code is reported even though the phone is still malformed, so the code check
		// comes before the phone format check on submit.
		check(welcome, R.id.etPassword, "pw", R.id.btnSubmit, "验证码为空!");
		// Only once the code is filled does the malformed phone reach its format message.
		check(welcome, R.id.etCode, "123456", R.id.btnSubmit, "手机号码格式错误");
	}

	@Test
	public void registerChecks() throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_register);
		codeAndPasswordChecks(welcome);
	}

	@Test
	public void findPasswordChecks() throws Exception {
		WelcomeActivity welcome = welcome();
		click(welcome, R.id.btn_login);
		click(welcome, R.id.btnForgetPsw);
		codeAndPasswordChecks(welcome);
	}

	@Test
	public void memberInfoChecks() throws Exception {
		String mobile = newMobile();
		// The member is registered but has saved no info, so the login below leads to
		// RegisterMoreFragment.
		registered(mobile, "pw");
		WelcomeActivity welcome = login(mobile, "pw");
		waitShown(welcome, RegisterMoreFragment.class);
		check(welcome, 0, null, R.id.btnSubmit, "请输入商家名称");
		check(welcome, R.id.etSellerName, "店", R.id.btnSubmit, "请输入地址");
		check(welcome, R.id.etAddress, "上海", R.id.btnSubmit, "请输入电话");
		check(welcome, R.id.etPhoneNumber, mobile, R.id.btnSubmit, "请输入经营范围");
		check(welcome, R.id.etBusinessScope, "服装", R.id.btnSubmit, "请输入营业时间");
		check(welcome, R.id.etBusinessHour, "全天", R.id.btnSubmit, "请输入负责人姓名");
		check(welcome, R.id.etUserName, "张三", R.id.btnSubmit, "请输入负责人身份证号码");
		check(welcome, R.id.etIdCard, "310101199001011234", R.id.btnSubmit, "请上传负责人身份证正面图片");
		// pick waits for the upload's dialog to close, so the next check sees this picture as
		// uploaded.
		pick(welcome, R.id.ivCardPositive);
		check(welcome, 0, null, R.id.btnSubmit, "请上传负责人身份证反面图片");
		pick(welcome, R.id.ivCardBack);
		check(welcome, 0, null, R.id.btnSubmit, "请上传商家图片");
		pick(welcome, R.id.ivImage);
		check(welcome, 0, null, R.id.btnSubmit, "请上传营业执照正面图片");
	}

	@Test
	public void cardChecks() throws Exception {
		WelcomeActivity welcome = atCards(newMobile());
		check(welcome, 0, null, R.id.btnSubmit, "请至少设置一种帐号信息");
		// Each grid entry opens its own card form with its own required fields; btnBack returns to
		// the grid before the next entry is tapped.
		tap(welcome, R.id.gridview, 0);
		check(welcome, 0, null, R.id.btnSubmit, "请输入开户行");
		check(welcome, R.id.etCardBank, "工商银行", R.id.btnSubmit, "请输入持卡人姓名");
		check(welcome, R.id.etCardName, "王五", R.id.btnSubmit, "请输入卡号");
		click(welcome, R.id.btnBack);
		tap(welcome, R.id.gridview, 1);
		check(welcome, 0, null, R.id.btnSubmit, "请输入微信帐号");
		click(welcome, R.id.btnBack);
		tap(welcome, R.id.gridview, 2);
		check(welcome, 0, null, R.id.btnSubmit, "请输入支付宝帐号");
	}
}
