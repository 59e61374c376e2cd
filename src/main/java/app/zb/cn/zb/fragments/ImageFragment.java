/*
 * Shows a list of images, either local file paths or web addresses, in a swipeable pager with a
 * current/total counter in the title. The caller hands over the list, a 1-based starting image and
 * the local-or-remote flag through setData(list, int, boolean). The no-argument setData() then
 * builds PageAdapter, hooks the counter to page changes and jumps to the starting page, or leaves
 * the screen if the list is empty. PageAdapter reads the same imageList field, so removing an
 * entry in onClick and notifying the adapter redraws the pager.
 */
package app.zb.cn.zb.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.zb.cn.zb.R;
import app.zb.cn.zb.utils.ToastUtil;

import com.bm.library.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;

public class ImageFragment extends BaseFragment implements View.OnClickListener {
    private Button titleRightMenu1;
    private TextView titleText;
    private ViewPager mPager;

    /**
     * Chooses how instantiateItem loads each entry: true treats it as a file path, false as an
     * address Picasso fetches.
     */
    private boolean isLocation;
    private LinkedList<String> imageList = new LinkedList<>();
    private PageAdapter mAdapter;
    /**
     * currImage is the 1-based page to open on; currPosition is the 0-based page last selected by
     * swiping, and the counter uses it after a delete.
     */
    private int currImage;
    private int currPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.report_image_fragment, container, false);

        initView(contentView);
        initEvent(contentView);

        return contentView;
    }

    private void initView(View contentView) {
        titleRightMenu1 = (Button) contentView.findViewById(R.id.title_menu_right1);
        titleText = (TextView) contentView.findViewById(R.id.title_text);
        mPager = (ViewPager) contentView.findViewById(R.id.pager);

        // Puts 15 dp of gap between pages, converted to pixels; at density 2.0 this is 30 pixels.
        mPager.setPageMargin((int) (15 * getResources().getDisplayMetrics().density));
    }

    private void initEvent(View contentView) {
        contentView.findViewById(R.id.title_left_button).setOnClickListener(this);
        titleRightMenu1.setVisibility(View.GONE);
    }

    @Override
    protected void setData() {
        titleRightMenu1.setText("删除");

        // A null or empty list shows an error toast and pops the fragment instead of building an
        // empty pager.
        if (imageList != null && imageList.size() > 0) {
            titleText.setText("1/" + imageList.size());
            mAdapter = new PageAdapter();
            mPager.setAdapter(mAdapter);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    titleText.setText((position + 1) + "/" + imageList.size());
                    currPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // currImage is 1-based, so with 5 images and currImage 3 the pager opens at index 2; a
            // currImage past the end, such as 6, fails the 5 > 5 test and the pager stays on the
            // first page.
            if (imageList.size() > currImage - 1) {
                mPager.setCurrentItem(currImage - 1);
            }
        } else {
            ToastUtil.showToast(mMainActivity, "查看图片详情失败");
            getFragmentManager().popBackStackImmediate();
        }


    }

    public void setData(LinkedList<String> imageList, int currImage, boolean isLocation) {
        this.imageList = imageList;
        this.currImage = currImage;
        this.isLocation = isLocation;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_button:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.title_menu_right1:
                // Removes the entry at the visible page from the list the adapter shares, then
                // notifies it so the pager shows the shortened list.
                imageList.remove(mPager.getCurrentItem());
                mAdapter.notifyDataSetChanged();
                titleText.setText((currPosition + 1) + "/" + imageList.size());
                if (imageList.size() <= 0) {
                    getFragmentManager().popBackStackImmediate();
                }
                break;
        }
    }

    public class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(mMainActivity);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.enable();
            container.addView(photoView);

            /**
             * 本地文件路径或网络地址
             */
            if (isLocation) {
                // Local entries are wrapped in a File so Picasso reads from disk; the gray
                // placeholder shows while either kind of image loads.
                File file = new File(imageList.get(position));
                Picasso.with(getActivity()).load(file).placeholder(R.color.gray).centerCrop().fit().into(photoView);
            } else {
                Picasso.with(getActivity()).load(imageList.get(position)).placeholder(R.color.gray).fit()
                        .centerCrop().into(photoView);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page tells the pager each old page is gone, so
            // notifyDataSetChanged recreates them all and a deleted image does not stay on screen.
            return POSITION_NONE;
        }
    }
}
