/*
 * Checks the diary note detail. The seed user logs in, the main activity opens the first story's
 * diary, and row 1 opens the note. Tests run in name order, so
 * deleteAnswerThatIsNoJsonClosesTheDialog runs first, and the test that really deletes the note
 * runs after it. The first test binds the note, opens its second picture in the viewer, then
 * deletes the note and waits for the diary to reload.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.zb.cn.zb.ImageViewPagerActivity;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A diary note of story 501 (note 702, two pictures), opened from the story's diary. The last test deletes it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RealStoryNotesDetailFragmentTest extends StoryTestBase {

	@Test
	public void showsTheNoteOpensItsPicturesAndDeletesIt() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		final SuperRecyclerView notes = openFirstDiary(main);
		// Index 1 of the diary is the note with two pictures.
		row(notes, R.id.item_rl, 1).performClick();

		View note = screen(RealStoryNotesDetailFragment.class).getView();
		assertEquals("日记详情", text(note, R.id.title_text));
		assertEquals("删除", text(note, R.id.title_menu_right1));
		assertEquals("今天拆线了。", text(note, R.id.message_tv));
		assertEquals("2016-03-17第( 7) 天", text(note, R.id.curr_report_date_tv));
		assertEquals(View.VISIBLE, note.findViewById(R.id.real2_iv).getVisibility());
		assertEquals(View.GONE, note.findViewById(R.id.real3_iv).getVisibility());

		note.findViewById(R.id.real2_iv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Robolectric does not follow the started intent, so the viewer is built from it. The test
		// then checks that it opens at index 1, titled 2/2.
		ImageViewPagerActivity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, intent).setup().get();
		assertEquals("opens at the tapped picture", 1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/2", text(viewer.getWindow().getDecorView(), R.id.title_text));
		viewer.findViewById(R.id.title_left_button).performClick();

		// Deleting closes the note screen, and the diary reloads with one note left.
		note.findViewById(R.id.title_menu_right1).performClick();
		waitUntil("deleted", () -> "小主，删除日记成功了~".equals(latestToast()));
		assertNull(screen(RealStoryNotesDetailFragment.class));
		waitUntil("the diary reloaded", () -> notes.getAdapter().getItemCount() == 1);
		assertEquals("2016-03-11第( 1 )天", text(row(notes, R.id.item_rl, 0), R.id.note_date_tv));
	}

	@Test
	public void deleteAnswerThatIsNoJsonClosesTheDialog() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		row(openFirstDiary(main), R.id.item_rl, 1).performClick();
		View note = screen(RealStoryNotesDetailFragment.class).getView();
		// Every request is answered with a 500 and plain text. The test waits until the dialog
		// closes and then checks the failure toast.
		try (AutoCloseable server = answerEveryRequest(500, "Service Unavailable")) {
			note.findViewById(R.id.title_menu_right1).performClick();
			waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals("网络请求失败，请稍后重试", latestToast());
	}
}
