package app.zb.cn.zb;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the stand-in API server (stubs/server, built by Maven into target/stub-server) as a child process with
 * fresh seed data, and keeps the lines it logs.
 */
public class StubServer {
	private static Process process;
	private static final List<String> log = new ArrayList<String>();

	public static synchronized void start() throws Exception {
		stop();
		log.clear();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "-cp", "target/stub-server", "stubserver.Main",
				"--ip", System.getProperty("stub.ip", "127.0.0.1"))
				.redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		Thread pump = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (String line; (line = reader.readLine()) != null; ) {
						synchronized (log) {
							log.add(line);
							log.notifyAll();
						}
					}
				} catch (Exception ignored) {
				}
			}
		});
		pump.setDaemon(true);
		pump.start();
		awaitLine("READY", 20000);
	}

	public static synchronized void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
			process = null;
		}
	}

	/**
	 * The first logged line starting with prefix, waiting up to timeoutMillis for it; null if none came.
	 */
	public static String awaitLine(String prefix, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (log) {
			while (true) {
				for (String line : log) {
					if (line.startsWith(prefix)) {
						return line;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				log.wait(left);
			}
		}
	}

	/**
	 * Whether a logged line starts with prefix, without waiting.
	 */
	public static boolean logged(String prefix) {
		synchronized (log) {
			for (String line : log) {
				if (line.startsWith(prefix)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * How many logged lines start with prefix.
	 */
	public static int count(String prefix) {
		synchronized (log) {
			int n = 0;
			for (String line : log) {
				if (line.startsWith(prefix)) {
					n++;
				}
			}
			return n;
		}
	}
}
