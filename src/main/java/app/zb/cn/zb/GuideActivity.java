/*
 * Shows a three-page swipe guide where each page takes its text from PAGES and its background from
 * COLORS at the same index. Only the last page shows a start button, which stores "isFirstIn" as
 * "1", opens MainActivity and closes the guide.
 */
package app.zb.cn.zb;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zb.cn.zb.utils.AppUtil;

/**
 * 首次启动的引导页，最后一页进入主页
 */
public class GuideActivity extends BaseActivity {
	private static final String[] PAGES = {"预约整形项目", "找到好医生", "看看美丽故事"};
	/**
	 * Must stay the same length as PAGES, since instantiateItem indexes both with one position.
	 */
	private static final int[] COLORS = {R.color.purple, R.color.purple_dark, R.color.gray_l3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so identity
				// comparison matches.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh page is inflated without a parent; it is added to the container below
				// and removed again in destroyItem.
				View page = View.inflate(GuideActivity.this, R.layout.guide_page, null);
				page.setBackgroundResource(COLORS[position]);
				((TextView) page.findViewById(R.id.guide_tv)).setText(PAGES[position]);
				// With three pages, only position 2 gets the visible start button.
				if (position == PAGES.length - 1) {
					View startBT = page.findViewById(R.id.guide_start_bt);
					startBT.setVisibility(View.VISIBLE);
					startBT.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppUtil.saveParam("isFirstIn", "1");
							openActivity(MainActivity.class);
							defaultFinish();
						}
					});
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
