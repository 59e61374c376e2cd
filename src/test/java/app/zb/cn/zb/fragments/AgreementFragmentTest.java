/*
 * Tests the escort booking form reached from the tab_big_hero_rb tab, checking the screen and what
 * the server records. openForm starts main and opens the form. waitForServices waits until the
 * server's service list has tagged server2_rb. tapRow and click touch wheels and buttons, then run
 * the main looper so their effects show before any assertion. orders reads a user's orders
 * straight from the server over HTTP and parses them with the app's MyOrderParser.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.PayOrderActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.parser.BaseModel;
import app.zb.cn.zb.parser.MyOrderParser;
import app.zb.cn.zb.utils.AppUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AgreementFragmentTest extends AppTestBase {

	private MainActivity main;
	private View form;

	/** Opens the booking form from the 大白 tab and waits for the escort services. */
	private void openForm() throws Exception {
		main = startMain();
		main.findViewById(R.id.tab_big_hero_rb).performClick();
		screen(BigHeroFragment.class).getView().findViewById(R.id.agreement_tv).performClick();
		form = screen(AgreementFragment.class).getView();
	}

	private void waitForServices() throws Exception {
		waitUntil("escort services", () -> form.findViewById(R.id.server2_rb).getTag() != null);
	}

	/** Taps the row that many rows below the wheel's middle one; the wheel scrolls it to the middle. */
	private static void tapRow(WheelView wheel, int rows) {
		// Target y is the wheel's middle plus rows times child 0's height. For example, a 300 px
		// wheel with 50 px rows gives y = 150 + 2 × 50 = 250 for rows = 2.
		float y = wheel.getHeight() / 2f + rows * wheel.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// 600 ms of looper time lets the wheel scroll the tapped row to the middle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private void click(int id) {
		form.findViewById(id).performClick();
		// Runs what the click posted to the main looper before the caller checks the form.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's orders, newest first, as the server lists them. */
	private static List<MyOrderParser.MyOrderModel> orders(String uid) throws Exception {
		// Asks the server directly for page 1 of 10, so the test sees what was stored rather than
		// what the app shows.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/V1/Order/List/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("uid=" + uid + "&page=1&pagesize=10").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			BaseModel model = MyOrderParser.parser(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			// The parsed result is cast to the order list the caller indexes.
			return (List<MyOrderParser.MyOrderModel>) model.getResultClass();
		}
	}

	@Test
	public void booksAnEscortForTheChosenTimeAndPlaceThenOpensPayment() throws Exception {
		loginSeedUser();
		openForm();
		waitForServices();
		// Picks the second service, whose full-day price is checked on the payment screen.
		click(R.id.server2_rl);

		click(R.id.date_tv);
		assertEquals(View.VISIBLE, form.findViewById(R.id.date_ll).getVisibility());
		// Moving wheel_2 one row, wheel_3 two rows and wheel_4 one row gives day 2 at 03:30 of the
		// current month, as the next assertion expects.
		tapRow((WheelView) form.findViewById(R.id.wheel_2), 1);
		tapRow((WheelView) form.findViewById(R.id.wheel_3), 2);
		tapRow((WheelView) form.findViewById(R.id.wheel_4), 1);
		click(R.id.ok_button);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		assertEquals("预约时间    " + month + "月2日  03:30", ((TextView) form.findViewById(R.id.date_tv)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.date_ll).getVisibility());

		click(R.id.address_tv);
		// Province two rows down and city one row down give 广东省深圳市, which fills the address field;
		// the street is appended after it.
		tapRow((WheelView) form.findViewById(R.id.wheel_province), 2);
		tapRow((WheelView) form.findViewById(R.id.wheel_city), 1);
		click(R.id.ok_city_button);
		EditText address = (EditText) form.findViewById(R.id.address_et);
		assertEquals("广东省深圳市", address.getText().toString());
		address.append("南山区科技园1号");
		((EditText) form.findViewById(R.id.remarke_et)).setText("请提前到");
		click(R.id.submit_bt);

		// The booking goes through the server before payment opens, so the test polls until main
		// has started an activity.
		waitUntil("payment screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		View payment = Robolectric.buildActivity(PayOrderActivity.class, pay).setup().get().getWindow().getDecorView();
		assertEquals("大白陪护(全天)", text(payment, R.id.order_name_tv));
		assertEquals("￥500.00", text(payment, R.id.yuanjia_tv));
		assertEquals("￥500.00", text(payment, R.id.my_price_tv));
		assertEquals("￥0", text(payment, R.id.foregift_tv));
		assertEquals("￥500.00", text(payment, R.id.less_price_tv));
		assertNull("form left", screen(AgreementFragment.class));

		// The newest order of user 1001 must be this booking. Its id must match the payment
		// intent, its state must be "0", and its time must fall in this year and month.
		MyOrderParser.MyOrderModel order = orders("1001").get(0);
		assertEquals(pay.getStringExtra("OrderId"), order.getOid());
		assertEquals("大白陪护(全天)", order.getEscortname());
		assertEquals("0", order.getOrderstate());
		assertEquals(String.format("%d-%02d-02 03:30:00", Calendar.getInstance().get(Calendar.YEAR), month), order.getOperatetime());
	}

	@Test
	public void bookingWithNoAddressSendsNothing() throws Exception {
		// User 1002 is set by saved id alone, without loginSeedUser.
		AppUtil.saveParam("uId", "1002");
		openForm();
		waitForServices();
		click(R.id.server1_rl);
		click(R.id.submit_bt);
		assertEquals("请选择地址", latestToast());
		// The server log must hold no booking request from this user.
		assertFalse(StubServer.logged("REQ POST /V1/Order/CreateBaymax/ uid=1002"));
	}

	@Test
	public void bookingBeforeTheServicesArriveFetchesThemAgain() throws Exception {
		AppUtil.saveParam("uId", "1002");
		// With the server stopped, the form's service request fails; finally restarts the server
		// so the rest of the test has one.
		StubServer.stop();
		try {
			openForm();
			// Waits until the latest dialog has closed after the failed fetch.
			waitUntil("the service list to fail", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.start();
		}
		click(R.id.server1_rl);
		click(R.id.submit_bt);
		// Submitting with no services loaded shows this toast and fetches again, which now
		// succeeds.
		assertEquals("获取大白服务列表失败，正在重新获取...", latestToast());
		waitForServices();
		assertFalse(StubServer.logged("REQ POST /V1/Order/CreateBaymax/"));
	}
}
