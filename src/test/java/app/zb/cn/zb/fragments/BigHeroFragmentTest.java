/*
 * Tests the tab_big_hero_rb tab of main: its ad slider, its activities list, its menu entries, and
 * where each leads. openTab waits until the list has two rows and the slider shows ad index 1.
 * rows and slides search the view tree with find, so they see only what is laid out when called.
 * assertWebPage checks the web screen's title and last loaded URL, then pops it so the next step
 * starts from the tab.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.IMMessageActivity;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.immodel.IMContacts;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BigHeroFragmentTest extends AppTestBase {

	private MainActivity main;
	private View tab;

	private void openTab() throws Exception {
		main = startMain();
		main.findViewById(R.id.tab_big_hero_rb).performClick();
		tab = screen(BigHeroFragment.class).getView();
		// Two activity rows and a slide for ad index 1 mark both lists as loaded.
		waitUntil("ads and activities", () -> rows().size() == 2 && !slides("1").isEmpty());
	}

	/** The rows of the activities list shown now. */
	private List<View> rows() {
		List<View> rows = new ArrayList<View>();
		find(tab.findViewById(R.id.recyclerview), R.id.item_rl, null, rows);
		return rows;
	}

	/** The slide views the slider shows now whose description (the ad's index) is index. */
	private List<View> slides(String index) {
		List<View> found = new ArrayList<View>();
		find(tab.findViewById(R.id.slider), R.id.description, index, found);
		List<View> slides = new ArrayList<View>();
		for (View description : found) {
			// Collects the description's grandparent, the slide view the tests click.
			slides.add((View) description.getParent().getParent());
		}
		return slides;
	}

	private static void find(View view, int id, String text, List<View> out) {
		// A null text matches on id alone; otherwise the view is read as a TextView and its text
		// must equal text exactly.
		if (view.getId() == id && (text == null || text.equals(((TextView) view).getText().toString()))) {
			out.add(view);
		}
		// A parent is checked before its children, so out lists views in tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), id, text, out);
			}
		}
	}

	private void assertWebPage(String title, String url) {
		WebViewFragment page = screen(WebViewFragment.class);
		assertEquals(title, ((TextView) page.getView().findViewById(R.id.title_text)).getText().toString());
		assertEquals(url, shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
		// Popping returns to the tab so the caller can click the next entry.
		main.getFragmentManager().popBackStackImmediate();
	}

	@Test
	public void tabShowsAdsAndActivitiesThatOpenTheirTargets() throws Exception {
		openTab();
		assertEquals("春季焕颜节", ((TextView) rows().get(0).findViewById(R.id.ad_text_tv)).getText().toString());
		assertEquals("闺蜜同行", ((TextView) rows().get(1).findViewById(R.id.ad_text_tv)).getText().toString());

		// seed ads: the first (adtype "2") shows project 101, the second (adtype "3") doctor 201
		slides("0").get(0).performClick();
		final View project = screen(ProjectDetailFragment.class).getView();
		waitUntil("project 101", () -> "韩式双眼皮".equals(((TextView) project.findViewById(R.id.project_name_tv)).getText().toString()));
		// Returns to the tab before the next slide is clicked.
		main.getFragmentManager().popBackStackImmediate();
		slides("1").get(0).performClick();
		final View doctor = screen(DoctorDetailFragment.class).getView();
		waitUntil("doctor 201", () -> "王丽".equals(((TextView) doctor.findViewById(R.id.doctor_name_tv)).getText().toString()));
		main.getFragmentManager().popBackStackImmediate();

		rows().get(1).performClick();
		assertWebPage("闺蜜同行", "http://app.example/static/activity-bestie.html");
	}

	@Test
	public void menuOpensConsultPagesAndBooking() throws Exception {
		openTab();
		// Shows the tab's new-message pop and main's popTV so the consult click can be seen to
		// hide both.
		screen(BigHeroFragment.class).showNewMessagePop();
		main.popTV.setVisibility(View.VISIBLE);
		tab.findViewById(R.id.consult_tv).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(IMMessageActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the contact whose IM id is consult_agent.
		assertEquals("consult_agent", ((IMContacts) chat.getParcelableExtra("IMContacts")).getIMID());
		assertEquals(View.GONE, tab.findViewById(R.id.new_message_pop_tv).getVisibility());
		assertEquals(View.GONE, main.popTV.getVisibility());

		tab.findViewById(R.id.doctor_book_tv).performClick();
		assertWebPage("大白预约医生", "http://wx.example/nbd.aspx");
		tab.findViewById(R.id.introduction_tv).performClick();
		assertWebPage("大白介绍", "http://app.example/static/baymax-intro.html");
		tab.findViewById(R.id.agreement_tv).performClick();
		// The booking entry counts as opened once the form's first service gets its tag from the
		// server.
		waitUntil("the booking form's services", () -> screen(AgreementFragment.class).getView().findViewById(R.id.server1_rb).getTag() != null);
	}

	@Test
	public void failureAfterTheAppClosedIsStillShown() throws Exception {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		// Passes failAfterLeaving two steps on the same activity controller: opening the tab, then
		// taking the activity through pause, stop and destroy.
		failAfterLeaving(() -> app.get().findViewById(R.id.tab_big_hero_rb).performClick(), () -> app.pause().stop().destroy());
	}
}
