/*
 * Tests the screen for writing and editing a story, reached from the story list, checking what the
 * server then holds. openWriteStory logs in, starts main and opens the story list. It then taps
 * the list's right title button and waits for exactly one completed project. Along the way it
 * fills the main, write and projects fields the tests use. drag feeds synthetic touch events to
 * the date wheels, and post reads saved stories straight from the server to check what was stored.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.utils.DateUtil;
import app.zb.cn.zb.utils.ImageUtils;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** "写故事" from "我的故事" of the seed user 1001 (completed order 601 for project 101). The last test sends a story. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddOrModifyRealStoryFragmentTest extends StoryTestBase {

	/**
	 * Set by openWriteStory, or directly in editingAStoryKeepsItsDate, and read by the test steps
	 * after that.
	 */
	private MainActivity main;
	private View write;
	private SuperRecyclerView projects;

	private void openWriteStory() throws Exception {
		loginSeedUser();
		main = startMain();
		openMyStories(main);
		screen(MyReportFragment.class).getView().findViewById(R.id.title_menu_right1).performClick();
		write = screen(AddOrModifyRealStoryFragment.class).getView();
		projects = (SuperRecyclerView) write.findViewById(R.id.recyclerview);
		// Waits on the adapter's count, not on laid-out rows, so later taps on row 0 of projects
		// have a row to hit.
		waitUntil("completed projects", () -> projects.getAdapter().getItemCount() == 1);
	}

	/** Drags the view down by dy px (up if negative) as a finger would, then lets it settle. */
	private static void drag(View view, int dy) {
		// All events share downTime t; event times advance 50 ms per step, so the moves span one
		// second.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Twenty ACTION_MOVE steps split dy evenly: with dy 5000 each step adds 250 px, reaching y
		// + 5000 at step 20.
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Two settle calls give the wheel 1000 ms of looper time, 500 ms each, after the finger
		// lifts.
		settle();
		settle();
	}

	@Test
	public void checksPicturesAndProjectsBeforeSending() throws Exception {
		devicePicture("before.png");
		devicePicture("after.png");
		openWriteStory();
		// With no picture chosen yet, submitting must end at the toast.
		write.findViewById(R.id.submit_bt).performClick();
		assertEquals("请选择对比图~", latestToast());

		// One picture of the pair is still not enough; the same toast comes back.
		write.findViewById(R.id.before_iv).performClick();
		pickImages(main, "before.png");
		write.findViewById(R.id.submit_bt).performClick();
		assertEquals("请选择对比图~", latestToast());

		write.findViewById(R.id.after_iv).performClick();
		pickImages(main, "after.png");
		row(projects, R.id.item_rl, 0).performClick();
		write.findViewById(R.id.submit_bt).performClick();
		assertEquals("请选择对应项目~", latestToast());
		// None of the three submits may reach the server: no logged request line for case
		// creation.
		assertFalse(StubServer.logged("REQ POST /V1/Case/Create/"));
	}

	@Test
	public void dateWheelsOfferTheFirstYearFromFebruary() throws Exception {
		openWriteStory();
		write.findViewById(R.id.curr_report_date_tv).performClick();
		settle();
		assertEquals(View.VISIBLE, write.findViewById(R.id.date_ll).getVisibility());
		// Dragging wheel_1 and wheel_2 far down (5000 px) pushes each to its first entry; the
		// assertion below expects that to read 2013-02, with day 01.
		drag(write.findViewById(R.id.wheel_1), 5000);
		drag(write.findViewById(R.id.wheel_2), 5000);
		write.findViewById(R.id.ok_button).performClick();
		assertEquals(View.GONE, write.findViewById(R.id.date_ll).getVisibility());
		assertEquals("手术日期：2013-02-01", text(write, R.id.curr_report_date_tv));
	}

	@Test
	public void editingAStoryKeepsItsDate() throws Exception {
		loginSeedUser();
		main = startMain();
		main.addAddOrModifyRealStoryFragment((ReportlParser.ReportModel) rowTags(openMyStories(main), R.id.item_rl).get(0));
		write = screen(AddOrModifyRealStoryFragment.class).getView();
		// Waits until story 501's saved operation date fills the date line, then saves with
		// nothing changed.
		waitUntil("story 501 loaded", () -> "手术日期：2016-03-10".equals(text(write, R.id.curr_report_date_tv)));
		write.findViewById(R.id.submit_bt).performClick();
		waitUntil("story saved", () -> "写故事成功，请为故事记录每天的日志~".equals(latestToast()));
		// Reads the story back from the server; its date must still be 2016-03-10 at midnight.
		assertEquals("2016-03-10 00:00:00", post("/V1/Case/Detail/", "caseid", "501").getJSONObject("data").getString("operatetime"));
		String today = DateUtil.getCurrentDate();
		// The diary header's day count uses the app's own getDiffDays from 2016-03-10, so the
		// expectation holds on any run date.
		assertEquals(today + "(第 " + DateUtil.getDiffDays("2016-03-10", today) + " 天)",
				text(screen(AddRealStoryNotesFragment.class).getView(), R.id.curr_report_date_tv));
	}

	@Test
	public void writesAStoryWithCompressedPicturesThenOpensItsDiary() throws Exception {
		File before = devicePicture("before.png");
		File after = devicePicture("after.png");
		openWriteStory();
		write.findViewById(R.id.before_iv).performClick();
		pickImages(main, "before.png");
		write.findViewById(R.id.before_iv).performClick();
		pickImages(main, "before.png"); // the same picture once more
		write.findViewById(R.id.after_iv).performClick();
		pickImages(main, "after.png");
		// After the same picture is picked twice, the view's tag must hold the path of
		// small_before.png in the album dir, and that file must exist before sending.
		File small = new File(ImageUtils.getAlbumDir(), "small_before.png");
		assertEquals(small.getAbsolutePath(), write.findViewById(R.id.before_iv).getTag());
		assertTrue(small.isFile());

		write.findViewById(R.id.submit_bt).performClick();
		waitUntil("story written", () -> "写故事成功，请为故事记录每天的日志~".equals(latestToast()));
		assertTrue("the user's own pictures stay", before.isFile() && after.isFile());
		assertFalse("the uploaded copy is removed", small.exists());

		final View diary = screen(AddRealStoryNotesFragment.class).getView();
		// A new story dated today opens its diary at day 0.
		assertEquals(DateUtil.getCurrentDate() + "(第 0 天)", text(diary, R.id.curr_report_date_tv));
		final SuperRecyclerView stories = (SuperRecyclerView) screen(MyReportFragment.class).getView().findViewById(R.id.recyclerview);
		// The story list behind the diary must reload to two entries.
		waitUntil("my stories refreshed", () -> stories.getAdapter().getItemCount() == 2);
		List<Object> rows = rowTags(stories, R.id.item_rl);
		// Row 0 is read as the new story: its detail must show uploaded picture URLs, project 101
		// and today's date at midnight.
		JSONObject story = post("/V1/Case/Detail/", "caseid", ((ReportlParser.ReportModel) rows.get(0)).getAlid()).getJSONObject("data");
		assertTrue(story.getString("before").contains("/files/up"));
		assertTrue(story.getString("after").contains("/files/up"));
		assertEquals("101", story.getJSONArray("projects").getJSONObject(0).getString("projectid"));
		assertEquals(DateUtil.getCurrentDate() + " 00:00:00", story.getString("operatetime"));
	}
}
