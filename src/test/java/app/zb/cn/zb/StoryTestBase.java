package app.zb.cn.zb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.zb.cn.zb.fragments.AddRealStoryNotesFragment;
import app.zb.cn.zb.fragments.AppFragmentManager;
import app.zb.cn.zb.fragments.MyReportFragment;
import app.zb.cn.zb.fragments.ReportDetailFragment;
import app.zb.cn.zb.fragments.ReportFragment;
import app.zb.cn.zb.parser.ReportlParser;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Helpers of the story, diary and picture tests: list rows, the device's pictures, the image picker, direct
 * requests to the stand-in server (to set up data the way another user of the app would).
 */
public abstract class StoryTestBase extends AppTestBase {

	/** Lets layout passes and short animations run. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The tags of the laid-out rows of a list that carry one on their view id (e.g. item_rl), top to bottom. */
	public static List<Object> rowTags(SuperRecyclerView list, int id) {
		List<Object> tags = new ArrayList<Object>();
		for (View row : taggedRows(list, id)) {
			tags.add(row.getTag());
		}
		return tags;
	}

	/** The laid-out row whose view id carries a tag, at that index among them. */
	public static View row(SuperRecyclerView list, int id, int index) {
		return taggedRows(list, id).get(index);
	}

	/** The views with that id, carrying a tag, of the laid-out rows of a list, top to bottom. */
	private static List<View> taggedRows(SuperRecyclerView list, int id) {
		settle();
		RecyclerView rv = list.getRecyclerView();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i).findViewById(id);
			if (row != null && row.getTag() != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first view under root showing text. */
	public static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens "我的故事" over main and waits for its stories. */
	public static SuperRecyclerView openMyStories(MainActivity main) throws Exception {
		main.addMyReportFragment();
		final SuperRecyclerView stories = (SuperRecyclerView) screen(MyReportFragment.class).getView().findViewById(R.id.recyclerview);
		waitUntil("my stories", () -> !rowTags(stories, R.id.item_rl).isEmpty());
		return stories;
	}

	/** Opens the diary of the first of my stories (story 501) and waits for its two notes. */
	public static SuperRecyclerView openFirstDiary(MainActivity main) throws Exception {
		row(openMyStories(main), R.id.item_rl, 0).performClick();
		final SuperRecyclerView notes = (SuperRecyclerView) screen(AddRealStoryNotesFragment.class).getView().findViewById(R.id.recyclerview);
		waitUntil("the notes", () -> rowTags(notes, R.id.item_rl).size() == 2);
		return notes;
	}

	/** Opens story alid (one of the three seed stories) from the stories tab; answers the detail screen's view once loaded. */
	public static View openStory(MainActivity main, String alid) throws Exception {
		if (AppFragmentManager.getAppManager().getStrackFragment(ReportFragment.class) == null) {
			main.findViewById(R.id.tab_report_rb).performClick();
		}
		final SuperRecyclerView list = (SuperRecyclerView) screen(ReportFragment.class).getView().findViewById(R.id.recyclerview);
		waitUntil("stories", () -> rowTags(list, R.id.item_rl).size() == 3);
		for (int i = 0; i < 3; i++) {
			if (((ReportlParser.ReportModel) rowTags(list, R.id.item_rl).get(i)).getAlid().equals(alid)) {
				row(list, R.id.item_rl, i).performClick();
			}
		}
		final View detail = screen(ReportDetailFragment.class).getView();
		waitUntil("story " + alid, () -> text(detail, R.id.zan_tv).startsWith("赞("));
		return detail;
	}

	/** A small image file in the device's Pictures folder, where the image picker looks. */
	public static File devicePicture(String name) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, name);
		InputStream in = new java.io.FileInputStream("stubs/server/files/pic-a.png");
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		return file;
	}

	/**
	 * Takes the image picker the activity (or one of its screens) started, ticks the pictures with these file
	 * names in it, confirms and hands its answer back.
	 */
	public static Intent pickImages(Activity from, String... names) {
		ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
		settle();
		GridView grid = (GridView) picker.findViewById(MultiImageSelectorActivity.ID_GRID);
		for (String name : names) {
			for (int i = 0; i < grid.getCount(); i++) {
				if (((File) grid.getAdapter().getItem(i)).getName().equals(name)) {
					grid.performItemClick(null, i, i);
				}
			}
		}
		picker.findViewById(MultiImageSelectorActivity.ID_DONE).performClick();
		shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return request.intent;
	}

	/** Posts a form to the stand-in server as another client would; answers its JSON. */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		String answer = AccountScreens.http("POST", "http://app.example" + path, body.toString());
		return new JSONObject(new String(answer.substring(answer.indexOf(' ') + 1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
	}
}
