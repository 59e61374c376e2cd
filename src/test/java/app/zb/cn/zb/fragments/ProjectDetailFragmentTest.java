/*
 * Drives the project detail screen inside the main activity against the stub server, under
 * Robolectric. Each test opens the detail for one project id and waits until the name field is
 * filled. It then clicks views and checks texts, visibility, started intents and the server's
 * request log. The fields main and view are set by open and read by menu and the test bodies, so
 * open, or the same steps written inline, must run before menu is called. The assertions show the
 * data used: project 101 has stories, a flag and an address, while project 106 has neither stories
 * nor a flag.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import app.zb.cn.zb.HospitalAddressMapActivity;
import app.zb.cn.zb.IMMessageActivity;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.OrderTestSupport;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.immodel.IMContacts;
import app.zb.cn.zb.parser.ProjectModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A project's detail, as the projects tab, an ad or a story opens it (with only the project id).
 */
public class ProjectDetailFragmentTest extends OrderTestSupport {
	private MainActivity main;
	private View view;

	/**
	 * Starts the main activity and adds the detail with a model that holds only the id, then keeps
	 * the fragment's root view. The wait ends once the project name text is non-empty, which shows
	 * that the detail answer has been bound. Without this wait, later assertions would read blank
	 * fields.
	 */
	private void open(String id) throws Exception {
		main = startMain();
		ProjectModel model = new ProjectModel();
		model.setId(id);
		main.addProjectDetailFragment(model);
		view = screen(ProjectDetailFragment.class).getView();
		waitUntil("detail", () -> text(view, R.id.project_name_tv).length() > 0);
	}

