/*
 * Checks the comment list of story 501, opened from the story's link to all its comments. Comments
 * come newest first and two pages at a time, and a refresh starts again from page 1. openComments
 * stores the screen and its list in fields that firstRow reads, so it has to run first.
 */
package app.zb.cn.zb.fragments;

import static org.junit.Assert.assertEquals;

import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StoryTestBase;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;

/** All comments of a story. */
public class CommentFragmentTest extends StoryTestBase {

	private CommentFragment screen;
	private SuperRecyclerView list;

	private void openComments(String alid) throws Exception {
		MainActivity main = startMain();
		openStory(main, alid).findViewById(R.id.all_pingjia_tv).performClick();
		screen = screen(CommentFragment.class);
		list = (SuperRecyclerView) screen.getView().findViewById(R.id.recyclerview);
		assertEquals("评论列表", text(screen.getView(), R.id.title_text));
	}

	private String firstRow(int id) {
		// The screen settles before the first visible row is read, so the text belongs to the data
		// just bound.
		settle();
		return text(list.getRecyclerView().getChildAt(0), id);
	}

	@Test
	public void listsCommentsNewestFirstPageByPage() throws Exception {
		for (int i = 1; i <= 10; i++) {
			post("/V1/Case/Comment/", "uid", "1002", "caseid", "501", "content", "第" + i + "条");
		}
		openComments("501");
		// Ten posted comments plus the two already on story 501 make 12, which arrive over two
		// pages.
		waitUntil("two pages of 12 comments", () -> list.getAdapter().getItemCount() == 12);
		assertEquals("第10条", firstRow(R.id.commont_tv));
		assertEquals("小雅", firstRow(R.id.user_name_tv));

		post("/V1/Case/Comment/", "uid", "1001", "caseid", "501", "content", "谢谢大家");
		screen.onRefresh();
		// A refresh reloads page 1 only: 10 rows, led by the comment just posted.
		waitUntil("refreshed from page 1", () -> list.getAdapter().getItemCount() == 10 && "谢谢大家".equals(firstRow(R.id.commont_tv)));
		assertEquals("小美", firstRow(R.id.user_name_tv));
		list.getRecyclerView().scrollToPosition(9);
		// Scrolling to position 9, the end of page 1, loads page 2 and brings the total to 13.
		waitUntil("scrolled to page 2", () -> list.getAdapter().getItemCount() == 13);
	}
}
