/*
 * Checks the story detail. openStory creates the main activity once per test and reuses it, so a
 * second story opens in the same activity. Tests run in name order. The binding test reads the
 * start counts, 评论(2) and 赞(1), before the comment test raises the first count and the upvote test
 * raises the second. viewer consumes the next started intent each time it is called, so every
 * picture tap is followed by exactly one viewer call.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.zb.cn.zb.ImageViewPagerActivity;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.parser.ReportlParser;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The story detail. Later tests comment and upvote: the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportDetailFragmentTest extends StoryTestBase {

	private MainActivity main;
	private View detail;

	/**
	 * JUnit gives each test a new instance, so main is null when a test starts. openStory("502")
	 * later in the same test reuses the activity.
	 */
	private void openStory(String alid) throws Exception {
		if (main == null) {
			main = startMain();
		}
		detail = openStory(main, alid);
	}

	/** The viewer the screen opened, at its first page. */
	private ImageViewPagerActivity viewer() {
		// Fails unless the next started activity is the image viewer, then builds that viewer from
		// the intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ImageViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImageViewPagerActivity.class, intent).setup().get();
	}

	@Test
	public void bindsTheStoryAndOpensItsPicturesLinksAndShare() throws Exception {
		openStory("501");
		assertEquals("详情", text(detail, R.id.title_text));
		assertEquals("评论(2)", text(detail, R.id.pingjia_tv));
		assertEquals("赞(1)", text(detail, R.id.zan_tv));
		assertEquals("2016-03-10", text(detail, R.id.time_tv));
		assertEquals("韩式双眼皮", text(detail, R.id.item_tv));
		assertEquals("王丽", text(detail, R.id.item_doctor_tv));
		assertEquals("主任医师", text(detail, R.id.item_doctor_qualification_tv));

		ListView notes = (ListView) detail.findViewById(R.id.report_lv);
		settle();
		assertEquals(3, notes.getAdapter().getCount());
		assertTrue(viewWithText(notes, "术后第一天，有点肿。") != null);
		// setSelection(2) scrolls the third note into view, and settle lays it out. The two
		// getParent calls climb from the text to that note's row.
		notes.setSelection(2);
		settle();
		View secondNote = (View) viewWithText(notes, "今天拆线了。").getParent().getParent();

		// The after picture opens a two-page viewer at its last page (2/2). The before picture
		// opens at index 0.
		detail.findViewById(R.id.after_iv).performClick();
		ImageViewPagerActivity pictures = viewer();
		assertEquals("2/2", text(pictures.getWindow().getDecorView(), R.id.title_text));
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.pager)).getAdapter().getCount());
		detail.findViewById(R.id.before_iv).performClick();
		assertEquals(0, ((ViewPager) viewer().findViewById(R.id.pager)).getCurrentItem());

		// The second picture of a note opens the note's two pages at index 1.
		secondNote.findViewById(R.id.report_iv_2).performClick();
		pictures = viewer();
		assertEquals(2, ((ViewPager) pictures.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) pictures.findViewById(R.id.pager)).getCurrentItem());

		// The project and doctor links each push a screen. Each one is popped before the next tap.
		detail.findViewById(R.id.item_tv).performClick();
		final View project = screen(ProjectDetailFragment.class).getView();
		waitUntil("project 101", () -> "韩式双眼皮".equals(text(project, R.id.project_name_tv)));
		main.getFragmentManager().popBackStackImmediate();
		detail.findViewById(R.id.item_doctor_tv).performClick();
		final View doctor = screen(DoctorDetailFragment.class).getView();
		waitUntil("doctor 201", () -> "王丽".equals(text(doctor, R.id.doctor_name_tv)));
		main.getFragmentManager().popBackStackImmediate();

		// Sharing wraps a send intent whose text links report.aspx with id 501.
		detail.findViewById(R.id.title_menu_right1).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("韩式双眼皮", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("report.aspx?id=501"));
	}

	@Test
	public void commentNeedsLoginAndTextThenIsStored() throws Exception {
		openStory("501");
		detail.findViewById(R.id.pingjia_tv).performClick();
		// A guest's tap leaves the comment box hidden.
		assertEquals("a guest gets no comment box", View.GONE, detail.findViewById(R.id.pingjia_rl).getVisibility());

		loginSeedUser();
		detail.findViewById(R.id.pingjia_tv).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pingjia_rl).getVisibility());
		// An empty comment only shows a toast and posts nothing.
		detail.findViewById(R.id.confirm_bt).performClick();
		assertEquals("请填写评论内容", latestToast());
		assertFalse(StubServer.logged("REQ POST /V1/Case/Comment/"));

		detail.findViewById(R.id.pingjia_tv).performClick();
		((EditText) detail.findViewById(R.id.pinglun_et)).setText("恢复得真好");
		detail.findViewById(R.id.confirm_bt).performClick();
		waitUntil("comment stored", () -> "亲，评论成功了~".equals(latestToast()));
		// The count goes from 2 to 3 after the comment is stored.
		assertEquals("评论(3)", text(detail, R.id.pingjia_tv));

		detail.findViewById(R.id.all_pingjia_tv).performClick();
		// Opens the full comment list. The new comment leads it, which shows newest first.
		final SuperRecyclerView comments = (SuperRecyclerView) screen(CommentFragment.class).getView().findViewById(R.id.recyclerview);
		waitUntil("three comments", () -> comments.getAdapter().getItemCount() == 3);
		settle();
		assertEquals("newest first", "恢复得真好", text(comments.getRecyclerView().getChildAt(0), R.id.commont_tv));
	}

	@Test
	public void upvotesOncePerUser() throws Exception {
		loginSeedUser();
		openStory("501");
		View zan = detail.findViewById(R.id.zan_tv);
		assertTrue(zan.isClickable());
		// The first upvote raises the count from 1 to 2. The second is refused, and the count
		// stays at 2.
		zan.performClick();
		waitUntil("upvoted", () -> "点赞成功~".equals(latestToast()));
		assertEquals("赞(2)", text(detail, R.id.zan_tv));
		zan.performClick();
		waitUntil("second upvote refused", () -> "您已经点过赞~".equals(latestToast()));
		assertEquals("赞(2)", text(detail, R.id.zan_tv));

		// Leaves the story and opens 502, which the seed user upvoted before, so its upvote view
		// is not clickable.
		detail.findViewById(R.id.title_left_button).performClick();
		openStory("502");
		assertFalse("1001 has upvoted 502 before", detail.findViewById(R.id.zan_tv).isClickable());
	}

	@Test
	public void storyWithoutProjectsHasNothingToShare() throws Exception {
		// The real answer for 501 is fetched and its projects replaced with an empty array. Only
		// detail requests get this body inside the try. Share then shows the 无法获得分享数据 toast.
		JSONObject answer = post("/V1/Case/Detail/", "caseid", "501");
		answer.getJSONObject("data").put("projects", new JSONArray());
		main = startMain();
		ReportlParser.ReportModel story = new ReportlParser.ReportModel();
		story.setAlid("501");
		try (AutoCloseable server = answerRequests("/V1/Case/Detail/", 200, answer.toString(), new CountDownLatch(0))) {
			main.addReportDetailFragment(story);
			detail = screen(ReportDetailFragment.class).getView();
			waitUntil("story 501", () -> text(detail, R.id.zan_tv).startsWith("赞("));
			detail.findViewById(R.id.title_menu_right1).performClick();
			assertEquals("无法获得分享数据", ShadowToast.getTextOfLatestToast());
		}
	}
}
