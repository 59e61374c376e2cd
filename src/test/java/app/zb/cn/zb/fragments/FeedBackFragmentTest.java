/*
 * Tests for the feedback screen, reached from the me tab: text typed by the logged-in seed user is
 * posted with uid 1001 while a dialog shows, and an empty form sends nothing.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.utils.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedBackFragmentTest extends AppTestBase {

	private FeedBackFragment open() {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_personal_rb).performClick();
		screen(PersonalFragment.class).getView().findViewById(R.id.feedback_tv).performClick();
		return screen(FeedBackFragment.class);
	}

	@Test
	public void feedbackIsSentForTheUser() throws Exception {
		loginSeedUser();
		FeedBackFragment feedback = open();
		((EditText) feedback.getView().findViewById(R.id.feedback_content_et)).setText("希望增加更多城市");
		feedback.getView().findViewById(R.id.submit_bt).performClick();
		// The dialog opens as soon as submit is tapped and closes only once the stub server's
		// answer is handled.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(StubServer.awaitLine("REQ POST /V1/User/ContactUs/ uid=1001", 5000));
		waitUntil("answer closes the dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		// Only the user id is saved, not a full login, which is enough for uid 1002 to appear in
		// any request line.
		AppUtil.saveParam("uId", "1002");
		FeedBackFragment feedback = open();
		feedback.getView().findViewById(R.id.submit_bt).performClick();
		// The pause gives a request, had one started, time to reach the stub server's log before
		// the check.
		Thread.sleep(300);
		assertFalse(StubServer.logged("REQ POST /V1/User/ContactUs/ uid=1002"));
	}
}
