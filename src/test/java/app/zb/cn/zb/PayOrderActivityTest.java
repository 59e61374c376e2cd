/*
 * Tests PayOrderActivity on a seed order opened from the order list: the prices shown with
 * onbestie false and true, the results of Alipay and WeChat payment, and prepay answers that fail.
 * Each test logs in the seed user and records how many prepay requests the server has logged, so a
 * test can check that exactly one more was sent. openPayment opens the order list, clicks pay on
 * its first row and builds the payment screen from the intent that click started.
 */
package app.zb.cn.zb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import app.zb.cn.zb.fragments.MyOrderFragment;
import app.zb.cn.zb.utils.AppUtil;

import com.alipay.sdk.app.PayTask;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying the unpaid seed order 602 (光子嫩肤) from "我的订单". The billing stand-ins answer unpaid; one test makes
 * Alipay answer paid through a shadow.
 */
public class PayOrderActivityTest extends OrderTestSupport {
	/**
	 * Prefix of the server log line for a prepay request; the uid and the scheme follow it.
	 */
	private static final String PREPAY = "REQ POST /V1/Order/Prepay/";
	private PayOrderActivity pay;
	private int prepaysBefore;

	/**
	 * Replaces PayTask.pay so it returns an answer with status 9000 wrapping the order info; only
	 * the test that names it in its Config uses it.
	 */
	@Implements(PayTask.class)
	public static class ShadowPaidPayTask {
		@Implementation
		protected String pay(String orderInfo) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
	}

	@Before
	public void login() {
		loginSeedUser();
		prepaysBefore = StubServer.count(PREPAY);
	}

	private void openPayment() throws Exception {
		MainActivity main = startMain();
		// The seed user has two orders; row 0 is the unpaid one whose pay button opens payment.
		SuperRecyclerView orders = openMyOrders(main, 2);
		row(orders, 0).findViewById(R.id.pay_bt).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("602", intent.getStringExtra("OrderId"));
		pay = Robolectric.buildActivity(PayOrderActivity.class, intent).setup().get();
	}

	/**
	 * Reads a text view of the payment screen, unlike the inherited text, which takes a parent
	 * view.
	 */
	private String text(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	@Test
	public void alipayAnswersUnpaid() throws Exception {
		openPayment();
		assertEquals("光子嫩肤", text(R.id.order_name_tv));
		assertEquals("￥1200.00", text(R.id.yuanjia_tv));
		assertEquals("整吧价:", text(R.id.price_type_tv));
		assertEquals("￥780.00", text(R.id.my_price_tv));
		// The amount left to pay is the price minus the deposit: 780 - 100 = 680.
		assertEquals("￥100.00", text(R.id.foregift_tv));
		assertEquals("￥680.00", text(R.id.less_price_tv));

		pay.findViewById(R.id.submit_bt).performClick();
		waitUntil("alipay's answer", () -> "支付失败".equals(latestToast()));
		assertEquals(prepaysBefore + 1, StubServer.count(PREPAY));
		assertTrue("over https", StubServer.logged(PREPAY + " uid=1001 https"));
		// The order list is closed even though this payment failed.
		assertNull("the order list closes for a fresh one", screen(MyOrderFragment.class));
		assertFalse(pay.isFinishing());
		// An unpaid answer sends no broadcast; the paid test checks for the pay_success one.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
	}

	/**
	 * instrumentedPackages lets Robolectric apply the shadow to the Alipay SDK's classes.
	 */
	@Test
	@Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = {"com.alipay"})
	public void paidAlipayTellsTheAppAndCloses() throws Exception {
		openPayment();
		pay.findViewById(R.id.submit_bt).performClick();
		waitUntil("alipay's answer", () -> "支付成功".equals(latestToast()));
		assertTrue(pay.isFinishing());
		Intent paid = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("app.zb.cn.zb.pay_success", paid.getAction());
	}

	@Test
	public void wechatPayNeedsTheWeChatApp() throws Exception {
		AppUtil.saveParam("onbestie", "true");
		openPayment();
		// With onbestie true the lower price applies: 680 - 100 deposit = 580 left.
		assertEquals("闺蜜价:", text(R.id.price_type_tv));
		assertEquals("￥680.00", text(R.id.my_price_tv));
		assertEquals("￥580.00", text(R.id.less_price_tv));

		RadioButton alipay = (RadioButton) pay.findViewById(R.id.alipay_rb);
		RadioButton wxpay = (RadioButton) pay.findViewById(R.id.wxpay_rb);
		// The two radio buttons exclude each other in both directions.
		wxpay.performClick();
		assertFalse(alipay.isChecked());
		pay.findViewById(R.id.submit_bt).performClick();
		// No WeChat app is installed on the simulated device, so the app reports it cannot pay.
		waitUntil("wechat", () -> "你的微信版本不支持支付功能".equals(latestToast()));
		alipay.performClick();
		assertFalse(wxpay.isChecked());
	}

	@Test
	public void refusedPrepayShowsItsError() throws Exception {
		openPayment();
		// Clearing the uid after the screen has loaded makes the prepay request go out without a
		// user, which the server refuses.
		AppUtil.saveParam("uId", "");
		pay.findViewById(R.id.submit_bt).performClick();
		waitUntil("refusal", () -> "获取支付信息失败，请稍后重试".equals(latestToast()));
		assertEquals(prepaysBefore + 1, StubServer.count(PREPAY));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void prepayAnswerThatIsNoJsonObjectClosesTheDialog() throws Exception {
		openPayment();
		// A plain-text body and a JSON array both fail to parse as a JSON object.
		for (String body : new String[]{"Service Unavailable", "[]"}) {
			ShadowToast.reset();
			// Every request is answered with 200 and this body until the try block closes and
			// StubServer starts again.
			try (AutoCloseable server = answerEveryRequest(200, body)) {
				pay.findViewById(R.id.submit_bt).performClick();
				// Waiting on the dialog rather than a toast checks that the progress dialog is
				// dismissed on the bad answer.
				waitUntil("the answer to " + body, () -> !ShadowDialog.getLatestDialog().isShowing());
			}
			assertEquals("网络请求失败，请稍后重试", latestToast());
		}
	}
}
