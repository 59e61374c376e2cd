package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

/** Escort services, orders, stand-in payment parameters, evaluations, daily reports. */
final class OrderApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> STATE = Map.of("0", "待支付", "1", "已完成", "2", "已支付");

    static void register(Http http, Store st) {
        http.route("/V1/Baymax/List/", r -> {
            List<Json.Obj> list = new ArrayList<>();
            for (Json.Obj e : st.all("escorts")) {
                list.add(new Json.Obj().set("id", e.str("id")).set("picurl", r.url(e.str("picurl"))).set("projectname", e.str("name"))
                        .set("doctorname", "").set("position", "").set("hospitalname", "")
                        .set("yuyuenum", String.valueOf(st.where("orders", "pid", e.str("id")).size())).set("casenum", "0")
                        .set("guimijia", e.str("price")).set("pingtaijia", e.str("price")).set("yuanjia", e.str("price")));
            }
            return Http.list(list);
        });

        http.route("/V1/Order/CreateProject/", r -> {
            Json.Obj u = r.needUser();
            Json.Obj p = st.find("projects", r.p("pid"));
            if (p == null) throw fail("404", "项目不存在");
            String price = u.str("onbestie").equals("true") ? p.str("guimijia") : p.str("pingtaijia");
            Json.Obj o = create(st, u, r, "project", p.str("id"), price).set("isloan", r.p("isloan").equals("true") ? "true" : "false").set("operatetime", "");
            st.message(u.str("id"), "2", "订单已创建", "您的订单" + o.str("ordercode") + "（" + p.str("name") + "）已创建，请支付定金￥" + p.str("foregift") + "。");
            return ok("下单成功", created(o, p.str("foregift")));
        });

        http.route("/V1/Order/CreateBaymax/", r -> {
            Json.Obj u = r.needUser();
            Json.Obj e = st.find("escorts", r.p("pid"));
            if (e == null) throw fail("404", "大白服务不存在");
            String time = Store.normDate(r.p("servicetime"));
            if (time == null) throw fail("400", "服务时间格式错误");
            if (r.p("address").isEmpty()) throw fail("400", "请选择地址");
            Json.Obj o = create(st, u, r, "escort", e.str("id"), e.str("price")).set("operatetime", time).set("address", r.p("address"));
            st.message(u.str("id"), "2", "订单已创建", "您的大白订单" + o.str("ordercode") + "（" + e.str("name") + "，" + time + "）已创建，请支付￥" + e.str("price") + "。");
            return ok("下单成功", created(o, e.str("price")));
        });

        // This route builds the payment parameters itself and sends no request to Alipay or WeChat
        // Pay, and it leaves the order's state at 0. With the real services, a payment counts only
        // once the provider confirms it; for Alipay, that confirmation is an asynchronous call to
        // notify_url.
        http.route("/V1/Order/Prepay/", r -> {
            Json.Obj u = r.needUser();
            Json.Obj o = ownOrder(st, u, r.p("oid"));
            if (!o.str("state").equals("0")) throw fail("400", "订单已支付");
            Json.Obj view = view(r, o);
            String due = amountDue(st, o), name = view.str("projectname");
            Map<String, String> req = new TreeMap<>();
            String way;
            if (r.p("paytype").equals("2")) {
                way = "支付宝";
                req.put("partner", "2088000000000000");
                req.put("seller_id", "pay@zb.example");
                req.put("service", "mobile.securitypay.pay");
                req.put("it_b_pay", "30m");
                req.put("notify_url", "http://app.server.example/V1/Pay/Notify/");
                req.put("_input_charset", "utf-8");
                req.put("out_trade_no", o.str("id"));
                req.put("subject", name);
                req.put("body", name + (o.str("kind").equals("project") ? " 定金" : " 服务费"));
                req.put("total_fee", due);
                req.put("payment_type", "1");
                req.put("sign_type", "RSA");
                req.put("show_url", "m.alipay.com");
            } else if (r.p("paytype").equals("1")) {
                way = "微信";
                req.put("appid", "YOUR_WX_APP_ID");
                req.put("partnerid", "1900000109");
                // WeChat Pay issues a prepayid from its unified order call. Here the value is put
                // together from the order code and id, so it names no transaction that WeChat Pay
                // knows.
                req.put("prepayid", "wx" + o.str("ordercode") + "P" + o.str("id"));
                req.put("package", "Sign=WXPay");
                req.put("noncestr", String.format("%016x", RANDOM.nextLong()));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            } else {
                throw fail("400", "不支持的支付方式");
            }
            // sign is a keyless SHA-256 hex digest of the sorted pairs. Alipay's sign_type RSA
            // expects an RSA signature made with the merchant's private key, and WeChat Pay signs
            // the sorted pairs together with the merchant's API key, so neither service would
            // verify this value.
            req.put("sign", sign(req));
            Json.Obj request = new Json.Obj();
            request.putAll(req);
            st.message(u.str("id"), "3", "支付请求已提交", "订单" + o.str("ordercode") + "（" + name + "）已提交" + way + "支付，金额￥" + due + "。");
            return ok(new Json.Obj().set("oid", o.str("id")).set("paytype", r.p("paytype")).set("request", request));
        });

        http.route("/V1/Order/List/", r -> {
            List<Json.Obj> list = st.where("orders", "uid", r.needUser().str("id"));
            list.sort(Store.newest("createtime"));
            return Http.paged(r, list, o -> view(r, o));
        });

        http.route("/V1/Order/GetUserEvaluate/", r -> {
            Json.Obj o = ownOrder(st, r.needUser(), r.p("oid"));
            List<Json.Obj> l = st.where("evaluations", "oid", o.str("id"));
            if (l.isEmpty()) return ok("暂无评价", null); // code 200 + empty data: the screen stays blank for a first evaluation
            Json.Obj e = l.get(0);
            return ok(new Json.Obj().set("id", e.str("id")).set("productscore", e.str("productscore")).set("doctorscore", e.str("doctorscore"))
                    .set("hospitalscore", e.str("hospitalscore")).set("baymaxscore", e.str("baymaxscore")).set("isanonymous", e.str("isanonymous"))
                    .set("message", e.str("message")).set("timestamp", e.str("timestamp")).set("result", "已评价"));
        });

        http.route("/V1/Order/UserEvaluate/", r -> {
            Json.Obj o = ownOrder(st, r.needUser(), r.p("oid"));
            if (!o.str("state").equals("1")) throw fail("400", "订单未完成，不能评价");
            Json.Obj e = new Json.Obj().set("oid", o.str("id"));
            for (String k : new String[]{"productscore", "doctorscore", "hospitalscore", "baymaxscore"}) {
                double v = Store.amount(r.p(k));
                if (v < 1 || v > 5) throw fail("400", "评分无效");
                e.set(k, r.p(k));
            }
            if (r.p("message").isEmpty()) throw fail("400", "请填写评价内容");
            e.set("isanonymous", r.p("isanonymous").equals("true") ? "true" : "false").set("message", r.p("message")).set("timestamp", Store.now());
            List<Json.Obj> old = st.where("evaluations", "oid", o.str("id"));
            if (old.isEmpty()) st.add("evaluations", e);
            else old.get(0).putAll(e);
            return ok("评价成功", null);
        });

        http.route("/V1/Order/GetReport/", r -> {
            Json.Obj o = ownOrder(st, r.needUser(), r.p("oid"));
            String date = Store.normDate(r.p("date").isEmpty() ? Store.today() : r.p("date"));
            if (date == null) throw fail("400", "日期格式错误");
            Json.Obj rep = report(st, o, date.substring(0, 10));
            if (rep == null) return ok("暂无报告", null);
            List<Json.Obj> imgs = new ArrayList<>();
            for (Json.Obj i : rep.objs("imgs")) imgs.add(new Json.Obj().set("imgid", i.str("imgid")).set("imgurl", r.url(i.str("imgurl"))));
            return ok(new Json.Obj().set("id", rep.str("id")).set("message", rep.str("message")).set("timestamp", rep.str("timestamp"))
                    .set("result", rep.str("date")).set("imgs", imgs));
        });

        http.route("/V1/Report/Create/", r -> {
            Json.Obj o = ownOrder(st, r.needUser(), r.p("oid"));
            if (r.p("message").isEmpty()) throw fail("400", "请填写报告内容");
            Json.Obj rep = report(st, o, Store.today());
            if (rep == null) rep = st.add("reports", new Json.Obj().set("oid", o.str("id")).set("date", Store.today()));
            List<Json.Obj> imgs = new ArrayList<>();
            for (int i = 1; i <= 6; i++) {
                Http.Upload f = r.files.get("img" + i);
                if (f != null) imgs.add(new Json.Obj().set("imgid", st.newImageId()).set("imgurl", st.saveUpload(f.filename, f.data)));
            }
            rep.set("message", r.p("message")).set("timestamp", Store.now()).set("imgs", imgs);
            return ok("创建成功", new Json.Obj().set("id", rep.str("id")));
        });

        http.route("/V1/Order/SuccessProjects/", r -> {
            Set<String> pids = new LinkedHashSet<>();
            List<Json.Obj> orders = st.where("orders", "uid", r.needUser().str("id"));
            orders.sort(Store.newest("createtime"));
            for (Json.Obj o : orders) if (o.str("kind").equals("project") && o.str("state").equals("1")) pids.add(o.str("pid"));
            List<Json.Obj> list = new ArrayList<>();
            for (String pid : pids) {
                Json.Obj item = ProjectApi.item(r, st.find("projects", pid));
                list.add(new Json.Obj().set("pid", pid).set("picurl", item.str("picurl")).set("projectname", item.str("projectname"))
                        .set("doctorname", item.str("doctorname")).set("hospitalname", item.str("hospitalname")));
            }
            return Http.list(list);
        });
    }

    private static Json.Obj create(Store st, Json.Obj u, Http.Req r, String kind, String pid, String price) {
        String mobile = r.p("mobileno").isEmpty() ? u.str("mobileno") : r.p("mobileno");
        if (!mobile.matches("1[3-9]\\d{9}")) throw fail("400", "手机号格式错误");
        Json.Obj o = st.add("orders", new Json.Obj().set("uid", u.str("id")).set("kind", kind).set("pid", pid).set("state", "0")
                .set("mobileno", mobile).set("remark", r.p("remark")).set("orderprice", price).set("createtime", Store.now()).set("paytime", ""));
        return o.set("ordercode", "ZB" + Store.today().replace("-", "") + o.str("id"));
    }

    private static Json.Obj created(Json.Obj o, String due) {
        return new Json.Obj().set("oid", o.str("id")).set("ordercode", o.str("ordercode")).set("orderstate", o.str("state"))
                .set("orderstatedesc", STATE.get(o.str("state"))).set("orderprice", o.str("orderprice")).set("amount", due)
                .set("createtime", o.str("createtime"));
    }

    private static Json.Obj ownOrder(Store st, Json.Obj u, String oid) {
        Json.Obj o = st.find("orders", oid);
        if (o == null || !o.str("uid").equals(u.str("id"))) throw fail("404", "订单不存在");
        return o;
    }

    private static Json.Obj report(Store st, Json.Obj order, String day) {
        for (Json.Obj rep : st.where("reports", "oid", order.str("id"))) if (rep.str("date").equals(day)) return rep;
        return null;
    }

    /** What the user pays now: the deposit of a project order, the price of an escort order. */
    private static String amountDue(Store st, Json.Obj o) {
        return o.str("kind").equals("project") ? st.find("projects", o.str("pid")).str("foregift") : o.str("orderprice");
    }

    /** An order as MyOrderParser reads it. */
    static Json.Obj view(Http.Req r, Json.Obj o) {
        Store st = r.st;
        Json.Obj v = new Json.Obj().set("oid", o.str("id")).set("ordercode", o.str("ordercode")).set("orderstate", o.str("state"))
                .set("orderstatedesc", STATE.get(o.str("state")));
        String price = o.str("orderprice");
        if (o.str("kind").equals("project")) {
            Json.Obj item = ProjectApi.item(r, st.find("projects", o.str("pid")));
            Json.Obj p = st.find("projects", o.str("pid"));
            for (String k : new String[]{"picurl", "projectname", "doctorname", "position", "hospitalname", "yuyuenum", "casenum", "guimijia", "pingtaijia", "yuanjia"}) {
                v.put(k, item.get(k));
            }
            v.set("foregift", p.str("foregift")).set("orderprice", price)
                    .set("offlineprice", Store.money(Store.amount(price) - Store.amount(p.str("foregift"))))
                    .set("escortfees", p.str("escortfees")).set("escortfeesdesc", "大白陪护费（到院支付）").set("escortname", "");
        } else {
            Json.Obj e = st.find("escorts", o.str("pid"));
            v.set("picurl", r.url(e.str("picurl"))).set("projectname", e.str("name")).set("doctorname", "").set("position", "")
                    .set("hospitalname", "").set("yuyuenum", "").set("casenum", "").set("guimijia", price).set("pingtaijia", price)
                    .set("yuanjia", price).set("foregift", price).set("orderprice", price).set("offlineprice", "0.00")
                    .set("escortfees", price).set("escortfeesdesc", "大白陪护服务费").set("escortname", e.str("name"));
        }
        return v.set("createtime", o.str("createtime")).set("paytime", o.str("paytime")).set("operatetime", o.str("operatetime"));
    }

    /** Stand-in signature: SHA-256 hex of the sorted k=v pairs. */
    private static String sign(Map<String, String> fields) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(b.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
            return hex.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
