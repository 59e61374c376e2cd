/*
 * Tests for the me tab as a guest and as the seed user. They cover which buttons show, the exit
 * and customer service confirmations, the links to orders, favourites and stories, the head image
 * pick-crop-upload path, the version check and the two web pages. Each confirmation is a separate
 * activity started for a result. answerDialog builds it, taps ok or cancel and passes the result
 * back to the main screen; only then does the tab act. What the server kept is checked through the
 * stub server log or a direct HTTP request.
 */
package app.zb.cn.zb.fragments;

import static app.zb.cn.zb.AccountScreens.http;
import static app.zb.cn.zb.AccountScreens.logIn;
import static app.zb.cn.zb.AccountScreens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.zb.cn.zb.AlertDialog;
import app.zb.cn.zb.AppTestBase;
import app.zb.cn.zb.LoginActivity;
import app.zb.cn.zb.MainActivity;
import app.zb.cn.zb.R;
import app.zb.cn.zb.StubServer;
import app.zb.cn.zb.utils.AppUtil;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

public class PersonalFragmentTest extends AppTestBase {
	private MainActivity main;
	private PersonalFragment me;

	private View view(int id) {
		return me.getView().findViewById(id);
	}

	private void openMeTab() {
		main = startMain();
		main.findViewById(R.id.tab_personal_rb).performClick();
		me = screen(PersonalFragment.class);
	}

	/**
	 * Answers the confirm dialog the tab opened (ok or cancel) and hands its result back to the main screen.
	 */
	private void answerDialog(int requestCode, String msg, boolean ok) {
		// The confirmation was started for a result, so it is taken from that queue to check its
		// request code and message.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		shadowOf(main).getNextStartedActivity(); // the same start, in the plain list
		assertEquals(msg, asked.intent.getStringExtra("msg"));
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, asked.intent).setup().get();
		dialog.findViewById(ok ? R.id.ok_bt : R.id.cancel_bt).performClick();
		// Idling the main looper after the result is handed back lets the tab's handling run
		// before the test checks it.
		shadowOf(main).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void guestSeesLoginWhichOpensLoginAndHeadAsksToLogIn() {
		openMeTab();
		assertEquals(View.VISIBLE, view(R.id.login_bt).getVisibility());
		assertEquals(View.GONE, view(R.id.exit_bt).getVisibility());
		view(R.id.login_bt).performClick();
		next(main, LoginActivity.class);
		// the head image needs a login: MainActivity.isLogin() opens the login screen instead of the picker
		view(R.id.user_head_iv).performClick();
		next(main, LoginActivity.class);
		// Nothing else was started, so tapping the head did not open the picker as well.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void userSeesNameAndExitWhichAsksThenLogsOut() {
		loginSeedUser();
		openMeTab();
		assertEquals("小美", ((TextView) view(R.id.user_name_tv)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.exit_bt).getVisibility());
		assertEquals(View.GONE, view(R.id.login_bt).getVisibility());

		view(R.id.exit_bt).performClick();
		// Cancel keeps the user logged in with uid 1001. Ok clears the uid and finishes the main
		// screen.
		answerDialog(PersonalFragment.REQUEST_CODE_EXIT, "确定要退出吗？", false);
		assertEquals("1001", AppUtil.getParam("uId", ""));
		view(R.id.exit_bt).performClick();
		answerDialog(PersonalFragment.REQUEST_CODE_EXIT, "确定要退出吗？", true);
		assertEquals("", AppUtil.getParam("uId", ""));
		assertTrue(main.isFinishing());
	}

	@Test
	public void userCentreOpensOrdersFavouritesAndStories() {
		loginSeedUser();
		openMeTab();
		view(R.id.my_order_tv).performClick();
		assertNotNull(screen(MyOrderFragment.class));
		view(R.id.collect_tv).performClick();
		assertNotNull(screen(CollectFragment.class));
		view(R.id.my_report_tv).performClick();
		assertNotNull(screen(MyReportFragment.class));
	}

