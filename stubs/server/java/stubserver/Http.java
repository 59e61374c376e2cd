package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Routing, request parsing (query, url-encoded, multipart), JSON answers, static pages and files. */
public final class Http implements HttpHandler {

    /** One endpoint: computes the whole JSON answer from the request. */
    public interface Api { Json.Obj handle(Req r); }

    /** Thrown by endpoints to answer a non-"200" code (HTTP status stays 200). */
    public static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    public static Fail fail(String code, String message) { return new Fail(code, message); }

    public static final class Upload {
        final String filename;
        final byte[] data;
        Upload(String filename, byte[] data) { this.filename = filename; this.data = data; }
    }

    /** A parsed request. */
    public static final class Req {
        final Store st;
        final String method, path, host;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        Req(Store st, String method, String path, String host) { this.st = st; this.method = method; this.path = path; this.host = host; }

        /** The parameter's value, trimmed; "" when absent. */
        String p(String name) { String v = params.get(name); return v == null ? "" : v.trim(); }

        boolean has(String name) { return params.containsKey(name); }

        String uid() { return p("uid"); }

        /** The user named by uid, or null for a guest. */
        Json.Obj user() { return st.find("users", uid()); }

        Json.Obj needUser() {
            Json.Obj u = user();
            if (u == null) throw fail("401", "请先登录");
            return u;
        }

        /** "/files/x.png" -> "http://<Host>/files/x.png"; absolute URLs and "" unchanged. */
        String url(String path) { return path.startsWith("/") ? "http://" + host + path : path; }

        int page() { return Math.max(1, intParam("page", 1)); }

        int pageSize() { return Math.min(100, Math.max(1, intParam("pagesize", 10))); }

        private int intParam(String name, int dflt) { try { return Integer.parseInt(p(name)); } catch (NumberFormatException e) { return dflt; } }
    }

    private final Store st;
    private final Map<String, Api> routes = new HashMap<>();

    Http(Store st) { this.st = st; }

    /** Registers an endpoint; the path matches with or without its trailing slash. */
    void route(String path, Api api) { routes.put(stripSlash(path), api); }

    private static String stripSlash(String p) { return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p; }

    // ---- answers ----

    static Json.Obj ok(Object data) { return ok("成功", data); }

    static Json.Obj ok(String message, Object data) {
        return new Json.Obj().set("code", "200").set("message", message).set("data", data == null ? new Json.Obj() : data);
    }

    /** data.list = items, page.hasmore = false. */
    static Json.Obj list(List<?> items) {
        return ok(new Json.Obj().set("list", items)).set("page", new Json.Obj().set("hasmore", false));
    }

    /** One page ("page", "pagesize") of the items, each turned into its answer form by view. */
    static Json.Obj paged(Req r, List<Json.Obj> items, Function<Json.Obj, Json.Obj> view) {
        int from = Math.min(items.size(), (r.page() - 1) * r.pageSize());
        int to = Math.min(items.size(), from + r.pageSize());
        List<Json.Obj> out = new ArrayList<>();
        for (Json.Obj o : items.subList(from, to)) out.add(view.apply(o));
        return ok(new Json.Obj().set("list", out)).set("page", new Json.Obj().set("hasmore", to < items.size()));
    }

    // ---- request handling ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(st, ex.getRequestMethod(), path, host == null || host.isEmpty() ? ex.getLocalAddress().getAddress().getHostAddress() : host);
            parseForm(r, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase().startsWith("multipart/form-data")) parseMultipart(r, body, type);
            else if (body.length > 0) parseForm(r, new String(body, StandardCharsets.UTF_8));
            System.out.println("REQ " + r.method + " " + path + " uid=" + r.uid() + (ex instanceof HttpsExchange ? " https" : ""));

            Api api = routes.get(stripSlash(path));
            if (api != null) {
                if (!"POST".equals(r.method)) { send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8)); return; }
                Json.Obj answer;
                synchronized (st) {
                    try {
                        answer = api.handle(r);
                    } catch (Fail f) {
                        answer = new Json.Obj().set("code", f.code).set("message", f.getMessage()).set("data", new Json.Obj());
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/V1/")) {
                Json.Obj answer = new Json.Obj().set("code", "404").set("message", "接口不存在").set("data", new Json.Obj());
                send(ex, 404, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
                serveFile(ex, path);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Json.Obj answer = new Json.Obj().set("code", "500").set("message", "服务器错误: " + e).set("data", new Json.Obj());
            send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** GET /files/<name> (uploads, then stubs/server/files), /static/<page>.html, /nbd.aspx. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = null;
        if (name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".")) {
            if (path.equals("/files/" + name)) {
                synchronized (st) { data = st.uploads.get(name); }
                if (data == null) data = readIfFile(st.baseDir.resolve("files").resolve(name));
            } else if (path.equals("/static/" + name) && name.endsWith(".html")) {
                data = readIfFile(st.baseDir.resolve("static").resolve(name));
            } else if (path.equals("/nbd.aspx")) {
                data = readIfFile(st.baseDir.resolve("static").resolve("nbd.html"));
                name = "nbd.html";
            }
        }
        if (data == null) { send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("html") ? "text/html; charset=utf-8" : ext.equals("png") ? "image/png"
                : ext.equals("gif") ? "image/gif" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static byte[] readIfFile(Path p) throws IOException { return Files.isRegularFile(p) ? Files.readAllBytes(p) : null; }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** a=1&b=%E4%B8%AD -> params (UTF-8). */
    private static void parseForm(Req r, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** multipart/form-data: text parts -> params, parts with a filename -> files. */
    private static void parseMultipart(Req r, byte[] body, String contentType) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headStart = indexOf(b, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headStart < 2 || headEnd < 0) break;
            int next = indexOf(b, delim, headEnd + 4);
            if (next < 0) break;
            String headers = "\n" + new String(b, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, next);
            Matcher nm = NAME.matcher(headers), fm = FILENAME.matcher(headers);
            if (nm.find()) {
                if (fm.find()) {
                    if (data.length > 0) r.files.put(nm.group(1), new Upload(fm.group(1), data));
                } else {
                    r.params.put(nm.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
