/*
 * Tests the password reset screen against StubServer: asking for an SMS code, submitting code and
 * new password, and the form checks done before any request. askCode reads the code from the
 * server's log line for that mobile, and submit waits only for some new toast, so each test then
 * checks which toast came. The first test also proves the reset took effect by logging in with the
 * old password and then the new one.
 */
package app.zb.cn.zb;

import static app.zb.cn.zb.AccountScreens.logIn;
import static app.zb.cn.zb.AccountScreens.assertFormChecks;
import static app.zb.cn.zb.AccountScreens.next;
import static app.zb.cn.zb.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.zb.cn.zb.utils.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgetPasswordActivityTest extends AppTestBase {

	/**
	 * The code is the text after the last space of the server line that starts with "SMS " and the
	 * mobile; the test fails if StubServer.awaitLine gives none within 3000 ms.
	 */
	private String askCode(ForgetPasswordActivity forget, String mobile) throws Exception {
		type(forget, R.id.fw_name_et, mobile);
		forget.findViewById(R.id.get_vc_bt).performClick();
		String sms = StubServer.awaitLine("SMS " + mobile + " ", 3000);
		assertNotNull("code sent", sms);
		return sms.substring(sms.lastIndexOf(' ') + 1);
	}

	/**
	 * Counting toasts before the click makes the wait end on the answer to this submit, not on an
	 * older toast, whatever its text.
	 */
	private void submit(ForgetPasswordActivity forget, String code, String password) throws Exception {
		type(forget, R.id.fw_vc_et, code);
		type(forget, R.id.fw_pw_et, password);
		int toasts = ShadowToast.shownToastCount();
		forget.findViewById(R.id.update_bt).performClick();
		waitUntil("reset answer", () -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void resetWithSmsCodeThenOnlyTheNewPasswordLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pw_tv).performClick();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		String code = askCode(forget, "13900139000");
		submit(forget, code, "newpass1");
		assertEquals(forget.getString(R.string.forget_pw_success), latestToast());
		// Nothing follows uid=, so no user id was saved when the reset request went out.
		assertTrue("over https", StubServer.logged("REQ POST /V1/User/ForgetPwd/ uid= https"));
		assertTrue(forget.isFinishing());

		// The old password must now be refused, with the server's message, and the login screen
		// kept open.
		logIn(login, "13900139000", "654321");
		assertEquals("手机号或密码错误", latestToast());
		assertFalse(login.isFinishing());
		assertTrue(logIn(login, "13900139000", "newpass1").isFinishing());
		// The reset mobile belongs to the seed user whose uid is 1002.
		assertEquals("1002", AppUtil.getParam("uId", ""));
	}

	@Test
	public void wrongCodeIsRefused() throws Exception {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		String code = askCode(forget, "13800138000");
		// Picks a code that surely differs from the one the server sent.
		submit(forget, code.equals("0000") ? "1111" : "0000", "newpass2");
		assertEquals(forget.getString(R.string.forget_pw_error), latestToast());
		assertFalse(forget.isFinishing());
		assertTrue(logIn("13800138000", "123456").isFinishing());
	}

	@Test
	public void formChecksShowTheirMessageAndSendNothing() throws Exception {
		AppUtil.saveParam("uId", "form-check"); // every request carries it: marks this test's requests in the server log
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// The code button checks only the mobile field: first empty, then ten digits.
		String[][] codeCases = {{"", forget.getString(R.string.username_null)}, {"1380013800", forget.getString(R.string.username_format)}};
		assertFormChecks(forget, R.id.get_vc_bt, new int[] {R.id.fw_name_et}, codeCases);
		String[][] cases = {
				{"", "1234", "abcdef", forget.getString(R.string.mobileno_null)},
				{"1380013800a", "1234", "abcdef", forget.getString(R.string.mobileno_format)},
				{"13800138000", "", "abcdef", forget.getString(R.string.vcode_null)},
				{"13800138000", "123", "abcdef", forget.getString(R.string.vcode_format)},
				{"13800138000", "1234", "", forget.getString(R.string.userpassword_null)},
				{"13800138000", "1234", "abcde", forget.getString(R.string.userpassword_length)}};
		assertFormChecks(forget, R.id.update_bt, new int[] {R.id.fw_name_et, R.id.fw_vc_et, R.id.fw_pw_et}, cases);
		// Gives any request a stray click might have started time to reach the server log before
		// checking that none did.
		Thread.sleep(300);
		assertFalse(StubServer.logged("REQ POST /V1/Sms/SendAuthCode uid=form-check"));
		assertFalse(StubServer.logged("REQ POST /V1/User/ForgetPwd/ uid=form-check"));
	}
}
