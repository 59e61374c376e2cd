/*
 * Drives the favourites screen against the stub server: the seed user's favourite doctor and
 * project appear in their tabs, a long press asks for confirmation before the delete request goes
 * out, and tapping a tab again after paging shows its first page. longPressAndAnswer is the shared
 * step. It long-presses a row, checks the dialog intent and request code, and builds that dialog
 * as an activity. It then clicks ok or cancel and feeds the dialog's result back into the main
 * activity, which is how the fragment learns the answer. Each test logs in the seed user before
 * starting the main activity.
 */
package app.zb.cn.zb.fragments;

import static app.zb.cn.zb.fragments.DoctorFragmentTest.list;
import static app.zb.cn.zb.fragments.DoctorFragmentTest.row;
import static app.zb.cn.zb.fragments.DoctorFragmentTest.starred;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.zb.cn.zb.AlertDialog;
import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;
import app.zb.cn.zb.StubServer;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CollectFragmentTest extends AppTestBase {

	/** Long-presses the row view, answers the confirm dialog it opens with ok or cancel, and hands the result back. */
	private static void longPressAndAnswer(MainActivity main, View rowView, boolean ok) {
		rowView.performLongClick();
		// The long press starts the dialog for a result, and its request code must be
		// REQUEST_CODE_CANCEL_CONNLECT so that the answer is routed back to the fragment's
		// cancel-favourite handling.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AlertDialog.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(CollectFragment.REQUEST_CODE_CANCEL_CONNLECT, asked.requestCode);
		// Building the dialog from the very intent that was started gives it the extras the
		// fragment put in, so the message checked next is the one the fragment asked for.
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, asked.intent).setup().get();
		assertEquals("确定要取消收藏吗？", text(dialog.findViewById(android.R.id.content), R.id.msg_tv));
		dialog.findViewById(ok ? R.id.ok_bt : R.id.cancel_bt).performClick();
		// The result is delivered with the original intent so the main activity hands it to
		// whoever asked with that request code; without this step the fragment never hears ok or
		// cancel and nothing changes.
		shadowOf(main).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void collectedDoctorShowsInDoctorTabAndCancelRemovesIt() throws Exception {
		loginSeedUser();
		final MainActivity main = startMain();
		main.addCollectFragment();
		final CollectFragment screen = screen(CollectFragment.class);
		final View view = screen.getView();
		assertEquals("我的收藏", text(view, R.id.title_text));
		final RecyclerView doctors = list(screen, R.id.doctor_recyclerview);
		// Tapping the doctor tab shows the doctor list and hides the project list; the two lists
		// share one screen.
		view.findViewById(R.id.doctor_tv).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.doctor_recyclerview).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.project_recyclerview).getVisibility());
		// The seed user starts with one favourite doctor, 王丽.
		waitUntil("favourite doctor", () -> doctors.getAdapter().getItemCount() == 1);
		assertEquals("王丽", text(row(doctors, 0), R.id.doctor_name_tv));

		// collect 金敏智 on her detail, come back and pull to refresh: she is first
		final View detail = DoctorDetailFragmentTest.open(main, "203").getView();
		waitUntil("detail", () -> text(detail, R.id.doctor_name_tv).equals("金敏智"));
		detail.findViewById(R.id.collect_tv).performClick();
		waitUntil("collected", () -> "收藏成功".equals(latestToast()));
		detail.findViewById(R.id.title_left_button).performClick();
		((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
		// After collecting 金敏智 on her detail, a refresh brings two favourites back, the newer one
		// first.
		waitUntil("refreshed", () -> doctors.getAdapter().getItemCount() == 2);
		View newest = row(doctors, 0);
		assertEquals("金敏智", text(newest, R.id.doctor_name_tv));
		assertTrue(starred(newest, R.id.doctor_star5_iv));
		assertEquals("王丽", text(row(doctors, 1), R.id.doctor_name_tv));

		// the dialog's cancel keeps the favourite and sends nothing
		longPressAndAnswer(main, row(doctors, 0).findViewById(R.id.item_rl), false);
		// Waiting for something that must not happen cannot use waitUntil, so a fixed pause gives
		// a wrongly sent delete time to reach the stub server's log before checking that it is
		// absent.
		Thread.sleep(300);
		assertFalse(StubServer.logged("REQ POST /V1/Collect/Delete/"));
		assertEquals(2, doctors.getAdapter().getItemCount());

		// ok cancels it: the row goes, and the server forgot it
		longPressAndAnswer(main, row(doctors, 0).findViewById(R.id.item_rl), true);
		waitUntil("cancelled", () -> "已取消收藏".equals(latestToast()));
		// The row disappears from the adapter as soon as the confirmed delete is answered.
		assertEquals(1, doctors.getAdapter().getItemCount());
		view.findViewById(R.id.doctor_tv).performClick();
		// Tapping the tab again reloads the list from the server, and the wait ends when the
		// loading dialog closes; a count of 1 then shows the server no longer has the cancelled
		// favourite.
		waitUntil("reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, doctors.getAdapter().getItemCount());
		assertEquals("王丽", text(row(doctors, 0), R.id.doctor_name_tv));

		// a favourite opens its doctor
		row(doctors, 0).findViewById(R.id.item_rl).performClick();
		// Tapping a favourite's row replaces the favourites with that doctor's detail screen.
		final DoctorDetailFragment opened = screen(DoctorDetailFragment.class);
		waitUntil("王丽's detail", () -> text(opened.getView(), R.id.doctor_name_tv).equals("王丽"));
	}

	@Test
	public void projectTabListsAndCancelsFavouriteProjects() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		main.addCollectFragment();
		final CollectFragment screen = screen(CollectFragment.class);
		final RecyclerView projects = list(screen, R.id.project_recyclerview);
		// The seed user starts with one favourite project, 假体隆鼻, shown with its doctor's name and
		// title.
		waitUntil("favourite projects", () -> projects.getAdapter().getItemCount() == 1);
		View only = row(projects, 0);
		assertEquals("假体隆鼻", text(only, R.id.id_tv));
		assertEquals("王丽 主任医师", text(only, R.id.doctor_tv));
		only.findViewById(R.id.item_iv).performClick();
		final View project = screen(ProjectDetailFragment.class).getView();
		waitUntil("project 102", () -> "假体隆鼻".equals(text(project, R.id.project_name_tv)));
		// Popping the back stack returns to the favourites before the same row is long-pressed.
		main.getFragmentManager().popBackStackImmediate();

		// Project rows take the long press on their image view rather than on a row layout.
		longPressAndAnswer(main, only.findViewById(R.id.item_iv), true);
		waitUntil("cancelled", () -> "已取消收藏".equals(latestToast()));
		assertEquals(0, projects.getAdapter().getItemCount());
		// With no rows left, the SuperRecyclerView shows its empty view and its message.
		View empty = ((SuperRecyclerView) screen.getView().findViewById(R.id.project_recyclerview)).getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("小主尚无藏品～", text(empty, R.id.textView));
		// the doctor favourite is untouched
		final RecyclerView doctors = list(screen, R.id.doctor_recyclerview);
		// Cancelling a project leaves the doctor tab's single favourite in place.
		screen.getView().findViewById(R.id.doctor_tv).performClick();
		waitUntil("favourite doctors", () -> doctors.getAdapter().getItemCount() == 1);
	}

	@Test
	public void tappingATabAgainAfterItsLastPageShowsTheFirstPageOnce() throws Exception {
		loginSeedUser();
		// Eleven project and eleven doctor favourites are posted for user 1001, and the waits
		// below expect 11 rows per tab, so each tab needs a second page after its first 10.
		for (int i = 1; i <= 11; i++) {
			StoryTestBase.post("/V1/Project/Collect/", "uid", "1001", "pid", String.valueOf(100 + i));
			StoryTestBase.post("/V1/Doctor/Collect/", "uid", "1001", "doctorid", String.valueOf(200 + i));
		}
		MainActivity main = startMain();
		main.addCollectFragment();
		CollectFragment screen = screen(CollectFragment.class);
		// Each pair holds a tab's view id and its list's id, walked in step with the request names
		// below.
		int[][] tabs = {{R.id.project_tv, R.id.project_recyclerview}, {R.id.doctor_tv, R.id.doctor_recyclerview}};
		String[] requests = {"REQ POST /V1/Project/CollectList/", "REQ POST /V1/Doctor/CollectList/"};
		for (int t = 0; t < tabs.length; t++) {
			String request = requests[t];
			View tabView = screen.getView().findViewById(tabs[t][0]);
			RecyclerView rows = list(screen, tabs[t][1]);
			// The screen opens on the project tab, so only the doctor tab needs a click before its
			// list loads.
			if (t > 0) {
				tabView.performClick(); // the screen opens on the project tab
			}
			waitUntil("both pages of " + request, () -> {
				// Each attempt scrolls 400 pixels further, which makes the list ask for its next
				// page until all 11 rows are there.
				rows.scrollBy(0, 400);
				return rows.getAdapter().getItemCount() == 11;
			});
			// the list may ask for page 2 again once page 1 is shown: what counts is what the tap shows first
			List<Integer> shown = new ArrayList<Integer>();
			// The observer records the item count at each full data change, so the first entry is
			// what the repeated tap shows first.
			rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					shown.add(rows.getAdapter().getItemCount());
				}
			});
			tabView.performClick();
			waitUntil("the list again", () -> !shown.isEmpty());
			// The first change must show 10 rows: page 1 replaces the list rather than being
			// appended to it (21) or leaving the old 11.
			assertEquals(10, (int) shown.get(0));
		}
	}

	@Test
	public void failureAfterLeavingTheFavouritesIsStillShown() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		// One action opens the favourites and the other leaves them by popping the back stack; the
		// test name says a failure answered after leaving is still shown.
		failAfterLeaving(() -> main.addCollectFragment(), () -> main.getFragmentManager().popBackStackImmediate());
	}
}
