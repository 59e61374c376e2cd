/*
 * Robolectric tests for the evaluation screen of the seed user's completed order: they fill the
 * four ratings, the text and the real-name box, then check what is sent and what comes back.
 * Before each test, a setup step logs in and opens the order list. Each test then reaches the
 * screen through the second row's evaluation button, and the view field holds that screen's view
 * for the rating and submit helpers. All tests share the same seed order, so no test can assume
 * the form starts empty.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.OrderTestSupport;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Evaluating the seed user's completed order 601, opened from "我的订单".
 */
public class EvaluateFragmentTest extends OrderTestSupport {
	/**
	 * Prefix of the stub server's log line for an evaluation request. Counting it before and after
	 * a submit shows whether anything was sent.
	 */
	private static final String EVALUATE = "REQ POST /V1/Order/UserEvaluate/";
	private MainActivity main;
	private SuperRecyclerView orders;
	private View view;

	@Before
	public void openOrders() throws Exception {
		loginSeedUser();
		main = startMain();
		orders = openMyOrders(main, 2);
	}

	/** Opens the evaluation of order 601 and waits for the earlier one (if any) to be answered. */
	private void openEvaluation() throws Exception {
		row(orders, 1).findViewById(R.id.evaluation_bt).performClick();
		view = screen(EvaluateFragment.class).getView();
		// Fields are used only once the latest dialog has closed, so an earlier request's answer
		// cannot overwrite what the test checks or sets next.
		waitUntil("earlier evaluation", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private RatingBar rating(int id) {
		return (RatingBar) view.findViewById(id);
	}

	/**
	 * The toast is checked straight after the click, with no waiting, so this only suits submits
	 * that stop before any request.
	 */
	private void submitExpecting(String message) {
		view.findViewById(R.id.submit_bt).performClick();
		assertEquals(message, latestToast());
	}

	@Test
	public void submitsAnEvaluationThatShowsWhenOpenedAgain() throws Exception {
		openEvaluation();
		assertEquals("评价", text(view, R.id.title_text));
		assertEquals("王丽", text(view, R.id.doctor_name_tv));
		assertEquals("2016-03-10 09:00:00", text(view, R.id.project_date_tv));
		assertEquals(0f, rating(R.id.zhishu_rb).getRating(), 0f);

		rating(R.id.zhishu_rb).setRating(5);
		rating(R.id.doctor_rb).setRating(4);
		rating(R.id.hospital_rb).setRating(4);
		rating(R.id.server_rb).setRating(3);
		((EditText) view.findViewById(R.id.evaluate_et)).setText("医生很耐心");
		((CheckBox) view.findViewById(R.id.real_name_cb)).setChecked(true);
		view.findViewById(R.id.submit_bt).performClick();
		waitUntil("evaluated", () -> "评价成功".equals(latestToast()));
		// Once the success toast shows, the evaluation screen is gone from the stack.
		assertNull(screen(EvaluateFragment.class));

		// Reopening the screen loads the stored evaluation: the same 5, 4, 4 and 3 stars, the text
		// and the checked box come back.
		openEvaluation();
		assertEquals(5f, rating(R.id.zhishu_rb).getRating(), 0f);
		assertEquals(4f, rating(R.id.doctor_rb).getRating(), 0f);
		assertEquals(4f, rating(R.id.hospital_rb).getRating(), 0f);
		assertEquals(3f, rating(R.id.server_rb).getRating(), 0f);
		assertEquals("医生很耐心", text(view, R.id.evaluate_et));
		assertTrue(((CheckBox) view.findViewById(R.id.real_name_cb)).isChecked());
	}

	@Test
	public void eachMissingRatingOrTextIsNamedAndNothingIsSent() throws Exception {
		openEvaluation();
		// an evaluation another test made may have filled the form
		for (int id : new int[]{R.id.zhishu_rb, R.id.doctor_rb, R.id.hospital_rb, R.id.server_rb}) {
			rating(id).setRating(0);
		}
		((EditText) view.findViewById(R.id.evaluate_et)).setText("");
		// Taken before any submit. Each missing field stops the submit locally, so the count must
		// be unchanged at the end.
		int sent = StubServer.count(EVALUATE);
		// Validation runs in a fixed order: recommendation rating, doctor, hospital, service, then
		// text. Filling one field moves the toast on to the next missing one.
		submitExpecting("请选择推荐指数");
		rating(R.id.zhishu_rb).setRating(4);
		submitExpecting("请对医生进行评价");
		rating(R.id.doctor_rb).setRating(4);
		submitExpecting("请对医院进行评价");
		rating(R.id.hospital_rb).setRating(4);
		submitExpecting("请对大白服务进行评价");
		rating(R.id.server_rb).setRating(4);
		submitExpecting("请填写评价内容");
		// settle lets queued work run first, so a late request would still show up in the count.
		settle();
		assertEquals(sent, StubServer.count(EVALUATE));
		assertNotNull(screen(EvaluateFragment.class));
	}

	@Test
	public void failureAfterLeavingTheEvaluationIsStillShown() throws Exception {
		// The first action opens the evaluation and the second leaves it by popping the back
		// stack. The shared helper checks that a failure arriving afterwards still shows.
		failAfterLeaving(() -> row(orders, 1).findViewById(R.id.evaluation_bt).performClick(), () -> main.getFragmentManager().popBackStackImmediate());
	}
}
