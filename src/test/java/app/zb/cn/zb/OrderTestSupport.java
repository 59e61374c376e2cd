package app.zb.cn.zb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.zb.cn.zb.fragments.MyOrderFragment;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.time.Duration;

/**
 * Helpers of the projects / orders tests: rows of the lists.
 */
public abstract class OrderTestSupport extends AppTestBase {

	/**
	 * Lets the main looper run its frames (layout) for a moment.
	 */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Opens "我的订单" over main and waits until its list holds count orders.
	 */
	public static SuperRecyclerView openMyOrders(MainActivity main, final int count) throws Exception {
		main.addMyOrderFragment();
		final SuperRecyclerView orders = (SuperRecyclerView) screen(MyOrderFragment.class).getView().findViewById(R.id.recyclerview);
		waitUntil("orders", () -> orders.getAdapter().getItemCount() == count);
		return orders;
	}

	/**
	 * The view of the list's row at that adapter position, scrolled into view.
	 */
	public static View row(SuperRecyclerView list, int position) {
		RecyclerView recycler = list.getRecyclerView();
		recycler.scrollToPosition(position);
		for (int i = 0; i < 40; i++) {
			settle();
			RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
			if (holder != null) {
				return holder.itemView;
			}
		}
		assertNotNull("no row " + position, null);
		return null;
	}
}
