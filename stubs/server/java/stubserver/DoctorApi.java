package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

/** Doctor search and detail, regions, sorts, doctor favourites. */
final class DoctorApi {

    static void register(Http http, Store st) {
        http.route("/V1/Doctor/Search/", r -> {
            List<Json.Obj> list = new ArrayList<>();
            String itemid = r.p("itemid"), city = r.p("city"), kw = r.p("keyword");
            for (Json.Obj d : st.all("doctors")) {
                Json.Obj h = hospital(st, d);
                if (!itemid.isEmpty() && !itemid.equals("0") && projects(st, d).stream().noneMatch(p -> p.str("categoryid").equals(itemid))) continue;
                if (!city.isEmpty() && !h.str("city").equals(city)) continue;
                if (!kw.isEmpty() && !(d.str("name") + "\n" + h.str("name") + "\n" + d.str("skills")).contains(kw)) continue;
                list.add(d);
            }
            switch (r.p("sorttype")) {
                case "1": list.sort(Comparator.comparingInt((Json.Obj d) -> d.num("manyidu")).reversed()); break;
                case "2": list.sort(Comparator.comparingInt((Json.Obj d) -> casenum(st, d)).reversed()); break;
                case "3": list.sort(Comparator.comparingInt((Json.Obj d) -> d.num("workyears")).reversed()); break;
                default: break; // seed order
            }
            return Http.paged(r, list, d -> item(r, d));
        });

        http.route("/V1/Doctor/Regions/", r -> {
            Set<String> cities = new LinkedHashSet<>();
            for (Json.Obj d : st.all("doctors")) cities.add(hospital(st, d).str("city"));
            return Http.list(new ArrayList<>(cities));
        });

        http.route("/V1/Doctor/Sorts/", r -> Http.list(st.all("doctorsorts")));

        http.route("/V1/Doctor/Detail/", r -> {
            Json.Obj d = st.find("doctors", r.p("doctorid"));
            if (d == null) throw fail("404", "医生不存在");
            List<Json.Obj> stories = new ArrayList<>(), projects = new ArrayList<>();
            for (Json.Obj s : stories(st, d)) {
                stories.add(new Json.Obj().set("alid", s.str("id")).set("before", r.url(s.str("before"))).set("after", r.url(s.str("after"))));
            }
            for (Json.Obj p : projects(st, d)) projects.add(ProjectApi.item(r, p));
            return ok(item(r, d).set("signimg", r.url(d.str("headimg"))).set("doctorno", d.str("doctorno")).set("zan", d.str("zan"))
                    .set("intro", d.str("intro")).set("introurl", r.url(d.str("introurl"))).set("realstory", stories).set("projects", projects));
        });

        http.route("/V1/Doctor/Collect/", r -> ProjectApi.collect(st, r, "doctors", r.p("doctorid"), "favdoctors", "医生不存在"));

        http.route("/V1/Doctor/CollectList/", r -> Http.paged(r, ProjectApi.favourites(st, r, "doctors", "favdoctors"), d -> item(r, d)));
    }

    static Json.Obj hospital(Store st, Json.Obj doctor) { return st.find("hospitals", doctor.str("hospitalid")); }

    static List<Json.Obj> projects(Store st, Json.Obj doctor) { return st.where("projects", "doctorid", doctor.str("id")); }

    /** The stories that include one of the doctor's projects. */
    static List<Json.Obj> stories(Store st, Json.Obj doctor) {
        Set<String> pids = new LinkedHashSet<>();
        for (Json.Obj p : projects(st, doctor)) pids.add(p.str("id"));
        return StoryApi.withProjects(st, pids);
    }

    static int casenum(Store st, Json.Obj doctor) { return stories(st, doctor).size(); }

    /** A doctor as DoctorParser reads it (nationality: the picture of the country's flag, shown on the doctors tab). */
    static Json.Obj item(Http.Req r, Json.Obj d) {
        return new Json.Obj().set("id", d.str("id")).set("picurl", r.url(d.str("headimg"))).set("doctorname", d.str("name"))
                .set("hospitalname", hospital(r.st, d).str("name")).set("position", d.str("position")).set("skills", d.str("skills"))
                .set("trumps", d.str("trumps")).set("manyidu", d.str("manyidu")).set("casenum", String.valueOf(casenum(r.st, d)))
                .set("answernum", d.str("answernum")).set("ssl", d.str("ssl")).set("workyears", d.str("workyears"))
                .set("nationality", r.url(d.str("nationality")));
    }
}
