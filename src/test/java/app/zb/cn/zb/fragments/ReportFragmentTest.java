/*
 * Checks the stories tab. openTab taps the tab's radio button and waits for at least one row.
 * alids reads each row tag's story id in list order, and awaitAlids compares that list's string
 * form, for example "[503, 502, 501]". Tests run in name order, so
 * pagesOnAndRestartsAtThePageOneOnRefreshAndSort runs last, after the tests that expect the three
 * seeded stories.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.parser.ReportlParser;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The stories tab. The paging test adds stories: it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReportFragmentTest extends StoryTestBase {

	private ReportFragment tab;
	private SuperRecyclerView list;

	private void openTab() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_report_rb).performClick();
		tab = screen(ReportFragment.class);
		list = (SuperRecyclerView) tab.getView().findViewById(R.id.recyclerview);
		waitUntil("stories", () -> !alids().isEmpty());
	}

	private List<String> alids() {
		List<String> ids = new ArrayList<String>();
		for (Object tag : rowTags(list, R.id.item_rl)) {
			ids.add(((ReportlParser.ReportModel) tag).getAlid());
		}
		return ids;
	}

	/**
	 * Compares List.toString of the ids, so both the set of stories and their order must match.
	 */
	private void awaitAlids(String what, final String expected) throws Exception {
		waitUntil(what + " " + expected, () -> alids().toString().equals(expected));
	}

	@Test
	public void filtersSortsSearchesAndOpensAStory() throws Exception {
		loginSeedUser();
		openTab();
		awaitAlids("newest first", "[503, 502, 501]");
		View view = tab.getView();

		// Each of group1_tv and group3_tv toggles a sort: the first tap sorts, and the second
		// restores newest first.
		view.findViewById(R.id.group1_tv).performClick();
		awaitAlids("most upvoted first", "[502, 501, 503]");
		view.findViewById(R.id.group1_tv).performClick();
		awaitAlids("sort off", "[503, 502, 501]");
		view.findViewById(R.id.group3_tv).performClick();
		awaitAlids("most commented first", "[501, 503, 502]");
		view.findViewById(R.id.group3_tv).performClick();
		awaitAlids("sort off", "[503, 502, 501]");

		// 项目分类：抗衰老 (project 105 of stories 502 and 503)
		view.findViewById(R.id.group2_tv).performClick();
		settle();
		assertEquals(View.VISIBLE, view.findViewById(R.id.radiogroup_ll).getVisibility());
		// Two getParent calls climb from the category label to its grid cell.
		View cell = (View) viewWithText(view.findViewById(R.id.item_gv), "抗衰老").getParent().getParent();
		cell.findViewById(R.id.img_rl).performClick();
		awaitAlids("category", "[503, 502]");
		view.findViewById(R.id.radiogroup_ll).performClick();

		EditText search = (EditText) view.findViewById(R.id.search_et);
		search.setText("小美");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The category and the search text apply together and match nothing. Clearing the category
		// leaves the search only, which gives [501], and clearing the text brings back all three
		// stories.
		awaitAlids("category and search", "[]");
		cell = (View) viewWithText(view.findViewById(R.id.item_gv), "抗衰老").getParent().getParent();
		cell.findViewById(R.id.text_rl).performClick();
		awaitAlids("search only", "[501]");
		view.findViewById(R.id.delete_ib).performClick();
		awaitAlids("search cleared", "[503, 502, 501]");

		// hasupvoted is the logged-in user's: 1001 upvoted 502 only
		List<Object> rows = rowTags(list, R.id.item_rl);
		// In newest-first order, index 1 is 502 and index 2 is 501.
		assertTrue(((ReportlParser.ReportModel) rows.get(1)).isHasupvoted());
		assertFalse(((ReportlParser.ReportModel) rows.get(2)).isHasupvoted());

		// Row 2 is story 501, whose detail shows 赞(1).
		row(list, R.id.item_rl, 2).performClick();
		ReportDetailFragment detail = screen(ReportDetailFragment.class);
		waitUntil("story 501 open", () -> text(detail.getView(), R.id.zan_tv).equals("赞(1)"));
	}

	private int stories() {
		settle();
		// One adapter item is not a story, so it is subtracted from the count.
		return list.getAdapter().getItemCount() - 1;
	}

	@Test
	public void pagesOnAndRestartsAtThePageOneOnRefreshAndSort() throws Exception {
		// Ten more stories join the three seeded ones, making 13 over two pages.
		for (int i = 0; i < 10; i++) {
			post("/V1/Case/Create/", "uid", "1002", "projectids", "105");
		}
		openTab();
		waitUntil("two pages of 13 stories", () -> stories() == 13);

		// A fourteenth story is created. The refresh restarts at page one, so the new story leads
		// after scrolling to the top.
		String newest = post("/V1/Case/Create/", "uid", "1001", "projectids", "101").getJSONObject("data").getString("caseid");
		tab.onRefresh();
		list.getRecyclerView().scrollToPosition(0);
		waitUntil("refreshed", () -> alids().get(0).equals(newest));

		// Changing the sort also restarts at page one, which holds 10 stories. Scrolling to
		// position 10 loads page two, bringing the count to 14.
		tab.getView().findViewById(R.id.group1_tv).performClick();
		waitUntil("most upvoted first", () -> alids().get(0).equals("502"));
		assertEquals(10, stories());
		list.getRecyclerView().scrollToPosition(10);
		waitUntil("scrolled to the second page", () -> stories() == 14);
	}

	@Test
	public void categoryWithoutAnIconShowsTheOtherIcon() throws Exception {
		MainActivity main = startMain();
		// The categories answer is replaced with DoctorFragmentTest.NEW_CATEGORY. Its 新分类 cell is
		// expected as the last one shown.
		try (AutoCloseable server = answerRequests("/V1/Project/Categories/", 200, DoctorFragmentTest.NEW_CATEGORY, new CountDownLatch(0))) {
			main.findViewById(R.id.tab_report_rb).performClick();
			View view = screen(ReportFragment.class).getView();
			view.findViewById(R.id.group2_tv).performClick();
			assertEquals("新分类", DoctorFragmentTest.lastCategoryShown((GridView) view.findViewById(R.id.item_gv)));
		}
	}

	@Test
	public void failureAfterTheAppClosedIsStillShown() throws Exception {
		// failAfterLeaving opens the stories tab, then pauses, stops and destroys the activity
		// before the failing answer arrives.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		failAfterLeaving(() -> app.get().findViewById(R.id.tab_report_rb).performClick(), () -> app.pause().stop().destroy());
	}
}
