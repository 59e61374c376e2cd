package app.zb.cn.zb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers for the account tests: typing, opening the screen an activity started, logging in through LoginActivity.
 */
public class AccountScreens {

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * For each case: types its first values into the fields, presses button and expects its last value as the toast.
	 */
	public static void assertFormChecks(Activity activity, int button, int[] fields, String[][] cases) {
		for (String[] c : cases) {
			for (int i = 0; i < fields.length; i++) {
				type(activity, fields[i], c[i]);
			}
			activity.findViewById(button).performClick();
			assertEquals(c[fields.length], AppTestBase.latestToast());
		}
	}

	/**
	 * Builds the activity that from started last (as the system would).
	 */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + intent);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Logs in on LoginActivity and waits for its answer; the activity finishes on success.
	 */
	public static LoginActivity logIn(LoginActivity login, String mobile, String password) throws Exception {
		type(login, R.id.login_name_et, mobile);
		type(login, R.id.login_pw_et, password);
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login_bt).performClick();
		// success: the result toast, then the activity finishes after the IM step; failure: the message toast
		AppTestBase.waitUntil("login answer", () -> login.isFinishing()
				|| ShadowToast.shownToastCount() > toasts && !"登录成功".equals(AppTestBase.latestToast()));
		return login;
	}

	public static LoginActivity logIn(String mobile, String password) throws Exception {
		return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, password);
	}

	/**
	 * A request the test makes itself (setup or a look at the server), not through a screen.
	 */
	public static String http(String method, String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return c.getResponseCode() + " " + body.toString("ISO-8859-1");
		}
	}
}
