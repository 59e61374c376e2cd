/*
 * Drives the splash screen under Robolectric with two paths. A first run must register the device,
 * log into IM, then pass through the guide to main. A run with isFirstIn already saved as "1" goes
 * straight to main. runSplash is shared by both tests and answers the activity the splash started.
 */
package app.zb.cn.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.zb.cn.zb.utils.AppUtil;

import com.easemob.chat.EMChatManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

	private Intent runSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper's clock three seconds so delayed work posted by the splash runs
		// and starts the next activity before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunRegistersDeviceAndImThenGuideLeadsToMain() throws Exception {
		Intent next = runSplash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		// Waits up to ten seconds for a server log line starting with "DEVICE ".
		assertNotNull("device registered", StubServer.awaitLine("DEVICE ", 10000));
		waitUntil("IM login", () -> EMChatManager.getInstance().getCurrentUser() != null);
		assertEquals(AppUtil.getParam("easemobUserName", ""), EMChatManager.getInstance().getCurrentUser());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// Jumps to the last guide page without animation; the idle that follows lets the pager lay
		// out its pages so the start button's visibility is settled.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Clicks the start button on each laid-out page where it is visible, so the test does not
		// depend on which child holds the last page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.guide_start_bt);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Leaving the guide must save isFirstIn as "1", the same value laterRunGoesStraightToMain
		// saves by hand.
		assertEquals("1", AppUtil.getParam("isFirstIn", ""));
	}

	@Test
	public void laterRunGoesStraightToMain() {
		AppUtil.saveParam("isFirstIn", "1");
		assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
	}
}
