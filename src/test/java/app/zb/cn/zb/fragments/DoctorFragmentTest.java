package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class DoctorFragmentTest extends AppTestBase {

	/** The RecyclerView of the screen's SuperRecyclerView with that id. */
	static RecyclerView list(Fragment screen, int id) {
		return ((SuperRecyclerView) screen.getView().findViewById(id)).getRecyclerView();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row at adapter position pos, scrolled into view and laid out (the paused looper draws no frames). */
	static View row(RecyclerView rv, int pos) {
		rv.scrollToPosition(pos);
		idle();
		rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
		rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	/** The doctor names the list shows, in order, from adapter position first on. */
	static List<String> names(RecyclerView rv, int first) {
		List<String> names = new ArrayList<String>();
		for (int i = first; i < rv.getAdapter().getItemCount(); i++) {
			names.add(text(row(rv, i), R.id.doctor_name_tv));
		}
		return names;
	}

	static boolean starred(View row, int starId) {
		return shadowOf(row.findViewById(starId).getBackground()).getCreatedFromResId() == R.mipmap.star_sel;
	}

	private static void pick(RadioGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (rb.getText().toString().equals(text)) {
				rb.performClick();
				return;
			}
		}
		throw new AssertionError("no choice " + text);
	}

	private static void scrollToSecondPage(final RecyclerView rv) throws Exception {
		waitUntil("second page", () -> {
			rv.scrollBy(0, 400);
			return rv.getAdapter().getItemCount() == 12;
		});
	}

	private DoctorFragment openTab() throws Exception {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_doctor_rb).performClick();
		final DoctorFragment screen = screen(DoctorFragment.class);
		final RecyclerView rv = list(screen, R.id.recyclerview);
		// header + the first page of 10 doctors; regions, categories and sorts arrive beside it
		waitUntil("first page and filters", () -> rv.getAdapter().getItemCount() >= 11
				&& ((RadioGroup) screen.getView().findViewById(R.id.radiogroup1)).getChildCount() == 4
				&& ((RadioGroup) screen.getView().findViewById(R.id.radiogroup3)).getChildCount() == 4
				&& ((GridView) screen.getView().findViewById(R.id.item_gv)).getAdapter().getCount() == 10);
		return screen;
	}

	@Test
	public void searchFiltersSortsPagesAndOpensDoctor() throws Exception {
		final DoctorFragment screen = openTab();
		View view = screen.getView();
		final RecyclerView rv = list(screen, R.id.recyclerview);

		// rows: the doctor with his satisfaction stars (王丽 5, 张强 3)
		View first = row(rv, 1);
		assertEquals("王丽", text(first, R.id.doctor_name_tv));
		assertEquals("北京美丽医院", text(first, R.id.doctor_hospital_tv));
		assertTrue(starred(first, R.id.doctor_star5_iv));
		View fourth = row(rv, 4);
		assertEquals("张强", text(fourth, R.id.doctor_name_tv));
		assertTrue(starred(fourth, R.id.doctor_star3_iv));
		assertTrue(!starred(fourth, R.id.doctor_star4_iv) && !starred(fourth, R.id.doctor_star5_iv));

		// paging: scrolling down brings the 11th doctor, once
		scrollToSecondPage(rv);
		assertEquals("陈晨", text(row(rv, 11), R.id.doctor_name_tv));
		rv.scrollBy(0, 400);
		Thread.sleep(300);
		idle();
		assertEquals(12, rv.getAdapter().getItemCount());

		// pull to refresh: the first page replaces the list (then the second follows again)
		final SwipeRefreshLayout pull = ((SuperRecyclerView) view.findViewById(R.id.recyclerview)).getSwipeToRefresh();
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
		waitUntil("refreshed", () -> !pull.isRefreshing());
		scrollToSecondPage(rv);

		// region 上海, then sort by satisfaction
		TextView cityTV = (TextView) view.findViewById(R.id.group1_tv);
		cityTV.performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.radiogroup_ll).getVisibility());
		pick((RadioGroup) view.findViewById(R.id.radiogroup1), "上海");
		assertEquals(View.GONE, view.findViewById(R.id.radiogroup_ll).getVisibility());
		assertEquals("上海", cityTV.getText().toString());
		waitUntil("上海's doctors", () -> rv.getAdapter().getItemCount() == 5);
		assertEquals("[李明, 金敏智, 孙悦, 郑爽]", names(rv, 1).toString());
		view.findViewById(R.id.group3_tv).performClick();
		pick((RadioGroup) view.findViewById(R.id.radiogroup3), "满意度最高");
		waitUntil("sorted", () -> text(row(rv, 1), R.id.doctor_name_tv).equals("金敏智"));
		assertEquals("[金敏智, 李明, 孙悦, 郑爽]", names(rv, 1).toString());
		// rows bound again keep no stars of the doctor they showed before (李明 4, 郑爽 2)
		assertTrue(starred(row(rv, 2), R.id.doctor_star4_iv) && !starred(row(rv, 2), R.id.doctor_star5_iv));
		assertTrue(starred(row(rv, 4), R.id.doctor_star2_iv) && !starred(row(rv, 4), R.id.doctor_star3_iv));

		// category 胸部 among 上海's doctors: 李明 only; choosing it again shows all categories
		GridView grid = (GridView) view.findViewById(R.id.item_gv);
		View chest = grid.getChildAt(5);
		assertEquals("胸部", text(chest, R.id.item_tv));
		chest.findViewById(R.id.img_rl).performClick();
		waitUntil("胸部", () -> rv.getAdapter().getItemCount() == 2);
		assertEquals("李明", text(row(rv, 1), R.id.doctor_name_tv));
		idle();
		View chosen = grid.getChildAt(5).findViewById(R.id.text_rl);
		assertEquals(View.VISIBLE, chosen.getVisibility());
		chosen.performClick();
		waitUntil("all categories", () -> rv.getAdapter().getItemCount() == 5);

		// search text (with the region 全部城市 again): 隆胸 is 李明's skill; 清除 brings all back
		pick((RadioGroup) view.findViewById(R.id.radiogroup1), "全部城市");
		waitUntil("all cities", () -> rv.getAdapter().getItemCount() == 11);
		EditText search = (EditText) view.findViewById(R.id.search_et);
		search.setText("隆胸");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("search", () -> rv.getAdapter().getItemCount() == 2);
		assertEquals("李明", text(row(rv, 1), R.id.doctor_name_tv));
		search.setText("无此医生");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil("nothing found", () -> rv.getAdapter().getItemCount() == 1);
		SuperRecyclerView srv = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
		assertEquals(View.VISIBLE, srv.getEmptyView().getVisibility());
		view.findViewById(R.id.delete_ib).performClick();
		assertEquals("", search.getText().toString());
		waitUntil("all again", () -> rv.getAdapter().getItemCount() == 11);
		assertNotEquals(View.VISIBLE, srv.getEmptyView().getVisibility());

		// a row opens that doctor's detail (still sorted by satisfaction: 王丽, 金敏智, 李明, ...)
		View third = row(rv, 3);
		assertEquals("李明", text(third, R.id.doctor_name_tv));
		third.findViewById(R.id.item_rl).performClick();
		final DoctorDetailFragment detail = screen(DoctorDetailFragment.class);
		assertNotNull(detail);
		waitUntil("detail", () -> text(detail.getView(), R.id.doctor_name_tv).equals("李明"));
	}

	/** A categories answer with one category of an id the app has no icon for. */
	static final String NEW_CATEGORY = "{\"code\":\"200\",\"message\":\"成功\",\"data\":{\"list\":"
			+ "[{\"id\":\"11\",\"itemname\":\"新分类\",\"itemdesc\":\"新分类\",\"icon\":\"\"}]}}";

	/** Waits for the category grid to lay out its cells and answers the last one's name. */
	static String lastCategoryShown(final GridView grid) throws Exception {
		waitUntil("the categories", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return grid.getChildCount() == 2;
		});
		return text(grid.getChildAt(1), R.id.item_tv);
	}

	@Test
	public void categoryWithoutAnIconShowsTheOtherIcon() throws Exception {
		MainActivity main = startMain();
		try (AutoCloseable server = answerRequests("/V1/Project/Categories/", 200, NEW_CATEGORY, new CountDownLatch(0))) {
			main.findViewById(R.id.tab_doctor_rb).performClick();
			assertEquals("新分类", lastCategoryShown((GridView) screen(DoctorFragment.class).getView().findViewById(R.id.item_gv)));
		}
	}
}
