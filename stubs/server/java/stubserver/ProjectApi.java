package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

/** Project search and detail, categories, regions, sorts, project favourites (and removing any favourite). */
final class ProjectApi {

    static void register(Http http, Store st) {
        http.route("/V1/Project/Search/", r -> {
            List<Json.Obj> list = new ArrayList<>();
            String itemid = r.p("itemid"), city = r.p("city"), kw = r.p("keyword");
            for (Json.Obj p : st.all("projects")) {
                Json.Obj d = doctor(st, p), h = DoctorApi.hospital(st, d);
                if (!itemid.isEmpty() && !itemid.equals("0") && !p.str("categoryid").equals(itemid)) continue;
                if (!city.isEmpty() && !h.str("city").equals(city)) continue;
                if (!kw.isEmpty() && !(p.str("name") + "\n" + d.str("name") + "\n" + h.str("name")).contains(kw)) continue;
                list.add(p);
            }
            Comparator<Json.Obj> price = Comparator.comparingDouble(p -> Store.amount(p.str("pingtaijia")));
            switch (r.p("sorttype")) {
                case "1": list.sort(price); break;
                case "2": list.sort(price.reversed()); break;
                case "3": list.sort(Comparator.comparingInt((Json.Obj p) -> yuyuenum(st, p)).reversed()); break;
                default: break; // seed order
            }
            return Http.paged(r, list, p -> item(r, p));
        });

        http.route("/V1/Project/Regions/", r -> {
            Set<String> cities = new LinkedHashSet<>();
            for (Json.Obj p : st.all("projects")) cities.add(DoctorApi.hospital(st, doctor(st, p)).str("city"));
            return Http.list(new ArrayList<>(cities));
        });

        http.route("/V1/Project/Categories/", r -> {
            List<Json.Obj> list = new ArrayList<>();
            if (r.p("parentid").isEmpty() || r.p("parentid").equals("0")) list.addAll(st.all("categories"));
            list.sort(Comparator.comparingInt(c -> c.num("id")));
            return Http.list(list);
        });

        http.route("/V1/Project/Sorts/", r -> Http.list(st.all("projectsorts")));

        http.route("/V1/Project/Detail/", r -> {
            Json.Obj p = st.find("projects", r.p("pid"));
            if (p == null) throw fail("404", "项目不存在");
            Json.Obj d = doctor(st, p), h = DoctorApi.hospital(st, d);
            List<Json.Obj> stories = new ArrayList<>();
            for (Json.Obj s : StoryApi.withProjects(st, Collections.singleton(p.str("id")))) {
                stories.add(new Json.Obj().set("alid", s.str("id")).set("before", r.url(s.str("before"))).set("after", r.url(s.str("after")))
                        .set("username", st.displayName(st.find("users", s.str("uid")))).set("pushtime", s.str("createtime"))
                        .set("pingjia", String.valueOf(StoryApi.commentCount(st, s))).set("zan", String.valueOf(s.list("upvoters").size())));
            }
            return ok(new Json.Obj().set("pid", p.str("id")).set("itemname", p.str("name")).set("picurl", r.url(p.str("picurl")))
                    .set("guimijia", p.str("guimijia")).set("pingtaijia", p.str("pingtaijia")).set("yuanjia", p.str("yuanjia"))
                    .set("totaldays", p.str("totaldays")).set("doctorid", d.str("id")).set("doctorinfo", d.str("name"))
                    .set("hospitalname", h.str("name")).set("address", h.str("address")).set("foregift", p.str("foregift"))
                    .set("escortfees", p.str("escortfees")).set("serviceinfo", r.url(p.str("serviceinfo")))
                    .set("flag", p.num("flag")).set("flagimg", flagimg(r, p)).set("realstory", stories));
        });

        http.route("/V1/Project/Collect/", r -> collect(st, r, "projects", r.p("pid"), "favprojects", "项目不存在"));

        http.route("/V1/Project/CollectList/", r -> Http.paged(r, favourites(st, r, "projects", "favprojects"), p -> item(r, p)));

        // id is a project id or a doctor id (ids are unique across tables).
        http.route("/V1/Collect/Delete/", r -> {
            Json.Obj u = r.needUser();
            if (!u.list("favprojects").remove(r.p("id")) && !u.list("favdoctors").remove(r.p("id"))) throw fail("404", "未收藏");
            return ok("已取消收藏", null);
        });
    }

    /** Adds the row id of table to the user's favourites list (once). */
    static Json.Obj collect(Store st, Http.Req r, String table, String id, String favs, String missing) {
        Json.Obj u = r.needUser();
        if (st.find(table, id) == null) throw fail("404", missing);
        if (!u.strs(favs).contains(id)) u.list(favs).add(id);
        return ok("收藏成功", null);
    }

    /** The rows of table in the user's favourites list, newest favourite first. */
    static List<Json.Obj> favourites(Store st, Http.Req r, String table, String favs) {
        List<Json.Obj> list = new ArrayList<>();
        for (String id : r.needUser().strs(favs)) list.add(0, st.find(table, id));
        return list;
    }

    static Json.Obj doctor(Store st, Json.Obj project) { return st.find("doctors", project.str("doctorid")); }

    /** Bookings before the stand-in started plus orders made since. */
    static int yuyuenum(Store st, Json.Obj p) {
        int n = p.num("yuyuenum");
        for (Json.Obj o : st.where("orders", "pid", p.str("id"))) if (o.str("kind").equals("project")) n++;
        return n;
    }

    static String flagimg(Http.Req r, Json.Obj p) { return p.num("flag") == 0 ? "" : r.url("/files/flag.png"); }

    /** A project as ProjectParser (and DoctorDetailParser's projects[]) read it. */
    static Json.Obj item(Http.Req r, Json.Obj p) {
        Store st = r.st;
        Json.Obj d = doctor(st, p);
        return new Json.Obj().set("id", p.str("id")).set("picurl", r.url(p.str("picurl"))).set("projectname", p.str("name"))
                .set("doctorname", d.str("name")).set("position", d.str("position")).set("hospitalname", DoctorApi.hospital(st, d).str("name"))
                .set("yuyuenum", String.valueOf(yuyuenum(st, p)))
                .set("casenum", String.valueOf(StoryApi.withProjects(st, Collections.singleton(p.str("id"))).size()))
                .set("guimijia", p.str("guimijia")).set("pingtaijia", p.str("pingtaijia")).set("yuanjia", p.str("yuanjia"))
                .set("flag", p.num("flag")).set("flagimg", flagimg(r, p));
    }
}