	/**
	 * Opens the title's right-hand menu and taps one entry. It checks that menu_rl is shown after
	 * the first click and hidden after the entry click, so every call also tests that picking an
	 * entry closes the menu.
	 */
	private void menu(int item) {
		view.findViewById(R.id.title_menu_right1).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.menu_rl).getVisibility());
		view.findViewById(item).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.menu_rl).getVisibility());
	}

	@Test
	public void showsTheProjectItsStoriesAndItsPages() throws Exception {
		open("101");
		assertEquals("详情", text(view, R.id.title_text));
		assertEquals("韩式双眼皮", text(view, R.id.project_name_tv));
		assertEquals("没关系价：￥4200.00", text(view, R.id.nofriend_price_tv));
		assertEquals("医院原价：￥6800.00", text(view, R.id.hospital_price_tv));
		assertEquals("3800.00", text(view, R.id.guimim_price_tv));
		assertEquals("7", text(view, R.id.last_tv));
		assertEquals("王丽", text(view, R.id.doctor_name_tv));
		assertEquals("北京美丽医院", text(view, R.id.hospital_name_tv));
		assertEquals("北京市朝阳区建国路1号", text(view, R.id.hospital_address_tv));
		assertEquals(View.VISIBLE, view.findViewById(R.id.flag_iv).getVisibility());
		ListView stories = (ListView) view.findViewById(R.id.realstory_lv);
		assertEquals(View.VISIBLE, stories.getVisibility());
		assertTrue(stories.getAdapter().getCount() > 0);
		WebView serviceInfo = (WebView) view.findViewById(R.id.server_info_wv);
		// The service info web view is already loaded after binding, before any tap. Only the path
		// end is compared, so the check does not depend on the server's host.
		assertTrue(shadowOf(serviceInfo).getLastLoadedUrl().endsWith("/static/service-info.html"));

		view.findViewById(R.id.server_info_tv).performClick();
		assertWebPage("服务详情", "/static/service-info.html");
		// The title's left button leaves the first web page before the process link is tapped, so
		// the next check reads the page that link opens.
		screen(WebViewFragment.class).getView().findViewById(R.id.title_left_button).performClick();
		view.findViewById(R.id.process_info_tv).performClick();
		// The process page is matched on its full address, host included, while the service info
		// page is matched on its path only.
		assertWebPage("预约流程说明", "http://app.clinic-booking.example/static/appointment-process.html");
	}

	/**
	 * Checks the web fragment by its title and by the end of the URL its web view last loaded.
	 * Because endsWith is used, a full address also matches.
	 */
	private void assertWebPage(String title, String url) {
		View page = screen(WebViewFragment.class).getView();
		assertEquals(title, text(page, R.id.title_text));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith(url));
	}

	@Test
	public void doctorLinkAndStoryRowOpenTheirScreens() throws Exception {
		open("101");
		view.findViewById(R.id.doctor_name_tv).performClick();
		final View doctor = screen(DoctorDetailFragment.class).getView();
		waitUntil("doctor 201", () -> "王丽".equals(text(doctor, R.id.doctor_name_tv)));
		// popBackStackImmediate returns to the detail at once, so the story list in view can be
		// used on the next line.
		main.getFragmentManager().popBackStackImmediate();

		ListView stories = (ListView) view.findViewById(R.id.realstory_lv);
		// The adapter builds row 0 directly through getView(0, null, stories), and its item_rl is
		// clicked to open story 501.
		stories.getAdapter().getView(0, null, stories).findViewById(R.id.item_rl).performClick();
		final View story = screen(ReportDetailFragment.class).getView();
		waitUntil("story 501", () -> text(story, R.id.time_tv).length() > 0);
	}

	@Test
	public void projectWithoutStoriesOrFlagHidesThem() throws Exception {
		open("106");
		assertEquals(View.GONE, view.findViewById(R.id.flag_iv).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.realstory_lv).getVisibility());
	}

	@Test
	public void collectsForALoggedInUserOnly() throws Exception {
		open("103");
		menu(R.id.collect_tv);
		// A guest's collect tap must post nothing. settle lets queued work run first, so a late
		// request would still show up in the log.
		settle();
		assertFalse(StubServer.logged("REQ POST /V1/Project/Collect/"));

		loginSeedUser();
		menu(R.id.collect_tv);
		waitUntil("collected", () -> "收藏成功".equals(latestToast()));
		// After login, the same menu entry posts with uid=1001, the seed user.
		assertTrue(StubServer.logged("REQ POST /V1/Project/Collect/ uid=1001"));
	}

	@Test
	public void sharesConsultsAndShowsTheHospitalAddress() throws Exception {
		open("101");
		menu(R.id.share_tv);
		// Sharing starts a chooser that wraps the real send intent. The text joins the project,
		// hospital, doctor and address, then a newline and the link for id 101.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("韩式双眼皮", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("韩式双眼皮，医院：北京美丽医院，医生：王丽，地址：北京市朝阳区建国路1号\n"
				+ "http://wx.clinic-booking.example/zb/items/getopenid.aspx?id=101", share.getStringExtra(Intent.EXTRA_TEXT));

		// The consult button opens the IM activity. Its contacts hold the consult agent id and the
		// project name as the message.
		view.findViewById(R.id.title_menu_right2).performClick();
		Intent consult = shadowOf(main).getNextStartedActivity();
		assertEquals(IMMessageActivity.class.getName(), consult.getComponent().getClassName());
		IMContacts contacts = consult.getParcelableExtra("IMContacts");
		assertEquals("consult_agent", contacts.getIMID());
		assertEquals("韩式双眼皮", contacts.getConsultMessage());

		view.findViewById(R.id.hospital_address_tv).performClick();
		Intent address = shadowOf(main).getNextStartedActivity();
		assertEquals(HospitalAddressMapActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("北京市朝阳区建国路1号", address.getStringExtra("HospitalAddress"));
	}

	@Test
	public void serviceInfoOpensOtherSitesInTheBrowser() throws Exception {
		open("101");
		WebView serviceInfo = (WebView) view.findViewById(R.id.server_info_wv);
		WebViewClient client = shadowOf(serviceInfo).getWebViewClient();
		// A page on another host is handled (the method returns true) by starting an ACTION_VIEW
		// intent with that address, and the web view keeps its service info page.
		assertTrue(client.shouldOverrideUrlLoading(serviceInfo, "http://elsewhere.example/offer.html"));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/offer.html", browser.getDataString());
		assertTrue(shadowOf(serviceInfo).getLastLoadedUrl().endsWith("/static/service-info.html"));

		// A page on the service info host is built by swapping the file name. It is also handled,
		// but this time it is loaded into the web view itself, so it becomes the last loaded URL.
		String ownPage = shadowOf(serviceInfo).getLastLoadedUrl().replace("service-info", "about");
		assertTrue(client.shouldOverrideUrlLoading(serviceInfo, ownPage));
		assertEquals(ownPage, shadowOf(serviceInfo).getLastLoadedUrl());
	}

	@Test
	public void linksBeforeTheDetailArrivesOpenNothingOrAnEmptyConsult() throws Exception {
		main = startMain();
		ProjectModel model = new ProjectModel();
		model.setId("101");
		// While the server answers 500 to every request, the detail fails and a toast reports it.
		// Closing the resource ends the failing answers.
		try (AutoCloseable server = answerEveryRequest(500, "{}")) {
			main.addProjectDetailFragment(model);
			view = screen(ProjectDetailFragment.class).getView();
			waitUntil("the failed detail", () -> "网络请求失败，请稍后重试".equals(latestToast()));
		}
		// With no detail bound, the doctor, address and service info links start no activity and
		// push no fragment. The service info link goes through menu, which still checks that the
		// menu opens and closes.
		view.findViewById(R.id.doctor_name_tv).performClick();
		view.findViewById(R.id.hospital_address_tv).performClick();
		menu(R.id.server_info_tv);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(screen(DoctorDetailFragment.class));
		assertNull(screen(WebViewFragment.class));

		// Consult still opens with the agent id, but its message is null because no project name
		// arrived.
		view.findViewById(R.id.consult_tv).performClick();
		IMContacts contacts = shadowOf(main).getNextStartedActivity().getParcelableExtra("IMContacts");
		assertEquals("consult_agent", contacts.getIMID());
		assertNull(contacts.getConsultMessage());
	}

	@Test
	public void answersAfterLeavingTheScreenAreDropped() throws Exception {
		// The detail answer body is built beforehand by posting to the stub, so the same body can
		// be delivered after the screen is left.
		String detail = StoryTestBase.post("/V1/Project/Detail/", "pid", "101").toString();
		main = startMain();
		ProjectModel model = new ProjectModel();
		model.setId("101");
		Runnable leave = () -> main.getFragmentManager().popBackStackImmediate();
		// Opens the detail, pops it before the 200 answer arrives, then waits until the latest
		// dialog is no longer showing. failAfterLeaving repeats the open and leave steps for a
		// failing answer.
		answerAfterLeaving(200, detail, () -> main.addProjectDetailFragment(model), leave, () -> !ShadowDialog.getLatestDialog().isShowing());
		failAfterLeaving(() -> main.addProjectDetailFragment(model), leave);
	}
}
