/*
 * Tests today's report on the seed user's completed order 601. The setup logs in, starts the main
 * activity and opens the order list. Each test then opens the report form from the order row.
 * Pictures are chosen by answering the image picker's result directly. openReport sets the view
 * field that pick and the assertions read, so it must come first.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.OrderTestSupport;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.utils.DateUtil;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Today's report of the seed user's completed order 601 ("写报告" in "我的订单"): text and pictures.
 */
public class EditReportFragmentTest extends OrderTestSupport {
	/**
	 * The stub server logs each create request under this prefix, and counting it shows whether a
	 * submit sent anything.
	 */
	private static final String CREATE = "REQ POST /V1/Report/Create/";
	private MainActivity main;
	private SuperRecyclerView orders;
	private View view;

	@Before
	public void openOrders() throws Exception {
		loginSeedUser();
		main = startMain();
		orders = openMyOrders(main, 2);
	}

	/** Opens the report of order 601 and waits for today's saved one (if any) to be answered. */
	private void openReport() throws Exception {
		// Row 1 of the order list holds order 601 and its report button.
		row(orders, 1).findViewById(R.id.report_bt).performClick();
		view = screen(EditReportFragment.class).getView();
		waitUntil("today's report", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Picks the picture at path for the slot with that id through the image picker. */
	private void pick(int slot, String path) {
		view.findViewById(slot).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The picker is asked for at most one picture per slot.
		assertEquals(1, picker.intent.getIntExtra("max_select_count", 0));
		ArrayList<String> result = new ArrayList<String>();
		result.add(path);
		// Handing the path back as select_result with RESULT_OK stands for the user choosing it.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
		settle();
	}

	@Test
	public void savesTodaysReportWithItsPicture() throws Exception {
		openReport();
		assertEquals("写报告", text(view, R.id.title_text));
		// The date label starts with today's date, followed by the day count.
		assertTrue(text(view, R.id.curr_report_date_tv).startsWith(DateUtil.getCurrentDate() + "  第 "));
		// Slot 2 stays hidden until slot 1 holds a picture.
		assertEquals(View.GONE, view.findViewById(R.id.real2_iv).getVisibility());

		File picture = new File(main.getCacheDir(), "after.png");
		FileOutputStream out = new FileOutputStream(picture);
		// A real 16×16 PNG is written so the chosen file can be decoded like a photo.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pick(R.id.real1_iv, picture.getPath());
		// The chosen path is kept as the slot's tag, and the next slot is then shown.
		assertEquals(picture.getPath(), view.findViewById(R.id.real1_iv).getTag());
		assertEquals(View.VISIBLE, view.findViewById(R.id.real2_iv).getVisibility());

		((EditText) view.findViewById(R.id.evaluate_et)).setText("消肿了一些");
		view.findViewById(R.id.submit_bt).performClick();
		waitUntil("saved", () -> "创建成功".equals(latestToast()));
		// A successful save closes the report screen.
		assertNull(screen(EditReportFragment.class));

		openReport();
		assertEquals("消肿了一些", text(view, R.id.evaluate_et));
		// Reopening fills slot 1 from the saved report, so its tag is set again.
		assertNotNull("the saved picture fills slot 1", view.findViewById(R.id.real1_iv).getTag());
		assertEquals(View.VISIBLE, view.findViewById(R.id.real2_iv).getVisibility());
		System.gc();
		// Picasso batches its answers 200 ms late, on the simulated clock that settle moves on
		waitUntil("the saved picture re-saved as a file", () -> {
			settle();
			return view.findViewById(R.id.real1_iv).getTag() instanceof File;
		});
	}

	@Test
	public void emptyTextIsNamedAndNothingIsSent() throws Exception {
		openReport();
		((EditText) view.findViewById(R.id.evaluate_et)).setText("");
		// The count is taken first so creates from earlier tests do not affect the comparison.
		int sent = StubServer.count(CREATE);
		view.findViewById(R.id.submit_bt).performClick();
		assertEquals("请填写评价内容", latestToast());
		settle();
		// Even after settling, no create request has been added, and the screen stays open.
		assertEquals(sent, StubServer.count(CREATE));
		assertNotNull(screen(EditReportFragment.class));
	}

	@Test
	public void failureAfterLeavingTheReportIsStillShown() throws Exception {
		openReport();
		((EditText) view.findViewById(R.id.evaluate_et)).setText("消肿了一些");
		// A failed submit is answered only after the screen has been popped off the back stack.
		failAfterLeaving(() -> view.findViewById(R.id.submit_bt).performClick(), () -> main.getFragmentManager().popBackStackImmediate());
	}
}
