/*
 * Exercises the doctor detail screen, which is opened by doctor id. It checks the doctor's fields,
 * stories, projects and intro page, the title menu, and collecting as a guest and as a user. It
 * also covers sharing, consulting through IMMessageActivity, and answers that arrive after leaving
 * or are not JSON. open builds a DoctorModel that carries only the id, so the screen must fetch
 * everything else; CollectFragmentTest uses it the same way. Waiting for the doctor's name is the
 * cue that the detail answer has been bound.
 */
package app.zb.cn.zb.fragments;

import static app.zb.cn.zb.fragments.DoctorFragmentTest.starred;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.IMMessageActivity;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.immodel.IMContacts;
import app.zb.cn.zb.parser.DoctorModel;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DoctorDetailFragmentTest extends AppTestBase {

	/** Opens the detail of doctor id on a fresh main screen the way the other screens do (model with its id only). */
	static DoctorDetailFragment open(MainActivity main, String id) {
		// Only the id is set on the model; every field checked later comes from the detail
		// request.
		DoctorModel model = new DoctorModel();
		model.setId(id);
		main.addDoctorDetailFragment(model);
		return screen(DoctorDetailFragment.class);
	}

	@Test
	public void showsDoctorCollectsSharesAndConsults() throws Exception {
		MainActivity main = startMain();
		final DoctorDetailFragment screen = open(main, "201");
		final View view = screen.getView();
		waitUntil("detail", () -> text(view, R.id.doctor_name_tv).equals("王丽"));
		assertEquals("详情", text(view, R.id.title_text));
		assertEquals("北京美丽医院", text(view, R.id.doctor_hospital_tv));
		assertEquals("医师职称：主任医师", text(view, R.id.doctor_no_tv));
		assertEquals("手术量2000", text(view, R.id.case_num_tv));
		assertEquals("专家说36", text(view, R.id.question_num_tv));
		assertEquals("赞120", text(view, R.id.praise_tv));
		assertEquals("擅长：双眼皮,隆鼻", text(view, R.id.doctor_speciality_tv));
		assertEquals("王牌项目：韩式双眼皮", text(view, R.id.doctor_trumps_tv));
		assertEquals("从事整形外科15年。", text(view, R.id.introduction_tv).trim());
		// 王丽 has five satisfaction stars, so the fifth star shows the selected image.
		assertTrue(starred(view, R.id.doctor_star5_iv));
		// the stories with her projects (501) and her two projects
		ListView stories = (ListView) view.findViewById(R.id.realstory_lv);
		assertEquals(View.VISIBLE, stories.getVisibility());
		// One story, 501, uses her projects, and she has two projects.
		assertEquals(1, stories.getAdapter().getCount());
		SuperRecyclerView projects = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
		assertEquals(View.VISIBLE, projects.getVisibility());
		assertEquals(2, projects.getAdapter().getItemCount());
		// the intro page
		WebView intro = (WebView) view.findViewById(R.id.introurl_wv);
		// The loaded URL doubles as the failure message so a wrong page is visible at once.
		assertTrue(shadowOf(intro).getLastLoadedUrl(), shadowOf(intro).getLastLoadedUrl().endsWith("/static/doctor-intro.html"));

		// the menu opens and closes
		View menu = view.findViewById(R.id.menu_rl);
		view.findViewById(R.id.title_menu_right1).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		assertEquals(View.GONE, menu.getVisibility());

		// collect: a guest sends nothing; once logged in the doctor is collected
		view.findViewById(R.id.title_menu_right1).performClick();
		view.findViewById(R.id.collect_tv).performClick();
		// Tapping collect closes the menu even when nobody is logged in.
		assertEquals(View.GONE, menu.getVisibility());
		// The pause gives a wrongly sent request time to reach the stub server's log; a guest must
		// send nothing.
		Thread.sleep(500);
		assertFalse(StubServer.logged("REQ POST /V1/Doctor/Collect/"));
		// Logging in while the screen is open is enough, because the next tap sends uid 1001.
		loginSeedUser();
		view.findViewById(R.id.collect_tv).performClick();
		waitUntil("collected", () -> "收藏成功".equals(latestToast()));
		assertNotNull(StubServer.awaitLine("REQ POST /V1/Doctor/Collect/ uid=1001", 1000));

		// share: name, licence number and the doctor's page
		view.findViewById(R.id.share_tv).performClick();
		// The started intent carries the share intent under EXTRA_INTENT, as a chooser does.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("王丽", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The share text is the licence number, a line break, then the doctor's page with id 201.
		assertEquals("110101001\nhttp://wx.medapp.example/zb/doctors/dinfo.aspx?id=201", share.getStringExtra(Intent.EXTRA_TEXT));

		// consult, from the bottom bar and from the title bar
		for (int id : new int[]{R.id.consult_tv, R.id.title_menu_right2}) {
			view.findViewById(id).performClick();
			Intent chat = shadowOf(main).getNextStartedActivity();
			assertEquals(IMMessageActivity.class.getName(), chat.getComponent().getClassName());
			IMContacts contacts = chat.getParcelableExtra("IMContacts");
			assertEquals("consult_service", contacts.getIMID());
			assertEquals("王丽", contacts.getConsultMessage());
			assertEquals(Long.valueOf(3), contacts.getFrom());
		}

		// back closes the screen
		view.findViewById(R.id.title_left_button).performClick();
		// Back removes the detail fragment, so no DoctorDetailFragment is found afterwards.
		assertNull(screen(DoctorDetailFragment.class));
	}

	@Test
	public void storyRowAndProjectOpenTheirScreens() throws Exception {
		MainActivity main = startMain();
		final View view = open(main, "201").getView();
		waitUntil("detail", () -> text(view, R.id.doctor_name_tv).equals("王丽"));
		ListView stories = (ListView) view.findViewById(R.id.realstory_lv);
		// Row 0 is built straight from the adapter instead of waiting for the ListView to lay out.
		stories.getAdapter().getView(0, null, stories).findViewById(R.id.item_rl).performClick();
		final View story = screen(ReportDetailFragment.class).getView();
		waitUntil("story 501", () -> text(story, R.id.time_tv).length() > 0);
		// Going back to the detail lets its project row be tapped next.
		main.getFragmentManager().popBackStackImmediate();

		((SuperRecyclerView) view.findViewById(R.id.recyclerview)).getRecyclerView().getChildAt(0).findViewById(R.id.item_iv).performClick();
		final View project = screen(ProjectDetailFragment.class).getView();
		waitUntil("her project", () -> text(project, R.id.project_name_tv).length() > 0);
	}

	@Test
	public void unknownDoctorShowsNothingAndHasNothingToShare() throws Exception {
		MainActivity main = startMain();
		// Doctor 299 is unknown: once its answer closes the loading dialog, the name stays empty
		// and there is nothing to share.
		DoctorDetailFragment screen = open(main, "299");
		waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		View view = screen.getView();
		assertEquals("", text(view, R.id.doctor_name_tv));
		view.findViewById(R.id.share_tv).performClick();
		assertEquals("无法获得分享数据", latestToast());
		// No share activity starts.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void answersAfterLeavingTheScreenAreDropped() throws Exception {
		// The real detail answer is fetched first so it can be replayed after the screen has gone.
		String detail = StoryTestBase.post("/V1/Doctor/Detail/", "doctorid", "201").toString();
		MainActivity main = startMain();
		Runnable leave = () -> main.getFragmentManager().popBackStackImmediate();
		answerAfterLeaving(200, detail, () -> open(main, "201"), leave, () -> !ShadowDialog.getLatestDialog().isShowing());
		failAfterLeaving(() -> open(main, "201"), leave);

		loginSeedUser();
		View view = open(main, "201").getView();
		waitUntil("detail", () -> text(view, R.id.doctor_name_tv).equals("王丽"));
		// Collecting needs a logged-in user, so the collect request's failure is tested only after
		// the login.
		failAfterLeaving(() -> view.findViewById(R.id.collect_tv).performClick(), leave);
	}

	@Test
	public void answersThatAreNoJsonCloseTheDialog() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		// The override answers every request with a body that is not JSON and ends with this
		// block.
		try (AutoCloseable server = answerEveryRequest(200, "Service Unavailable")) {
			View view = open(main, "201").getView();
			waitUntil("the detail's answer", () -> "网络请求失败，请稍后重试".equals(latestToast()) && !ShadowDialog.getLatestDialog().isShowing());
			// Clearing the toasts keeps the second wait from being met by the first failure's
			// toast.
			ShadowToast.reset();
			view.findViewById(R.id.collect_tv).performClick();
			waitUntil("the collect's answer", () -> "网络请求失败，请稍后重试".equals(latestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
