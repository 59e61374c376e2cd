/*
 * Walks the app from its launch intent through each activity it starts in turn, printing every
 * screen's visible text, and stops when an activity starts nothing. Each activity is built from
 * the intent the previous one started. The main looper then runs three seconds of simulated time,
 * so timers and answers land before printing. The guide screen is passed by jumping to its last
 * page and clicking the start button on every page view the pager holds.
 */
package app.zb.cn.zb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher activity under Robolectric, against a stand-in server that is already running
 * (README: bash scripts/stub-server.sh run; mvn -B test -Dtest=AppStart), follows it to its home screen and prints
 * each screen it reaches. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.zb.cn.zb");
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
			if (activity instanceof GuideActivity) {
				ViewPager pager = (ViewPager) activity.findViewById(R.id.guide_pager);
				// Passing false skips the page-turn animation, so the last page is current at
				// once.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				// The pager's children are only the pages it has built; clicking the button on
				// each of them reaches the one on the last page.
				for (int i = 0; i < pager.getChildCount(); i++) {
					pager.getChildAt(i).findViewById(R.id.guide_start_bt).performClick();
				}
			}
			// A null intent, when the activity started nothing, ends the walk.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so nothing under it is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text views with empty text are skipped to keep the printout short.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
