/*
 * Tests the diary screen of a seed story, opened through openFirstDiary, checking both the screen
 * and what the server saves. openDiary logs in, starts main and keeps the diary's root view for
 * the tests. Pictures are written to the device's Pictures folder before the screen opens so the
 * picker lists them.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.utils.DateUtil;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The diary of story 501 (user 1001), opened from "我的故事". The last test adds a note. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddRealStoryNotesFragmentTest extends StoryTestBase {

	private MainActivity main;
	private View diary;

	private void openDiary() throws Exception {
		loginSeedUser();
		main = startMain();
		openFirstDiary(main);
		diary = screen(AddRealStoryNotesFragment.class).getView();
	}

	@Test
	public void needsAPictureBeforeSending() throws Exception {
		openDiary();
		((EditText) diary.findViewById(R.id.message_et)).setText("今天消肿了");
		diary.findViewById(R.id.submit_bt).performClick();
		assertEquals("小主还未选择图片呢~", latestToast());
		// A message with no picture must stop at the toast, with no note request in the server
		// log.
		assertFalse(StubServer.logged("REQ POST /V1/Note/Create/"));
	}

	@Test
	public void savesANoteWithUpToNinePictures() throws Exception {
		devicePicture("p1.png");
		devicePicture("p2.png");
		devicePicture("p3.png");
		openDiary();
		assertEquals("diary", "写日记", text(diary, R.id.title_text));
		SuperRecyclerView notes = (SuperRecyclerView) diary.findViewById(R.id.recyclerview);
		// Seed notes show their date and its day count from the 2016-03-10 operation: 03-11 is day
		// 1, 03-17 is day 7.
		assertEquals("2016-03-11第( 1 )天", text(row(notes, R.id.item_rl, 0), R.id.note_date_tv));
		assertEquals("2016-03-17第( 7 )天", text(row(notes, R.id.item_rl, 1), R.id.note_date_tv));
		String today = DateUtil.getCurrentDate();
		assertEquals(today + "(第 " + DateUtil.getDiffDays("2016-03-10", today) + " 天)", text(diary, R.id.curr_report_date_tv));

		diary.findViewById(R.id.real1_iv).performClick();
		// The first picker allows nine pictures; with two chosen, the third slot becomes visible.
		assertEquals(9, pickImages(main, "p1.png", "p2.png").getIntExtra("max_select_count", 0));
		assertEquals(View.VISIBLE, diary.findViewById(R.id.real3_iv).getVisibility());
		diary.findViewById(R.id.real3_iv).performClick();
		// With two pictures already held, the picker from the third slot allows 9 − 2 = 7; once
		// three are in, the second image row shows.
		assertEquals(7, pickImages(main, "p3.png").getIntExtra("max_select_count", 0));
		assertEquals(View.VISIBLE, diary.findViewById(R.id.image2_ll).getVisibility());
		// The slot's tag holds the path of its compressed copy, which must exist until the note is
		// sent.
		File small = new File(diary.findViewById(R.id.real3_iv).getTag().toString());
		assertTrue(small.isFile());

		// a picked picture opens the viewer of the device's pictures at that picture
		diary.findViewById(R.id.real2_iv).performClick();
		View viewer = screen(ImageFragment.class).getView();
		settle();
		// Tapping the second slot opens the viewer at index 1, titled 2 of 3.
		assertEquals("2/3", text(viewer, R.id.title_text));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		viewer.findViewById(R.id.title_left_button).performClick();

		((EditText) diary.findViewById(R.id.message_et)).setText("今天消肿了");
		diary.findViewById(R.id.submit_bt).performClick();
		waitUntil("note saved", () -> "日记创建成功~".equals(latestToast()));
		assertNull("the diary closes", screen(AddRealStoryNotesFragment.class));
		assertFalse("the uploaded copy is removed", small.exists());

		JSONArray saved = post("/V1/Case/Detail/", "caseid", "501").getJSONObject("data").getJSONArray("notes");
		// Story 501 had two notes, so the new one is the third, at index 2.
		assertEquals(3, saved.length());
		JSONObject note = saved.getJSONObject(2);
		assertEquals("今天消肿了", note.getString("message"));
		assertEquals(today + " 00:00:00", note.getString("date"));
		assertEquals(3, note.getJSONArray("imgs").length());
	}

	@Test
	public void deletingAPictureInTheViewerKeepsTheOthers() throws Exception {
		devicePicture("p1.png");
		devicePicture("p2.png");
		devicePicture("p3.png");
		openDiary();
		diary.findViewById(R.id.real1_iv).performClick();
		pickImages(main, "p1.png", "p2.png", "p3.png");
		diary.findViewById(R.id.real2_iv).performClick();
		screen(ImageFragment.class).getView().findViewById(R.id.title_left_button).performClick();

		// Calls the delete callback directly for index 1, the second picture. The third picture
		// then moves into slot 2, and slot 3's tag becomes empty.
		screen(AddRealStoryNotesFragment.class).showBigImageDeleteClickCallback(1);
		assertTrue(new File(diary.findViewById(R.id.real1_iv).getTag().toString()).isFile());
		assertTrue(diary.findViewById(R.id.real2_iv).getTag().toString().endsWith("p3.png"));
		assertTrue(new File(diary.findViewById(R.id.real2_iv).getTag().toString()).isFile());
		assertEquals("", diary.findViewById(R.id.real3_iv).getTag());
	}
}
