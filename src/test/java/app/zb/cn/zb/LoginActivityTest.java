/*
 * Tests logging in through LoginActivity against StubServer. A successful login saves the user's
 * fields but not the password, refreshes the Me tab that opened it and binds the device's IM
 * account. A wrong password keeps the screen open with the server's message, and bad form input
 * never reaches the server.
 */
package app.zb.cn.zb;

import static app.zb.cn.zb.AccountScreens.logIn;
import static app.zb.cn.zb.AccountScreens.assertFormChecks;
import static app.zb.cn.zb.AccountScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.zb.cn.zb.fragments.PersonalFragment;
import app.zb.cn.zb.utils.AppUtil;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void loginFromMeTabSavesUserRefreshesMeTabAndJoinsIm() throws Exception {
		// the device's IM account, as SplashActivity makes it
		AppUtil.saveParam("easemobUserName", "Android-login-test");
		EMChatManager.getInstance().createAccountOnServer("Android-login-test", "<IM_PASSWORD>");
		MainActivity main = startMain();
		main.findViewById(R.id.tab_personal_rb).performClick();
		// screen idles the looper first, so the fragment the tab click opened is already on the
		// stack.
		PersonalFragment me = screen(PersonalFragment.class);
		me.getView().findViewById(R.id.login_bt).performClick();

		// next fails unless the Me tab's login button started LoginActivity.
		LoginActivity login = logIn(next(main, LoginActivity.class), "13800138000", "123456");
		assertTrue(login.isFinishing());
		assertEquals("1001", AppUtil.getParam("uId", ""));
		assertEquals("13800138000", AppUtil.getParam("userName", ""));
		// The birth date is never typed, so it shows the fields of the server's answer were saved.
		assertEquals("1990-05-01", AppUtil.getParam("userBirth", ""));
		assertEquals("the password stays off the device", "", AppUtil.getParam("userPassword", ""));
		assertTrue("over https", StubServer.logged("REQ POST /V1/User/Logon/ uid= https"));
		// The Me fragment was opened before the login, so these checks show it was updated in
		// place.
		assertEquals(View.VISIBLE, me.getView().findViewById(R.id.exit_bt).getVisibility());
		assertEquals(View.GONE, me.getView().findViewById(R.id.login_bt).getVisibility());
		assertEquals("小美", ((TextView) me.getView().findViewById(R.id.user_name_tv)).getText().toString());
		// the user had no IM account: the device's is bound to them
		assertTrue(StubServer.logged("REQ POST /V1/Easemob/Bind/ uid=1001"));

		// next login: the server names the bound IM account and the app logs in to it
		EMChatManager.getInstance().logout();
		// A fresh LoginActivity is built for this second login.
		assertTrue(logIn("13800138000", "123456").isFinishing());
		assertEquals("Android-login-test", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		// The password has one digit more than the seed user's.
		LoginActivity login = logIn("13800138000", "1234567");
		assertEquals("手机号或密码错误", latestToast());
		assertFalse(login.isFinishing());
		// A refused login saves no uid.
		assertEquals("", AppUtil.getParam("uId", ""));
	}

	@Test
	public void formChecksShowTheirMessageAndSendNothing() throws Exception {
		AppUtil.saveParam("uId", "form-check"); // every request carries it: marks this test's requests in the server log
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case holds mobile, password and the expected toast; ten digits fail the format
		// check and five characters fail the length check.
		String[][] cases = {
				{"", "123456", login.getString(R.string.username_null)},
				{"1380013800", "123456", login.getString(R.string.username_format)},
				{"13800138000", "", login.getString(R.string.userpassword_null)},
				{"13800138000", "12345", login.getString(R.string.userpassword_length)}};
		assertFormChecks(login, R.id.login_bt, new int[] {R.id.login_name_et, R.id.login_pw_et}, cases);
		// Gives any request a stray click might have started time to reach the server log.
		Thread.sleep(300);
		assertFalse(StubServer.logged("REQ POST /V1/User/Logon/ uid=form-check"));
	}
}
