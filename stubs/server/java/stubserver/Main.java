package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in API server for the app's tests.
 * java -cp target/stub-server stubserver.Main [--ip 127.0.0.1] [--data stubs/server/seed.json] [--cert target/stub-server.p12]
 * Serves http on ip:80 and https on ip:443; prints READY once both listen.
 */
public final class Main {
    static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true, StandardCharsets.UTF_8));
        String ip = "127.0.0.1", data = "stubs/server/seed.json", cert = "target/stub-server.p12";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--ip": ip = args[i + 1]; break;
                case "--data": data = args[i + 1]; break;
                case "--cert": cert = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (args.length % 2 != 0) throw new IllegalArgumentException("option without value: " + args[args.length - 1]);

        Path seed = Paths.get(data);
        Store st = new Store(seed);
        Http http = new Http(st);
        AccountApi.register(http, st);
        ProjectApi.register(http, st);
        DoctorApi.register(http, st);
        StoryApi.register(http, st);
        OrderApi.register(http, st);
        AdApi.register(http, st);

        Path certFile = Paths.get(cert);
        if (!Files.exists(certFile)) makeCert(certFile, readHosts(st.baseDir.resolve("hosts.txt")));

        InetAddress addr = InetAddress.getByName(ip);
        HttpServer plain = HttpServer.create(new InetSocketAddress(addr, 80), 50);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
        tls.setHttpsConfigurator(new HttpsConfigurator(sslContext(certFile)));
        for (HttpServer s : new HttpServer[]{plain, tls}) {
            s.createContext("/", http);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("READY");
    }

    static List<String> readHosts(Path file) throws Exception {
        List<String> hosts = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) if (!line.isBlank() && !line.trim().startsWith("#")) hosts.add(line.trim());
        return hosts;
    }

    /** Self-signed cert (SAN = every host) made with the JDK's keytool. */
    static void makeCert(Path file, List<String> hosts) throws Exception {
        if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        StringBuilder san = new StringBuilder("SAN=");
        for (String h : hosts) san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-storetype", "PKCS12", "-alias", "stub", "-dname", "CN=stub-server", "-ext", san.toString(),
                "-keystore", file.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
    }

    static SSLContext sslContext(Path p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(p12)) { ks.load(in, PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
