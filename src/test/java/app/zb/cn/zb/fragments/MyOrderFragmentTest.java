/*
 * Checks the seed user's order list. The unpaid first row shows name, price, state, doctor and
 * hospital, with only the pay button. The completed second row hides pay and shows the report
 * button. Its evaluation and report buttons each open a screen for that same project.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.OrderTestSupport;
import app.zb.cn.zb.R;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;

/**
 * "我的订单" of the seed user: unpaid order 602 offers paying (see PayOrderActivityTest), completed order 601
 * offers the evaluation and the report.
 */
public class MyOrderFragmentTest extends OrderTestSupport {

	@Test
	public void listsTheUsersOrdersWithWhatEachOffers() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		SuperRecyclerView orders = openMyOrders(main, 2);
		assertEquals("我的订单", text(screen(MyOrderFragment.class).getView(), R.id.title_text));

		View unpaid = row(orders, 0);
		assertEquals("光子嫩肤", text(unpaid, R.id.project_name_tv));
		assertEquals("780.00", text(unpaid, R.id.project_price_tv));
		assertEquals("待支付", text(unpaid, R.id.state_tv));
		assertEquals("金敏智", text(unpaid, R.id.doctor_name_tv));
		assertEquals("上海华美医院", text(unpaid, R.id.doctor_hospital_tv));
		// Button visibility follows the state: an unpaid order offers only paying.
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.pay_bt).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.evaluation_bt).getVisibility());
		assertEquals(View.GONE, unpaid.findViewById(R.id.report_bt).getVisibility());

		View completed = row(orders, 1);
		assertEquals("韩式双眼皮", text(completed, R.id.project_name_tv));
		assertEquals("已完成", text(completed, R.id.state_tv));
		assertEquals(View.GONE, completed.findViewById(R.id.pay_bt).getVisibility());
		assertEquals(View.VISIBLE, completed.findViewById(R.id.report_bt).getVisibility());
		completed.findViewById(R.id.evaluation_bt).performClick();
		assertEquals("韩式双眼皮", text(screen(EvaluateFragment.class).getView(), R.id.project_name_tv));
		// Going back from the evaluation returns to the list, so the completed row's report button
		// can still be tapped.
		screen(EvaluateFragment.class).getView().findViewById(R.id.title_left_button).performClick();
		completed.findViewById(R.id.report_bt).performClick();
		assertEquals("韩式双眼皮", text(screen(EditReportFragment.class).getView(), R.id.project_name_tv));
	}

	@Test
	public void failureAfterLeavingTheListIsStillShown() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		// The same leave-then-fail check as on other screens: the list is added by the main
		// activity and left by popping the back stack.
		failAfterLeaving(() -> main.addMyOrderFragment(), () -> main.getFragmentManager().popBackStackImmediate());
	}
}