	@Test
	public void customerServiceCallsAfterConfirm() {
		openMeTab();
		view(R.id.client_service_bt).performClick();
		answerDialog(PersonalFragment.REQUEST_CODE_CLIENT_SERVICE, "确定要拨打客服电话吗？", false);
		// Cancelling starts no call.
		assertNull(shadowOf(main).getNextStartedActivity());
		view(R.id.client_service_bt).performClick();
		answerDialog(PersonalFragment.REQUEST_CODE_CLIENT_SERVICE, "确定要拨打客服电话吗？", true);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void headImageIsPickedCroppedAndUploadedForTheUser() throws Exception {
		loginSeedUser();
		openMeTab();
		view(R.id.user_head_iv).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);

		File picked = new File(main.getCacheDir(), "picked.png");
		// A 120 by 80 red bitmap, written as PNG into the cache dir, stands for the picked image.
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning the file's uri as the pick result makes the tab ask for a crop next.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);

		// the served android-crop activity crops to a square and saves it
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
		// "done" acts once the crop frame is set up (in the background): tap until it saves
		waitUntil("crop saved", () -> done.performClick() && cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		waitUntil("upload answered", () -> main.getString(R.string.upload_success).equals(latestToast()));
		// The upload goes to the head image endpoint for uid 1001 over https, as the stub server's
		// log line records.
		assertTrue("over https", StubServer.logged("REQ POST /V1/User/UploadHeadImg/ uid=1001 https"));

		// the server keeps the file as the user's head image: the next login names it
		logIn("13800138000", "123456");
		String url = AppUtil.getParam("userHeadUrl", "");
		// The cropped file that was uploaded is compared byte for byte with what the server serves
		// at the head url from the login.
		byte[] sent = Files.readAllBytes(new File(main.getCacheDir(), "cropped").toPath());
		String served = http("GET", url, null);
		assertTrue(served, served.startsWith("200 "));
		// The answer is "200 " followed by the body as ISO-8859-1 text. Encoding it back with that
		// charset gives the original bytes, since ISO-8859-1 maps each byte to exactly one char.
		assertArrayEquals(sent, served.substring(4).getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	public void versionCheckShowsLatestVersion() {
		openMeTab();
		TextView version = (TextView) view(R.id.version_tv);
		assertEquals("当前版本（V1）", version.getText().toString());
		version.performClick();
		// The version check's reply is handled on the main looper, so the looper is idled before
		// the new text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前版本（V1）为最新版本", version.getText().toString());
	}

	@Test
	public void aboutIsServedPageAndPrivacyPolicyIsShipped() throws Exception {
		openMeTab();
		view(R.id.about_us_tv).performClick();
		WebViewFragment page = screen(WebViewFragment.class);
		assertEquals("关于整吧", ((TextView) page.getView().findViewById(R.id.title_text)).getText().toString());
		String url = shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals("http://app.personal-center.example/static/about.html", url);
		// The body is turned back into bytes as ISO-8859-1 and decoded as UTF-8, so the Chinese
		// text can be matched.
		String served = new String(http("GET", url, null).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		assertTrue(served, served.startsWith("200 ") && served.contains("整吧"));
		page.getView().findViewById(R.id.title_left_button).performClick();
		assertNull(screen(WebViewFragment.class));

		view(R.id.privacy_policy_tv).performClick();
		page = screen(WebViewFragment.class);
		assertEquals(main.getString(R.string.privacy_policy), ((TextView) page.getView().findViewById(R.id.title_text)).getText().toString());
		url = shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
		// The privacy policy loads from the app's assets rather than the network, and that asset
		// must not be empty.
		assertEquals("file:///android_asset/privacy_policy.html", url);
		assertFalse(new String(main.getAssets().open("privacy_policy.html").readAllBytes(), StandardCharsets.UTF_8).isEmpty());
	}
}
