/*
 * Checks the first tab's project list. The @Before method records the search count, opens the main
 * activity and waits for 13 adapter items: two header cells plus 11 projects. Tests tap the
 * category grid, the region and sort radio groups, the search box, the rows and the price tips.
 * They read names back through awaitNames, which returns the whole order of project names. Search
 * counts are compared with searchesBefore, so they are measured from the moment the tab opens.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.zb.cn.zb.OrderTestSupport;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The projects tab (tab 0): search, category / region / sort filters, paging, refresh, price tips.
 */
public class ProjectFragmentTest extends OrderTestSupport {
	/**
	 * Log prefix of the search request, counted with StubServer.count.
	 */
	private static final String SEARCH = "REQ POST /V1/Project/Search/";
	private ProjectFragment fragment;
	private View view;
	private SuperRecyclerView list;
	private int searchesBefore;

	@Before
	public void openTab() throws Exception {
		searchesBefore = StubServer.count(SEARCH);
		startMain();
		fragment = screen(ProjectFragment.class);
		view = fragment.getView();
		list = (SuperRecyclerView) view.findViewById(R.id.recyclerview);
		awaitNames(13);
	}

	/** Waits until the list holds count rows (two header cells included), then names its projects. */
	private List<String> awaitNames(final int count) throws Exception {
		// The item count is checked first. settle then lets the rows bind before their texts are
		// read.
		waitUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
		settle();
		List<String> names = new ArrayList<String>();
		// Positions 0 and 1 are header cells, so names start at index 2. For example, count 13
		// yields 11 names and count 3 yields one.
		for (int i = 2; i < count; i++) {
			names.add(text(row(list, i), R.id.id_tv));
		}
		return names;
	}

