/*
 * Provides the story endpoints of a stub server that keeps its data in memory. register attaches
 * route handlers to Http, and each handler reads and changes records in the shared Store. The
 * endpoints list, show, upvote, comment on, create and delete stories, and create and delete diary
 * notes. Handlers find a story through story, which fails with 404 for an unknown id; edits and
 * deletes go through ownStory, which fails with 403 unless the caller owns the story. Deleting a
 * story also removes its notes and comments, and errors are thrown with Http.fail.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

/** Stories ("cases"): list, detail, upvotes, comments, create/delete; diary notes. */
final class StoryApi {
    /** The picture a comment shows for a commenter without a head image (the app loads every comment's headimgurl). */
    static final String DEFAULT_HEAD = "/files/head-default.png";

    static void register(Http http, Store st) {
        http.route("/V1/Case/List/", r -> {
            String itemid = r.p("itemid"), kw = r.p("keyword"), userid = r.p("userid");
            List<Json.Obj> list = new ArrayList<>();
            for (Json.Obj s : st.all("stories")) {
                if (!userid.isEmpty() && !s.str("uid").equals(userid)) continue;
                List<Json.Obj> projects = projects(st, s);
                if (!itemid.isEmpty() && !itemid.equals("0") && projects.stream().noneMatch(p -> p.str("categoryid").equals(itemid))) continue;
                if (!kw.isEmpty()) {
                    StringBuilder text = new StringBuilder(st.displayName(st.find("users", s.str("uid"))));
                    for (Json.Obj p : projects) {
                        Json.Obj d = ProjectApi.doctor(st, p);
                        text.append('\n').append(p.str("name")).append('\n').append(d.str("name")).append('\n').append(DoctorApi.hospital(st, d).str("name"));
                    }
                    if (!text.toString().contains(kw)) continue;
                }
                list.add(s);
            }
            list.sort(Store.newest("createtime"));
            if (r.p("sorttype").equals("1")) list.sort(Comparator.comparingInt((Json.Obj s) -> s.list("upvoters").size()).reversed());
            if (r.p("sorttype").equals("2")) list.sort(Comparator.comparingInt((Json.Obj s) -> commentCount(st, s)).reversed());
            return Http.paged(r, list, s -> new Json.Obj().set("alid", s.str("id")).set("before", r.url(s.str("before")))
                    .set("after", r.url(s.str("after"))).set("createtime", s.str("createtime"))
                    .set("hasupvoted", s.strs("upvoters").contains(r.uid())).set("operatetime", s.str("operatetime")));
        });

        http.route("/V1/Case/Detail/", r -> {
            Json.Obj s = story(st, r.p("caseid"));
            List<Json.Obj> projects = new ArrayList<>(), notes = new ArrayList<>();
            for (Json.Obj p : projects(st, s)) {
                Json.Obj d = ProjectApi.doctor(st, p), h = DoctorApi.hospital(st, d);
                projects.add(new Json.Obj().set("projectid", p.str("id")).set("doctorid", d.str("id")).set("hospitalid", h.str("id"))
                        .set("projectname", p.str("name")).set("doctorname", d.str("name")).set("hospitalname", h.str("name"))
                        .set("doctorposition", d.str("position")).set("doctorheadimg", r.url(d.str("headimg"))).set("doctorscore", d.str("manyidu")));
            }
            List<Json.Obj> own = st.where("notes", "caseid", s.str("id"));
            own.sort(Comparator.comparing((Json.Obj n) -> n.str("date")).thenComparingLong(n -> Long.parseLong(n.str("id"))));
            for (Json.Obj n : own) {
                List<Json.Obj> imgs = new ArrayList<>();
                for (Json.Obj i : n.objs("imgs")) imgs.add(new Json.Obj().set("imgid", i.str("imgid")).set("imgurl", r.url(i.str("imgurl"))));
                notes.add(new Json.Obj().set("noteid", n.str("id")).set("date", n.str("date"))
                        .set("days", String.valueOf(Store.daysBetween(s.str("operatetime"), n.str("date"))))
                        .set("message", n.str("message")).set("imgs", imgs));
            }
            return ok(new Json.Obj().set("operatetime", s.str("operatetime")).set("before", r.url(s.str("before")))
                    .set("after", r.url(s.str("after"))).set("zan", String.valueOf(s.list("upvoters").size()))
                    .set("pingjia", String.valueOf(commentCount(st, s))).set("username", st.displayName(st.find("users", s.str("uid"))))
                    .set("hasupvoted", s.strs("upvoters").contains(r.uid())).set("projects", projects).set("notes", notes));
        });

        http.route("/V1/Case/Upvote/", r -> {
            Json.Obj u = r.needUser();
            Json.Obj s = story(st, r.p("caseid"));
            if (s.strs("upvoters").contains(u.str("id"))) throw fail("400", "您已经点过赞");
            s.list("upvoters").add(u.str("id"));
            return ok("点赞成功", new Json.Obj().set("zan", String.valueOf(s.list("upvoters").size())));
        });

        http.route("/V1/Case/Comment/", r -> {
            Json.Obj u = r.needUser();
            Json.Obj s = story(st, r.p("caseid"));
            if (r.p("content").isEmpty()) throw fail("400", "请填写评论内容");
            st.add("comments", new Json.Obj().set("caseid", s.str("id")).set("uid", u.str("id")).set("content", r.p("content")).set("time", Store.now()));
            return ok("评论成功", new Json.Obj().set("pingjia", String.valueOf(commentCount(st, s))));
        });

        http.route("/V1/Case/CommentList/", r -> {
            List<Json.Obj> list = st.where("comments", "caseid", story(st, r.p("caseid")).str("id"));
            list.sort(Store.newest("time"));
            return Http.paged(r, list, c -> {
                Json.Obj u = st.find("users", c.str("uid"));
                return new Json.Obj().set("id", c.str("id")).set("username", st.displayName(u)).set("time", c.str("time"))
                        .set("content", c.str("content")).set("headimgurl", r.url(u == null || u.str("headimg").isEmpty() ? DEFAULT_HEAD : u.str("headimg")));
            });
        });

        http.route("/V1/Case/Create/", r -> {
            Json.Obj u = r.needUser();
            Json.Obj s = r.p("caseid").isEmpty() ? null : ownStory(st, u, r.p("caseid"));
            List<Object> pids = new ArrayList<>();
            for (String id : r.p("projectids").split(",")) if (st.find("projects", id.trim()) != null && !pids.contains(id.trim())) pids.add(id.trim());
            if (pids.isEmpty() && (s == null || !r.p("projectids").isEmpty())) throw fail("400", "请选择对应项目");
            String operatetime = Store.normDate(r.p("operatetime"));
            if (operatetime == null && !r.p("operatetime").isEmpty()) throw fail("400", "手术日期格式错误");
            if (s == null) {
                s = st.add("stories", new Json.Obj().set("uid", u.str("id")).set("projectids", pids).set("before", "").set("after", "")
                        .set("createtime", Store.now()).set("operatetime", operatetime != null ? operatetime : Store.normDate(Store.today()))
                        .set("upvoters", new ArrayList<>()));
            } else {
                if (!pids.isEmpty()) s.put("projectids", pids);
                if (operatetime != null) s.put("operatetime", operatetime);
            }
            for (String side : new String[]{"before", "after"}) {
                Http.Upload f = r.files.get(side);
                if (f != null) s.put(side, st.saveUpload(f.filename, f.data));
            }
            return ok("保存成功", new Json.Obj().set("caseid", s.str("id")));
        });

        http.route("/V1/Case/Delete/", r -> {
            Json.Obj s = ownStory(st, r.needUser(), r.p("caseid"));
            st.db.list("stories").remove(s);
            st.db.list("notes").removeAll(st.where("notes", "caseid", s.str("id")));
            st.db.list("comments").removeAll(st.where("comments", "caseid", s.str("id")));
            return ok("删除成功", null);
        });

        http.route("/V1/Note/Create/", r -> {
            Json.Obj s = ownStory(st, r.needUser(), r.p("caseid"));
            String date = r.p("date").isEmpty() ? Store.normDate(Store.today()) : Store.normDate(r.p("date"));
            if (date == null) throw fail("400", "日期格式错误");
            Json.Obj n = st.find("notes", r.p("noteid"));
            if (n == null || !n.str("caseid").equals(s.str("id"))) n = st.add("notes", new Json.Obj().set("caseid", s.str("id")));
            List<Json.Obj> imgs = new ArrayList<>();
            for (int i = 1; i <= 9; i++) {
                Http.Upload f = r.files.get("img" + i);
                if (f != null) imgs.add(new Json.Obj().set("imgid", st.newImageId()).set("imgurl", st.saveUpload(f.filename, f.data)));
            }
            n.set("date", date).set("message", r.p("message")).set("remark", r.p("remark"));
            if (!imgs.isEmpty() || !n.containsKey("imgs")) n.put("imgs", imgs);
            return ok("日记创建成功", new Json.Obj().set("noteid", n.str("id")));
        });

        http.route("/V1/Note/Delete/", r -> {
            Json.Obj u = r.needUser();
            Json.Obj n = st.find("notes", r.p("noteid"));
            if (n == null) throw fail("404", "日记不存在");
            ownStory(st, u, n.str("caseid"));
            st.db.list("notes").remove(n);
            return ok("删除成功", null);
        });
    }

    static Json.Obj story(Store st, String id) {
        Json.Obj s = st.find("stories", id);
        if (s == null) throw fail("404", "故事不存在");
        return s;
    }

    private static Json.Obj ownStory(Store st, Json.Obj user, String id) {
        Json.Obj s = story(st, id);
        if (!s.str("uid").equals(user.str("id"))) throw fail("403", "只能修改自己的故事");
        return s;
    }

    static List<Json.Obj> projects(Store st, Json.Obj story) {
        List<Json.Obj> out = new ArrayList<>();
        for (String id : story.strs("projectids")) if (st.find("projects", id) != null) out.add(st.find("projects", id));
        return out;
    }

    /** Stories that include any of the project ids, newest first. */
    static List<Json.Obj> withProjects(Store st, Collection<String> pids) {
        List<Json.Obj> out = new ArrayList<>();
        for (Json.Obj s : st.all("stories")) if (s.strs("projectids").stream().anyMatch(pids::contains)) out.add(s);
        out.sort(Store.newest("createtime"));
        return out;
    }

    static int commentCount(Store st, Json.Obj story) { return st.where("comments", "caseid", story.str("id")).size(); }
}
