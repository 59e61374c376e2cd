package app.zb.cn.zb.fragments;

import static app.zb.cn.zb.AccountScreens.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;

public class MyMessageFragmentTest extends AppTestBase {

	/** An order made directly at the server (setup): the server writes the user a message for it. */
	private static void orderFor(String uid) throws Exception {
		String answer = http("POST", "http://app.server.example/V1/Order/CreateProject/", "uid=" + uid + "&pid=101&mobileno=13800138000&remark=&isloan=false");
		assertTrue(answer, answer.contains("\"code\":\"200\""));
	}

	/** The text of a row's view (scrolled into sight first). */
	private static String row(RecyclerView list, int position, int viewId) {
		return text(DoctorFragmentTest.row(list, position), viewId);
	}

	@Test
	public void listsUserMessagesByPagesAndRefreshes() throws Exception {
		for (int i = 0; i < 10; i++) {
			orderFor("1001");
		}
		loginSeedUser();
		MainActivity main = startMain();
		main.findViewById(R.id.tab_personal_rb).performClick();
		screen(PersonalFragment.class).getView().findViewById(R.id.message_tv).performClick();
		MyMessageFragment messages = screen(MyMessageFragment.class);
		SuperRecyclerView recycler = (SuperRecyclerView) messages.getView().findViewById(R.id.recyclerview);
		RecyclerView list = recycler.getRecyclerView();
		assertEquals("我的消息", text(messages.getView(), R.id.title_text));
		// 2 seed messages + 10 order messages; pages of 10, newest first
		waitUntil("page 1", () -> list.getAdapter().getItemCount() == 10);
		assertTrue(StubServer.logged("REQ POST /V1/Push/List/ uid=1001"));
		assertEquals("订单已创建", row(list, 0, R.id.tip_tv));
		String newest = row(list, 0, R.id.content_tv);

		list.scrollBy(0, 10000);
		waitUntil("page 2", () -> list.getAdapter().getItemCount() == 12);
		assertEquals("欢迎", row(list, 11, R.id.tip_tv));
		assertEquals("2016-02-28 09:00:00", row(list, 11, R.id.sendtime_tv));

		// a new message, then pull to refresh (the pull gesture's animation does not run here: its listener is called)
		orderFor("1001");
		messages.onRefresh();
		waitUntil("refreshed", () -> list.getAdapter().getItemCount() == 10);
		assertEquals(newest, row(list, 1, R.id.content_tv));
		assertTrue(row(list, 0, R.id.content_tv).startsWith("您的订单"));
		assertNotEquals(newest, row(list, 0, R.id.content_tv));
	}

	@Test
	public void failureAfterLeavingTheMessagesIsStillShown() throws Exception {
		loginSeedUser();
		MainActivity main = startMain();
		failAfterLeaving(() -> main.addMyMessageFragment(), () -> main.getFragmentManager().popBackStackImmediate());
	}
}
