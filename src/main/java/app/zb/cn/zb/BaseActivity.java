/*
 * Base for the app's activities. It registers each one with AppManager from onCreate to onDestroy,
 * and supplies a lazily created progress dialog, Intent navigation and Universal Image Loader
 * access with memory and disk caching.
 */
package app.zb.cn.zb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismisses a showing dialog before the activity goes away so it does not outlive its
		// window.
		cancelMyProgressDialog();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void defaultFinish() {
		finish();
	}

	public void showMyProgressDialog(String msg) {
		// The dialog is created once per activity and reused; later calls only change its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		// Not shown while the activity is finishing, since its window is being torn down.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void cancelMyProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 图片加载器，须先以 ImageLoaderConfiguration 初始化
	 */
	public ImageLoader initImageLoader() {
		return ImageLoader.getInstance();
	}

	public DisplayImageOptions initOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
