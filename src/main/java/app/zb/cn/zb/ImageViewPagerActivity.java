/*
 * Shows a swipeable, zoomable gallery of images described by the ImageModel passed in the Intent
 * under "ImageModel". The page count and image URLs come from getImageModelList when it is
 * non-null, otherwise from getImageNameList. Each page is a PhotoView filled by the shared
 * ImageLoader. The title shows "current/total" and changes with each page, and the pager opens at
 * getCurrSelector, which counts from 1. onCreate configures the ImageLoader singleton before any
 * page is created; onStop stops it and onDestroy destroys it.
 */
package app.zb.cn.zb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.zb.cn.zb.model.ImageModel;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageViewPagerActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager mPager;
	/**
	 * Must be present in the Intent: onCreate reads its lists without a null check.
	 */
	private ImageModel imageModel;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Button titleRightMenu1;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_image_fragment);
		imageModel = getIntent().getParcelableExtra(
				"ImageModel");
		
		// Sets up the global ImageLoader configuration; this has to happen before the adapter asks
		// it to display anything.
		initImageLoader(this);
		imageLoader = initImageLoader();
		options = initOptions();
		
		titleRightMenu1 = (Button) findViewById(R.id.title_menu_right1);
		titleText = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.title_left_button).setOnClickListener(this);
		titleRightMenu1.setVisibility(View.GONE);
		
		// The title starts at "1/total". Here the name list is chosen when the model list is null,
		// which selects the same list that getCount uses.
		titleText.setText("1/" + (imageModel.getImageModelList() == null?imageModel.getImageNameList().size() : imageModel.getImageModelList().size()));

		mPager = (ViewPager) findViewById(R.id.pager);
		
		// Converts 15 dp to pixels: at density 2.0 the gap between pages is 30 px.
		mPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 15));
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return (imageModel.getImageModelList() != null?imageModel.getImageModelList().size() : imageModel.getImageNameList().size());
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(ImageViewPagerActivity.this);
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				view.enable();
				// When isLocation() is true no image is requested, and the page is added as an
				// empty PhotoView.
				if (imageModel.getImageModelList() != null) {
					if (!imageModel.isLocation()) {
						imageLoader.displayImage(imageModel.getImageModelList()
								.get(position).getImgurl(), view);
					}
				} else {
					if (!imageModel.isLocation()) {
						imageLoader.displayImage(imageModel.getImageNameList()
								.get(position), view);
					}
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
									Object object) {
				// Removes the view that instantiateItem added, so only the pages the pager keeps
				// stay attached.
				container.removeView((View) object);
			}
		});

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// position is 0-based, so the third of five pages shows "3/5".
				titleText.setText(""+ (position+1)+ "/"
						+ (imageModel.getImageModelList() == null?imageModel.getImageNameList().size() : imageModel.getImageModelList().size()));
			}
		});
		mPager.setCurrentItem(imageModel.getCurrSelector() - 1); // 打开点中的那张（currSelector 从 1 起）
	}
	
	/**
	 * 图片加载组件
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// Memory cache is capped at 2 MB and evicts by use frequency. The disc cache allows 50 MB
		// or 100 files. LIFO order loads the most recently requested image first, on 3
		// lowered-priority threads.
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// width, height
				.threadPoolSize(3)
				// 线程池内加载的数量.
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 降低线程的优先级，保证主UI线程不受太大影响.
				.denyCacheImageMultipleSizesInMemory()
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个.默认会缓存多个不同的大小的相同图片
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				// 内存缓存的最大值
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				// 设置图片下载和显示的工作队列排序
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100) // 缓存的文件数量
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				// connectTimeout (5 s), readTimeout (30 s)超时时间
				.imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000));
		ImageLoader.getInstance().init(config.build());// 全局初始化此配置
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops loading work while the screen is hidden.
		imageLoader.stop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.destroy();
	}

	/**
	 * 加载监听
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}
	};
}
