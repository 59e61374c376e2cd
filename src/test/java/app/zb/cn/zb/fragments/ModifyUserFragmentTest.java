/*
 * Tests for the profile editing screen, opened through a real login and the me tab so the form is
 * filled from the params that login saved. Wheel items are picked by tapping below a wheel's
 * middle, and submit waits for a new toast. The saved params, a stub server log line and a second
 * login show what the server kept. Two seed accounts are used: uid 1001 with password 123456 and
 * uid 1002 with password 654321.
 */
package app.zb.cn.zb.fragments;

import static app.zb.cn.zb.AccountScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.utils.AppUtil;

import java.time.Duration;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ModifyUserFragmentTest extends AppTestBase {
	private MainActivity main;
	private ModifyUserFragment modify;

	private View view(int id) {
		return modify.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Logs in through the login screen (which saves the user's params), then opens 个人资料 from the me tab. */
	private void openAs(String mobile, String password) throws Exception {
		// A successful login finishes the login screen. A refused one leaves it open, which the
		// later check with the old password relies on.
		assertTrue(logIn(mobile, password).isFinishing());
		main = startMain();
		main.findViewById(R.id.tab_personal_rb).performClick();
		screen(PersonalFragment.class).getView().findViewById(R.id.modify_user_tv).performClick();
		modify = screen(ModifyUserFragment.class);
	}

	/** Taps the row rows below the middle of a wheel, which scrolls that item to the middle. */
	private void tapBelow(int wheelId, int rows) {
		WheelView wheel = (WheelView) view(wheelId);
		// Rows are taken as one fifth of the wheel's height. For a wheel 500 pixels tall, rows = 2
		// gives y = 250 + 200 = 450, two items below the middle.
		float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
		// Down and up land at the same point 50 ms apart with no move between them, so the wheel
		// gets a tap, not a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
		// Idling for one simulated second lets the wheel's scroll finish before its value is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void submit() throws Exception {
		// The toast count is taken before the click, so the wait can tell a new answer from a
		// toast left over from earlier.
		int toasts = ShadowToast.shownToastCount();
		view(R.id.submit_bt).performClick();
		waitUntil("modify answer", () -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void fillsFromLoginPicksBirthdayAndAreaAndSavesWithNewPassword() throws Exception {
		openAs("13800138000", "123456");
		assertEquals("小美", text(R.id.nick_name_et));
		assertTrue(((RadioButton) view(R.id.girl_rb)).isChecked());
		assertEquals("1990-05-01", text(R.id.birthday_tv));
		assertEquals("北京北京", text(R.id.area_tv));

		view(R.id.birthday_tv).performClick();
		assertEquals(View.VISIBLE, view(R.id.birthday_ll).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		((WheelView) view(R.id.wheel_1)).setCurrentItem(31); // 1992
		tapBelow(R.id.wheel_2, 2); // 3 月
		tapBelow(R.id.wheel_3, 1); // 2 日
		view(R.id.ok_button).performClick();
		assertEquals(View.GONE, view(R.id.birthday_ll).getVisibility());
		// The picked date is shown without zero padding, unlike the padded date loaded from login.
		assertEquals("1992-3-2", text(R.id.birthday_tv));

		view(R.id.area_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Moving the province reloads the city wheel, so the city is picked only after the
		// province.
		tapBelow(R.id.wheel_province, 2); // 广东省: its cities follow
		tapBelow(R.id.wheel_city, 1); // 深圳市
		view(R.id.ok_city_button).performClick();
		assertEquals(View.GONE, view(R.id.area_ll).getVisibility());
		assertEquals("广东省深圳市", text(R.id.area_tv));

		type(R.id.nick_name_et, "美美");
		((RadioButton) view(R.id.boy_rb)).setChecked(true);
		type(R.id.old_pw_et, "123456");
		type(R.id.new_pw_et, "abcdef1");
		type(R.id.friend_mobileno_et, "13900139000");
		submit();
		assertEquals(main.getString(R.string.modify_success), latestToast());
		assertNull("closed", screen(ModifyUserFragment.class));
		assertEquals("美美", AppUtil.getParam("userNickName", ""));
		assertEquals("男", AppUtil.getParam("userGender", ""));
		assertEquals("1992-3-2", AppUtil.getParam("userBirth", ""));
		assertEquals("广东省", AppUtil.getParam("userProvince", ""));
		assertEquals("深圳市", AppUtil.getParam("userCity", ""));
		// Even after a password change, the password param stays empty.
		assertEquals("the password stays off the device", "", AppUtil.getParam("userPassword", ""));
		assertTrue("over https", StubServer.logged("REQ POST /V1/User/Modify/ uid=1001 https"));
		assertEquals("true", AppUtil.getParam("onbestie", ""));

		// the server keeps the changes: the new password logs in and the login brings them back
		AppUtil.saveParam("userNickName", "");
		// The old password is now refused and the new one accepted.
		assertFalse(logIn("13800138000", "123456").isFinishing());
		assertTrue(logIn("13800138000", "abcdef1").isFinishing());
		assertEquals("美美", AppUtil.getParam("userNickName", ""));
		assertEquals("深圳市", AppUtil.getParam("userCity", ""));
		// The friend's mobile number typed in the form comes back from login as the inviter param.
		assertEquals("13900139000", AppUtil.getParam("userInvitermobileno", ""));
	}

	@Test
	public void savingWithoutConfirmingTheAreaKeepsTheSavedArea() throws Exception {
		openAs("13900139000", "654321");
		assertEquals("上海上海", text(R.id.area_tv));
		type(R.id.nick_name_et, "雅雅");
		submit();
		assertEquals(main.getString(R.string.modify_success), latestToast());
		// Clearing the city first proves that the province and city reloaded by login came from
		// the server. An area that was never confirmed keeps the saved one.
		AppUtil.saveParam("userCity", "");
		assertTrue(logIn("13900139000", "654321").isFinishing());
		assertEquals("雅雅", AppUtil.getParam("userNickName", ""));
		assertEquals("上海", AppUtil.getParam("userProvince", ""));
		assertEquals("上海", AppUtil.getParam("userCity", ""));
	}

	@Test
	public void newPasswordWithoutOldOneIsNotSent() throws Exception {
		openAs("13900139000", "654321");
		// Taken before the click. An unchanged count after the pause means nothing was sent.
		int modifies = StubServer.count("REQ POST /V1/User/Modify/ uid=1002");
		type(R.id.new_pw_et, "abcdef2");
		view(R.id.submit_bt).performClick();
		// A new password without the old one is stopped on the device with the update-password
		// tip.
		assertEquals(main.getString(R.string.modify_update_pw_tip), latestToast());
		Thread.sleep(300);
		assertEquals(modifies, StubServer.count("REQ POST /V1/User/Modify/ uid=1002"));
		assertNotNull("still open", screen(ModifyUserFragment.class));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		openAs("13800138000", "123456");
		type(R.id.nick_name_et, "改不了");
		type(R.id.old_pw_et, "000000");
		type(R.id.new_pw_et, "abcdef3");
		submit();
		assertEquals(main.getString(R.string.modify_error), latestToast());
		assertNotNull("still open", screen(ModifyUserFragment.class));
		// A refused save leaves the nickname param at its login value.
		assertEquals("小美", AppUtil.getParam("userNickName", ""));
		assertEquals("", AppUtil.getParam("userPassword", ""));
	}

	@Test
	public void answerThatIsNoJsonObjectClosesTheDialog() throws Exception {
		loginSeedUser();
		main = startMain();
		// The screen is added straight through the main activity rather than through the tab.
		main.addModifyUserFragment();
		modify = screen(ModifyUserFragment.class);
		// Two bodies that are not JSON objects, plain text and an empty array. Both must end in
		// the network failure toast with the dialog closed.
		for (String body : new String[]{"Service Unavailable", "[]"}) {
			// Closing the handle after each submit ends the forced answers before the assertions
			// run.
			try (AutoCloseable server = answerEveryRequest(200, body)) {
				submit();
			}
			assertEquals("网络请求失败，请稍后重试", latestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
