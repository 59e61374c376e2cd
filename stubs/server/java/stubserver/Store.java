package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All data, in memory, seeded from seed.json. Every record is a Json.Obj with a string "id"; ids are
 * unique across all tables (one counter), so a favourite id names either a project or a doctor.
 * Image fields hold paths such as "/files/pic-a.png"; answers turn them into absolute URLs.
 */
public final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Json.Obj db;
    final Path baseDir = Path.of("stubs/server");        // holds files/, static/ (relative to the working directory)
    final Map<String, String> smsCodes = new HashMap<>(); // mobile -> last code sent
    final Map<String, byte[]> uploads = new HashMap<>();  // file name -> bytes (served at /files/<name>)
    private long lastId;

    Store(Path seedFile) throws Exception {
        db = (Json.Obj) Json.parse(Files.readString(seedFile, StandardCharsets.UTF_8));
        for (Object table : db.values()) {
            if (!(table instanceof List)) continue;
            for (Object rec : (List<?>) table) {
                if (rec instanceof Json.Obj && ((Json.Obj) rec).str("id").matches("\\d{1,15}")) {
                    lastId = Math.max(lastId, Long.parseLong(((Json.Obj) rec).str("id")));
                }
            }
        }
    }

    List<Json.Obj> all(String table) { return db.objs(table); }

    /** Adds a record, giving it a new id; returns it. */
    Json.Obj add(String table, Json.Obj rec) {
        rec.put("id", String.valueOf(++lastId));
        db.list(table).add(rec);
        return rec;
    }

    Json.Obj find(String table, String id) {
        if (id == null || id.isEmpty()) return null;
        for (Json.Obj o : all(table)) if (o.str("id").equals(id)) return o;
        return null;
    }

    List<Json.Obj> where(String table, String key, String value) {
        List<Json.Obj> out = new ArrayList<>();
        for (Json.Obj o : all(table)) if (o.str(key).equals(value)) out.add(o);
        return out;
    }

    Json.Obj userByMobile(String mobile) {
        List<Json.Obj> l = where("users", "mobileno", mobile);
        return l.isEmpty() ? null : l.get(0);
    }

    String newImageId() { return String.valueOf(++lastId); }

    /** Stores an uploaded file; returns its path "/files/<name>". */
    String saveUpload(String filename, byte[] data) {
        String ext = filename != null && filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? filename.substring(filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "up" + (++lastId) + ext;
        uploads.put(name, data);
        return "/files/" + name;
    }

    /** Writes a message to a user's push list. */
    void message(String uid, String type, String tips, String content) {
        add("messages", new Json.Obj().set("uid", uid).set("type", type).set("tips", tips).set("content", content).set("sendtime", now()));
    }

    /** Nickname, or the masked mobile number when there is none. */
    String displayName(Json.Obj user) {
        if (user == null) return "匿名用户";
        if (!user.str("nickname").isEmpty()) return user.str("nickname");
        String m = user.str("mobileno");
        return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
    }

    /** Newest first by the given time field, then by id (later ids first). */
    static java.util.Comparator<Json.Obj> newest(String timeKey) {
        return (a, b) -> {
            int c = b.str(timeKey).compareTo(a.str(timeKey));
            return c != 0 ? c : Long.compare(Long.parseLong(b.str("id")), Long.parseLong(a.str("id")));
        };
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    static String today() { return LocalDate.now().toString(); }

    private static final Pattern DATE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

    /** "2016-3-5", "2016-03-05 9:30" ... -> "2016-03-05 09:30:00"; null if not a date. */
    static String normDate(String s) {
        Matcher m = DATE.matcher(s == null ? "" : s.trim());
        if (!m.matches()) return null;
        try {
            // the app's hour wheel runs 01..24: "24:00" is the end of that day, the next day's 00:00
            int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
            LocalDateTime t = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    hour == 24 ? 0 : hour, m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            return (hour == 24 ? t.plusDays(1) : t).format(TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whole days from the date part of a to that of b (both "yyyy-MM-dd..."). */
    static long daysBetween(String a, String b) {
        return ChronoUnit.DAYS.between(LocalDate.parse(a.substring(0, 10)), LocalDate.parse(b.substring(0, 10)));
    }

    static String money(double v) { return String.format("%.2f", v); }

    static double amount(String s) { try { return Double.parseDouble(s); } catch (RuntimeException e) { return 0; } }
}
