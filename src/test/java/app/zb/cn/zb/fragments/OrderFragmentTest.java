/*
 * Tests for the booking form reached from project 101's detail page. Setup logs in, adds the
 * detail screen, waits until the project name has loaded, then taps the booking button, so each
 * test starts on a filled form. A good submit starts the payment activity with the new order id
 * and project, closes the form, and puts the order first in the user's list. A refused submit
 * toasts and stays on the form.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.OrderTestSupport;
import app.zb.cn.zb.PayOrderActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.parser.ProjectDetailParser;
import app.zb.cn.zb.parser.ProjectModel;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Before;
import org.junit.Test;

/**
 * Booking a project from its detail ("立即预约"): the order form, then the payment screen.
 */
public class OrderFragmentTest extends OrderTestSupport {
	private MainActivity main;
	private View view;

	@Before
	public void openForm() throws Exception {
		loginSeedUser();
		main = startMain();
		ProjectModel model = new ProjectModel();
		model.setId("101");
		main.addProjectDetailFragment(model);
		final View detail = screen(ProjectDetailFragment.class).getView();
		// Waiting for a non-empty name makes sure the detail has loaded before the booking button
		// is tapped.
		waitUntil("detail", () -> text(detail, R.id.project_name_tv).length() > 0);
		detail.findViewById(R.id.reservation_now_bt).performClick();
		view = screen(OrderFragment.class).getView();
	}

	@Test
	public void createsAnUnpaidOrderAndOpensItsPayment() throws Exception {
		assertEquals("韩式双眼皮", text(view, R.id.project_name_tv));
		assertEquals("整吧价", text(view, R.id.price_type_tv));
		assertEquals("￥4200.00", text(view, R.id.pingtaijia_tv));
		assertEquals("￥500.00", text(view, R.id.foregift_tv));
		// The balance is the price minus the deposit: 4200.00 - 500.00 = 3700.00.
		assertEquals("￥3700.00", text(view, R.id.less_price_tv));
		assertEquals("￥300.00", text(view, R.id.big_hero_price_tv));
		// The mobile field is prefilled with the logged-in user's number.
		assertEquals("13800138000", text(view, R.id.mobile_et));

		((EditText) view.findViewById(R.id.remarke_et)).setText("周六上午");
		view.findViewById(R.id.submit_bt).performClick();
		// peek leaves the intent queued, so the next line can take it.
		waitUntil("payment", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		String orderId = pay.getStringExtra("OrderId");
		assertNotNull(orderId);
		ProjectDetailParser.ProjectDetailModel project = pay.getParcelableExtra("ProjectDetailModel");
		assertEquals("101", project.getPid());
		assertNull("the form closes", screen(OrderFragment.class));

		// the new order is the user's newest, unpaid
		SuperRecyclerView orders = openMyOrders(main, 3);
		View newest = row(orders, 0);
		assertEquals("韩式双眼皮", text(newest, R.id.project_name_tv));
		assertEquals("待支付", text(newest, R.id.state_tv));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.pay_bt).getVisibility());
	}

	@Test
	public void refusedOrderStaysOnTheForm() throws Exception {
		((EditText) view.findViewById(R.id.mobile_et)).setText("123");
		view.findViewById(R.id.submit_bt).performClick();
		waitUntil("refusal", () -> "下单失败，请稍后重试".equals(latestToast()));
		// No payment activity starts on a refusal.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(screen(OrderFragment.class));
	}

	@Test
	public void showsTheLoanIntroduction() throws Exception {
		view.findViewById(R.id.whats_loan_tv).performClick();
		View page = screen(WebViewFragment.class).getView();
		assertEquals("\"变美贷款\"介绍", text(page, R.id.title_text));
		assertEquals("https://app.service.example/static/loan-intro.html",
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
