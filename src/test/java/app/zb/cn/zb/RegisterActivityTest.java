/*
 * Tests registration against StubServer. A successful sign-up with an SMS code and an inviter logs
 * the new user in, binds the device's IM account and closes both registration and login. The
 * server refuses a wrong code and an already registered mobile, and form checks send nothing.
 * askCode returns null when the server logs no code, which the refusal test relies on for the
 * registered mobile.
 */
package app.zb.cn.zb;

import static app.zb.cn.zb.AccountScreens.assertFormChecks;
import static app.zb.cn.zb.AccountScreens.next;
import static app.zb.cn.zb.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import app.zb.cn.zb.utils.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	private RegisterActivity open() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/** Asks for a code for the typed mobile; returns the code the server "sent" (null if none came). */
	private String askCode(RegisterActivity register, String mobile) throws Exception {
		type(register, R.id.register_name_et, mobile);
		register.findViewById(R.id.get_vc_bt).performClick();
		String sms = StubServer.awaitLine("SMS " + mobile + " ", 3000);
		// Idles the looper so the countdown the code request starts is already on the button.
		shadowOf(Looper.getMainLooper()).idle();
		// The code is the last space-separated word of the log line.
		return sms == null ? null : sms.substring(sms.lastIndexOf(' ') + 1);
	}

	/**
	 * The fields are typed as code, password, then inviter; the form-check cases use a different
	 * order.
	 */
	private void submit(RegisterActivity register, String code, String password, String inviter) throws Exception {
		type(register, R.id.register_vc_et, code);
		type(register, R.id.register_pw_et, password);
		type(register, R.id.register_invite_person_et, inviter);
		int toasts = ShadowToast.shownToastCount();
		register.findViewById(R.id.register_bt).performClick();
		waitUntil("register answer", () -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void registerWithSmsCodeLogsInBindsImAndClosesLogin() throws Exception {
		AppUtil.saveParam("easemobUserName", "Android-register-test");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_tv).performClick();
		RegisterActivity register = next(login, RegisterActivity.class);

		String code = askCode(register, "13700001234");
		assertNotNull(code);
		Button getCode = (Button) register.findViewById(R.id.get_vc_bt);
		// Once a code is asked for, the button shows a countdown and cannot be clicked again.
		assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
		assertFalse(getCode.isClickable());

		submit(register, code, "abcdef", "13800138000");
		assertEquals("注册成功", latestToast());
		// The register screen closes after its success toast, so its finishing is waited for
		// separately.
		waitUntil("register closes", register::isFinishing);
		assertTrue(login.isFinishing());
		String uid = AppUtil.getParam("uId", "");
		// The new uid must be set and differ from both seed users' ids.
		assertFalse(uid.isEmpty() || uid.equals("1001") || uid.equals("1002"));
		assertEquals("13700001234", AppUtil.getParam("userName", ""));
		assertEquals("13800138000", AppUtil.getParam("userInvitermobileno", ""));
		// Registering with an inviter saves onbestie as true.
		assertEquals("true", AppUtil.getParam("onbestie", ""));
		assertEquals("the password stays off the device", "", AppUtil.getParam("userPassword", ""));
		assertTrue("over https", StubServer.logged("REQ POST /V1/User/Register/ uid= https"));
		// The IM bind request carries the new user's uid.
		assertTrue(StubServer.logged("REQ POST /V1/Easemob/Bind/ uid=" + uid));
		// the new account logs in
		assertTrue(AccountScreens.logIn("13700001234", "abcdef").isFinishing());
	}

	@Test
	public void serverRefusesWrongCodeAndRegisteredMobile() throws Exception {
		RegisterActivity register = open();
		assertNotNull(askCode(register, "13700005678"));
		// The code passes the form checks, so only the server can refuse it.
		submit(register, "000000", "abcdef", "");
		assertEquals("验证码错误", latestToast());
		assertFalse(register.isFinishing());

		register = open();
		// The server sends no code for a mobile that is already registered, yet the submit still
		// reaches it and is refused.
		assertNull("no code for a registered mobile", askCode(register, "13800138000"));
		submit(register, "123456", "abcdef", "");
		assertEquals("该手机号已注册", latestToast());
		assertFalse(register.isFinishing());
		// Neither refusal saves a uid.
		assertEquals("", AppUtil.getParam("uId", ""));
	}

	@Test
	public void formChecksShowTheirMessageAndSendNothing() throws Exception {
		AppUtil.saveParam("uId", "form-check"); // every request carries it: marks this test's requests in the server log
		RegisterActivity register = open();
		// The second mobile starts with 2 and has ten digits, so it fails the format check.
		String[][] codeCases = {{"", register.getString(R.string.username_null)}, {"2380013800", register.getString(R.string.username_format)}};
		assertFormChecks(register, R.id.get_vc_bt, new int[] {R.id.register_name_et}, codeCases);
		// A four-digit code passes these checks, so the last case fails only on the empty code
		// after mobile and password pass.
		String[][] cases = {
				{"", "abcdef", "1234", register.getString(R.string.mobileno_null)},
				{"1380013800", "abcdef", "1234", register.getString(R.string.mobileno_format)},
				{"13700009999", "", "1234", register.getString(R.string.userpassword_null)},
				{"13700009999", "abcde", "1234", register.getString(R.string.userpassword_length)},
				{"13700009999", "abcdef", "", register.getString(R.string.vcode_null)}};
		// The field order matches the cases: mobile, password, code.
		assertFormChecks(register, R.id.register_bt, new int[] {R.id.register_name_et, R.id.register_pw_et, R.id.register_vc_et}, cases);
		// Gives any request a stray click might have started time to reach the server log.
		Thread.sleep(300);
		assertFalse(StubServer.logged("REQ POST /V1/Sms/SendAuthCode uid=form-check"));
		assertFalse(StubServer.logged("REQ POST /V1/User/Register/ uid=form-check"));
	}
}