	@Test
	public void listsAllProjectsPageByPageAndOpensOne() throws Exception {
		// 11 projects in pages of 10: the second page is appended once the first is shown, nothing twice
		assertEquals(Arrays.asList("韩式双眼皮", "假体隆鼻", "光子嫩肤", "自体脂肪隆胸", "热玛吉抗衰", "隐形牙齿矫正",
				"FUE无痕植发", "发际线调整", "眉毛种植", "胡须种植", "激光脱毛"), awaitNames(13));
		// Two searches, one per page: the first page holds 10 projects and the second holds 1,
		// giving 11 projects and 13 items.
		assertEquals(searchesBefore + 2, StubServer.count(SEARCH));
		View first = row(list, 2);
		assertEquals("王丽 主任医师", text(first, R.id.doctor_tv));
		assertEquals("北京美丽医院", text(first, R.id.hospital_tv));
		assertEquals("￥4200.00", text(first, R.id.nofriend_tv));
		assertEquals("已预约(129)", text(first, R.id.yuyuenum_tv));
		assertEquals(View.VISIBLE, first.findViewById(R.id.flag_iv).getVisibility());
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.flag_iv).getVisibility());

		// Row 3 is the second project. Tapping its image opens that project's detail, which must
		// bind the name 假体隆鼻.
		row(list, 3).findViewById(R.id.item_iv).performClick();
		ProjectDetailFragment detail = screen(ProjectDetailFragment.class);
		assertNotNull(detail);
		waitUntil("detail", () -> "假体隆鼻".equals(text(detail.getView(), R.id.project_name_tv)));
	}

	@Test
	public void filtersByCategoryRegionSortAndSearchText() throws Exception {
		// categories 0-9 (the parser drops 10): tap 眼部 (id 1), its cell then shows its name
		GridView categories = (GridView) view.findViewById(R.id.item_gv);
		settle();
		// Ten cells are shown in the category grid.
		assertEquals(10, categories.getAdapter().getCount());
		// Cell 1 filters the list to one project, so there are 3 items (2 headers plus 1). The
		// cell then shows its name layer, and tapping text_rl clears the filter back to 13.
		categories.getChildAt(1).findViewById(R.id.img_rl).performClick();
		assertEquals(Arrays.asList("韩式双眼皮"), awaitNames(3));
		assertEquals("眼部", text(categories.getChildAt(1), R.id.item_tv));
		assertEquals(View.VISIBLE, categories.getChildAt(1).findViewById(R.id.text_rl).getVisibility());
		categories.getChildAt(1).findViewById(R.id.text_rl).performClick();
		awaitNames(13);

		// region 上海
		view.findViewById(R.id.group1_tv).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.radiogroup_ll).getVisibility());
		RadioGroup regions = (RadioGroup) view.findViewById(R.id.radiogroup1);
		assertEquals(Arrays.asList("全部城市", "北京", "上海", "广州"), texts(regions));
		// Child 2 of the four options is 上海. Picking it hides the panel, copies the name into
		// group1_tv and leaves 3 projects, which is 5 items.
		regions.getChildAt(2).performClick();
		assertEquals(View.GONE, view.findViewById(R.id.radiogroup_ll).getVisibility());
		assertEquals("上海", text(view, R.id.group1_tv));
		assertEquals(Arrays.asList("光子嫩肤", "自体脂肪隆胸", "热玛吉抗衰"), awaitNames(5));

		// cheapest first
		view.findViewById(R.id.group3_tv).performClick();
		RadioGroup sorts = (RadioGroup) view.findViewById(R.id.radiogroup3);
		assertEquals(Arrays.asList("默认排序", "价格从低到高", "价格从高到低", "预约最多"), texts(sorts));
		sorts.getChildAt(1).performClick();
		// The count is already 5 before the new order arrives, so the wait also checks that 热玛吉抗衰
		// has moved to row 3.
		waitUntil("sorted", () -> list.getAdapter().getItemCount() == 5 && "热玛吉抗衰".equals(text(row(list, 3), R.id.id_tv)));
		assertEquals(Arrays.asList("光子嫩肤", "热玛吉抗衰", "自体脂肪隆胸"), awaitNames(5));

		// search text within these filters, then cleared
		EditText search = (EditText) view.findViewById(R.id.search_et);
		search.setText("隆");
		// The search action keeps the region and sort filters, so only one project matches.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("自体脂肪隆胸"), awaitNames(3));
		// Clearing the text reloads within the same filters, which brings back the 3 names.
		view.findViewById(R.id.delete_ib).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, awaitNames(5).size());

		// 全部城市 sends no city again
		view.findViewById(R.id.group1_tv).performClick();
		regions.getChildAt(0).performClick();
		// The price sort stays in force after the region change, which is why 光子嫩肤, not the
		// default first project, leads the full list.
		assertEquals("光子嫩肤", awaitNames(13).get(0));
	}

	@Test
	public void pullToRefreshReloadsFromTheFirstPage() throws Exception {
		int before = StubServer.count(SEARCH);
		SwipeRefreshLayout swipe = list.getSwipeToRefresh();
		// The refresh listener is read by reflection from the private mListener field of
		// SwipeRefreshLayout and called directly, as a pull would do.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// Two more searches are expected: page one again, then page two.
		waitUntil("both pages again", () -> StubServer.count(SEARCH) == before + 2);
		// A set of 11 distinct names shows that no project appears twice after the reload.
		assertEquals(11, new java.util.HashSet<String>(awaitNames(13)).size());
	}

	@Test
	public void priceTipsShowForTwoSeconds() throws Exception {
		View row = row(list, 2);
		View tip = view.findViewById(R.id.tip_rl);
		row.findViewById(R.id.nofriend_iv).performClick();
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("无人推荐，然慕整吧美名而来，特奉此优惠价", text(view, R.id.tip_tv));
		// Idling the main looper for 2100 ms, just past two seconds, lets the tip's delayed hide
		// run.
		ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, tip.getVisibility());
		row.findViewById(R.id.gfriendshow_tv).performClick();
		assertEquals("有闺蜜因整吧美艳蜕变，后而吐血力荐，特享此价", text(view, R.id.tip_tv));
	}

	/**
	 * Reads every radio child's label in order, casting each child to TextView.
	 */
	private static List<String> texts(RadioGroup group) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return texts;
	}
}
