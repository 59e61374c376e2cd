package stubserver;

import java.util.ArrayList;
import java.util.List;

/** The "大白" tab: slider ads (adtype "2" = project, "3" = doctor) and activities. */
final class AdApi {

    static void register(Http http, Store st) {
        http.route("/V1/Ad/List/", r -> {
            List<Json.Obj> ads = new ArrayList<>(), activities = new ArrayList<>();
            for (Json.Obj a : st.all("ads")) {
                String table = a.str("adtype").equals("2") ? "projects" : a.str("adtype").equals("3") ? "doctors" : null;
                if (table == null || st.find(table, a.str("objectid")) == null) continue; // only ads whose target exists
                ads.add(new Json.Obj().set("adimg", r.url(a.str("adimg"))).set("adtype", a.str("adtype")).set("objectid", a.str("objectid")));
            }
            for (Json.Obj a : st.all("activities")) {
                activities.add(new Json.Obj().set("title", a.str("title")).set("imgurl", r.url(a.str("imgurl")))
                        .set("iconurl", r.url(a.str("iconurl"))).set("weburl", r.url(a.str("weburl"))));
            }
            return Http.ok(new Json.Obj().set("ads", ads).set("activities", activities));
        });
    }
}
