package app.zb.cn.zb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.zb.cn.zb.fragments.AppFragmentManager;
import app.zb.cn.zb.utils.AppUtil;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test class gets a fresh stand-in server with its seed data; each test a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		StubServer.stop();
	}

	/**
	 * A simulated device has no ANDROID_ID: give it one. The app's page stacks are static: start each test with
	 * empty ones.
	 */
	@Before
	public void setUpDevice() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		for (Class<?> cls : new Class<?>[]{AppManager.class, AppFragmentManager.class}) {
			Field instance = cls.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/**
	 * Logs in the seed user 13800138000 / 123456 (uid 1001) the way LoginActivity saves a login.
	 */
	public static void loginSeedUser() {
		AppUtil.saveParam("uId", "1001");
		AppUtil.saveParam("userName", "13800138000");
		AppUtil.saveParam("userNickName", "小美");
		AppUtil.saveParam("onbestie", "false");
	}

	public static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The newest open screen of that class (MainActivity opens screens on its fragment back stack).
	 */
	public static <T extends Fragment> T screen(Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		return cls.cast(AppFragmentManager.getAppManager().getStrackFragment(cls));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String latestToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Runs the main looper, where the HTTP client delivers its answers, until condition holds.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException | AssertionError e) {
				// the screen is between two answers: a row not bound yet
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Runs open, which starts a request, while every request is held; runs leave (the screen goes), then lets the
	 * requests be answered with status and body, waits until answered holds and lets a second pass.
	 */
	public static void answerAfterLeaving(int status, String body, Runnable open, Runnable leave, Callable<Boolean> answered) throws Exception {
		CountDownLatch left = new CountDownLatch(1);
		try (AutoCloseable server = answerRequests("/", status, body, left)) {
			open.run();
			shadowOf(Looper.getMainLooper()).idle();
			leave.run();
			left.countDown();
			waitUntil("the late answer", answered);
			// the other held answers too: a screen that fails on one throws here
			for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/**
	 * answerAfterLeaving with a failure, waiting for the failure's toast.
	 */
	public static void failAfterLeaving(Runnable open, Runnable leave) throws Exception {
		ShadowToast.reset();
		answerAfterLeaving(500, "{}", open, leave, () -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Stops the stand-in server; until close, every request to the app's hosts (http and https) is answered with
	 * that status and body. Close starts the stand-in server again with its seed data.
	 */
	public static AutoCloseable answerEveryRequest(int status, String body) throws Exception {
		return answerRequests("/", status, body, new CountDownLatch(0));
	}

	/**
	 * answerEveryRequest for the requests whose path starts with path, each once release is open; the others are
	 * answered 404 "{}".
	 */
	public static AutoCloseable answerRequests(final String path, final int status, String body, final CountDownLatch release) throws Exception {
		StubServer.stop();
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		InetAddress ip = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/stub-server.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 10);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		final HttpServer[] servers = {HttpServer.create(new InetSocketAddress(ip, 80), 10), https};
		for (HttpServer server : servers) {
			server.createContext("/", exchange -> {
				try {
					release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException ignored) {
				}
				boolean asked = exchange.getRequestURI().getPath().startsWith(path);
				byte[] answer = asked ? bytes : "{}".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(asked ? status : 404, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			});
			server.start();
		}
		return () -> {
			for (HttpServer server : servers) {
				server.stop(0);
			}
			StubServer.start();
		};
	}
}
