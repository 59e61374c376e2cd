/*
 * Tests for the seed user's story list. Name order runs the listing test before the one that
 * deletes story 501, so the listing still sees it. A long press starts a menu activity for a
 * result, and the menu helper drives it by hand. It builds that activity from the recorded intent,
 * taps an item and passes the result code and intent back to the main screen, which then edits or
 * deletes the story.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import app.zb.cn.zb.AlertMenuDialog;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.parser.ReportlParser;
import app.zb.cn.zb.utils.DateUtil;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** "我的故事" of the seed user 1001 (story 501). The last test deletes it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyReportFragmentTest extends StoryTestBase {

	private MainActivity main;
	private SuperRecyclerView list;

	private void openMyStories() throws Exception {
		loginSeedUser();
		main = startMain();
		list = openMyStories(main);
		assertEquals("我的故事", text(screen(MyReportFragment.class).getView(), R.id.title_text));
	}

	/** Long-presses the first story and picks menu item 1 (编辑故事) or 2 (删除故事). */
	private void menu(int item) {
		row(list, R.id.item_rl, 0).performLongClick();
		// The long press starts the menu for a result. The shadow records the request instead of
		// launching it.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AlertMenuDialog.class.getName(), request.intent.getComponent().getClassName());
		// setup takes the menu through create, start and resume, so its views exist to be tapped.
		Activity dialog = Robolectric.buildActivity(AlertMenuDialog.class, request.intent).setup().get();
		dialog.findViewById(item == 1 ? R.id.menu1_tv : R.id.menu2_tv).performClick();
		// Tapping an item finishes the menu, and that is what sets the result read next.
		assertTrue(dialog.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void listsOnlyOwnStoriesOpensTheDiaryAndWritesANewOne() throws Exception {
		openMyStories();
		// One row only: the list holds the user's own stories.
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("501", ((ReportlParser.ReportModel) rowTags(list, R.id.item_rl).get(0)).getAlid());

		row(list, R.id.item_rl, 0).performClick();
		final SuperRecyclerView notes = (SuperRecyclerView) screen(AddRealStoryNotesFragment.class).getView().findViewById(R.id.recyclerview);
		// Tapping the story opens its diary, which holds two notes for story 501.
		waitUntil("the diary of story 501", () -> rowTags(notes, R.id.item_rl).size() == 2);
		screen(AddRealStoryNotesFragment.class).getView().findViewById(R.id.title_left_button).performClick();
		assertNull(screen(AddRealStoryNotesFragment.class));

		screen(MyReportFragment.class).getView().findViewById(R.id.title_menu_right1).performClick();
		View write = screen(AddOrModifyRealStoryFragment.class).getView();
		assertEquals("写故事", text(write, R.id.title_text));
		// A new story's surgery date defaults to today.
		assertEquals("手术日期：" + DateUtil.getCurrentDate(), text(write, R.id.curr_report_date_tv));
	}

	@Test
	public void longPressEditsAndSavesOrDeletesAStory() throws Exception {
		openMyStories();
		menu(1);
		final View edit = screen(AddOrModifyRealStoryFragment.class).getView();
		final SuperRecyclerView projects = (SuperRecyclerView) edit.findViewById(R.id.recyclerview);
		waitUntil("the story loaded for editing", () -> projects.getAdapter().getItemCount() == 1);
		// settle lets the remaining loading finish, so the date and checkbox show the loaded
		// story.
		settle();
		assertEquals("手术日期：2016-03-10", text(edit, R.id.curr_report_date_tv));
		// The story's single project comes back already selected.
		assertTrue(((CheckBox) projects.getRecyclerView().getChildAt(0).findViewById(R.id.select_cb)).isChecked());
		edit.findViewById(R.id.submit_bt).performClick();
		waitUntil("story saved", () -> "写故事成功，请为故事记录每天的日志~".equals(latestToast()));
		assertNull(screen(AddOrModifyRealStoryFragment.class));
		View diary = screen(AddRealStoryNotesFragment.class).getView();
		final SuperRecyclerView notes = (SuperRecyclerView) diary.findViewById(R.id.recyclerview);
		waitUntil("the diary of the same story", () -> rowTags(notes, R.id.item_rl).size() == 2);
		// Fetching the story straight from the server shows that saving the edit kept its before
		// picture.
		JSONObject story = post("/V1/Case/Detail/", "caseid", "501").getJSONObject("data");
		assertTrue("pictures kept", story.getString("before").endsWith("/files/pic-a.png"));
		diary.findViewById(R.id.title_left_button).performClick();

		menu(2);
		waitUntil("deleted", () -> "故事删除成功~".equals(latestToast()));
		// After the delete, the list reloads with no rows and shows its empty view text.
		waitUntil("list reloaded", () -> list.getAdapter().getItemCount() == 0);
		assertEquals("小主尚未写过故事～", text(list.getEmptyView(), R.id.textView));
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
	}
}
