/*
 * Shows a fading splash screen and then routes the user, while registering the device and an IM
 * account in the background. onCreate starts the device registration, fades in the splash layout
 * and initialises JPush. When the fade ends it waits 800 ms, then opens the main screen or the
 * guide depending on a stored isFirstIn value. The device registration calls registerIM whether it
 * succeeds or fails. registerIM settles on an IM user name, creates the account on a worker thread
 * and then calls loginIM.
 */
package app.zb.cn.zb;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.zb.cn.zb.utils.AppUtil;
import app.zb.cn.zb.utils.CommonUtil;
import app.zb.cn.zb.utils.RequestUtil;
import app.zb.cn.zb.utils.StringUtil;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 程序入口 Activity
 *@functions 1、新特性介绍、 2、推送
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Created while the activity is constructed on the main thread, so the delayed navigation
	 * Runnable runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Written by registerIM before its worker thread starts, then read by that thread and by
	 * loginIM.
	 */
	private String easemobUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The HTTP call is asynchronous, so starting it here does not hold up inflating the splash
		// layout.
		registerDevice();

		View view = View.inflate(this, R.layout.splash, null);
		setContentView(view);

		/** init app manager */
		AppManager.getAppManager().addActivity(this);

		Animation aa = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The 800 ms delay counts from the end of the fade, not from onCreate.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Any non-empty stored isFirstIn value routes to the main screen. An unset
						// value, which reads as the empty default, routes to the guide.
						if (!StringUtil.isEmpty(AppUtil.getParam("isFirstIn", ""))) {
							goHome();
						} else {
							goGuide();
						}
					}
				}, 800);
			}

		});

		//JPush
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 引导页
	 */
	private void goGuide() {
		openActivity(GuideActivity.class);
		finish();
	}

	/**
	 * 登录页
	 */
	private void goLogin() {

	}

	/**
	 * 跳转到主页
	 */
	private void goHome() {
		openActivity(MainActivity.class);
		defaultFinish();
	}

	/**
	 * 注册系统信息
	 */
	private void registerDevice() {
		// The request parameters come from RequestUtil and are logged before they are posted.
		RequestParams params = RequestUtil.getSystemRegister(this);
		Logger.d("------registerDevice", params.toString());

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://app.splash-host.example/V1/Device/Register/", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.d("----registerDeviceSuccessResponse", response.toString());
				// Both callbacks end in registerIM, so an IM account is still set up when the
				// device post fails.
				registerIM();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// 设备没登记上也照常注册、登录 IM
				registerIM();
			}

		});
	}

	/**
	 * 注册IM
	 */
	private void registerIM() {
		// A saved name is reused across launches. Only when none exists is a new one built, as
		// "Android" followed by CommonUtil's formatted UUID.
		easemobUserName = AppUtil.getParam("easemobUserName", "");

		if (StringUtil.isEmpty(easemobUserName)) {
			easemobUserName = "Android" + CommonUtil.getUUIDFormat();
		}

		//save easemobUserName
		AppUtil.saveParam("easemobUserName", easemobUserName);

		// createAccountOnServer blocks, so it runs off the UI thread. On success, login is posted
		// back to the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(easemobUserName, "<IM_PASSWORD>");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginIM();
						}
					});

				} catch (final EaseMobException e) {
					int errorCode = e.getErrorCode();
					// only this error code falls back to logging in with the existing account
					if (errorCode == -1015) {
						// Unlike the success path, this branch calls loginIM directly on the
						// worker thread.
						loginIM();
					} else {
						// For any other error code the failure is only logged, and no login is
						// attempted.
						Logger.d("----IMRegister", "error" + e.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 *  登录IM
	 */
	private void loginIM() {
		// Login is asynchronous, and its outcome is only logged. Nothing else in the activity
		// waits on it.
		EMChatManager.getInstance().login(easemobUserName, "<IM_PASSWORD>", new EMCallBack() {

			@Override
			public void onSuccess() {
				Logger.d("----IMLogin", "success");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Logger.d("----IMLogin", "error" + message);
			}
		});
	}
}
