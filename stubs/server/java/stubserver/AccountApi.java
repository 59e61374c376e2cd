package stubserver;

import java.security.SecureRandom;

import static stubserver.Http.fail;
import static stubserver.Http.ok;

/** Device registration, SMS codes, register/login/password, profile, head image, feedback, messages. */
final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String MOBILE = "1[3-9]\\d{9}";

    static void register(Http http, Store st) {
        http.route("/V1/Device/Register/", r -> {
            String id = r.p("deviceid");
            if (id.isEmpty()) throw fail("400", "缺少设备号");
            st.add("devices", new Json.Obj().set("deviceid", id).set("devicetype", r.p("devicetype")).set("devicemodel", r.p("devicemodel"))
                    .set("osversion", r.p("osversion")).set("appversion", r.p("appversion")).set("uid", r.uid()).set("time", Store.now()));
            System.out.println("DEVICE " + id);
            return ok(null);
        });

        http.route("/V1/Sms/SendAuthCode", r -> {
            String mobile = r.p("mobileno");
            if (!mobile.matches(MOBILE)) throw fail("400", "手机号格式错误");
            boolean known = st.userByMobile(mobile) != null;
            if (r.p("type").equals("1") && known) throw fail("400", "该手机号已注册");
            if (r.p("type").equals("3") && !known) throw fail("404", "该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            st.smsCodes.put(mobile, code);
            // No text message is sent by this stub: the six-digit code is only printed to standard
            // output, unlike a real SMS service, which would deliver it to the phone.
            System.out.println("SMS " + mobile + " " + code);
            return ok("验证码已发送", null);
        });

        http.route("/V1/User/Register/", r -> {
            String mobile = r.p("mobileno");
            if (!mobile.matches(MOBILE)) throw fail("400", "手机号格式错误");
            if (r.p("password").length() < 6) throw fail("400", "密码至少6位");
            if (st.userByMobile(mobile) != null) throw fail("400", "该手机号已注册");
            checkCode(st, mobile, r.p("vcode"));
            String inviter = r.p("invitermobileno");
            Json.Obj u = st.add("users", new Json.Obj().set("mobileno", mobile).set("password", r.p("password"))
                    .set("nickname", "用户" + mobile.substring(7)).set("gender", "").set("birth", "").set("province", "").set("city", "")
                    .set("easemobno", "").set("headimg", "").set("invitermobileno", inviter).set("onbestie", String.valueOf(!inviter.isEmpty())));
            st.message(u.str("id"), "1", "欢迎", "欢迎加入整吧！您的账号 " + mobile + " 已注册成功。");
            return ok("注册成功", userData(r, u, "注册成功"));
        });

        http.route("/V1/User/Logon/", r -> {
            Json.Obj u = st.userByMobile(r.p("mobileno"));
            if (u == null || !u.str("password").equals(r.p("password"))) throw fail("400", "手机号或密码错误");
            return ok("登录成功", userData(r, u, "登录成功"));
        });

        http.route("/V1/Easemob/Bind/", r -> {
            Json.Obj u = r.needUser();
            if (r.p("easemobno").isEmpty()) throw fail("400", "缺少环信账号");
            u.put("easemobno", r.p("easemobno"));
            return ok("绑定成功", null);
        });

        http.route("/V1/User/ForgetPwd/", r -> {
            Json.Obj u = st.userByMobile(r.p("mobileno"));
            if (u == null) throw fail("404", "该手机号未注册");
            if (r.p("password").length() < 6) throw fail("400", "密码至少6位");
            checkCode(st, u.str("mobileno"), r.p("vcode"));
            u.put("password", r.p("password"));
            return ok("密码已重置", null);
        });

        http.route("/V1/User/Modify/", r -> {
            Json.Obj u = r.needUser();
            if (!r.p("newpassword").isEmpty()) {
                if (!u.str("password").equals(r.p("oldpassword"))) throw fail("400", "原密码错误");
                if (r.p("newpassword").length() < 6) throw fail("400", "密码至少6位");
            }
            String mobile = r.p("mobileno");
            if (!mobile.isEmpty() && !mobile.equals(u.str("mobileno"))) {
                if (!mobile.matches(MOBILE)) throw fail("400", "手机号格式错误");
                if (st.userByMobile(mobile) != null) throw fail("400", "该手机号已注册");
                checkCode(st, mobile, r.p("vcode"));
                u.put("mobileno", mobile);
            }
            for (String k : new String[]{"nickname", "gender", "birth", "province", "city"}) if (r.has(k)) u.put(k, r.p(k));
            if (!r.p("newpassword").isEmpty()) u.put("password", r.p("newpassword"));
            if (r.has("invitermobileno")) {
                u.put("invitermobileno", r.p("invitermobileno"));
                u.put("onbestie", String.valueOf(!r.p("invitermobileno").isEmpty()));
            }
            return ok("修改成功", null);
        });

        http.route("/V1/User/UploadHeadImg/", r -> {
            Json.Obj u = r.needUser();
            Http.Upload f = r.files.get("headimg");
            if (f == null) throw fail("400", "请选择头像");
            u.put("headimg", st.saveUpload(f.filename, f.data));
            return ok("上传成功", userData(r, u, "上传成功"));
        });

        http.route("/V1/User/ContactUs/", r -> {
            if (r.p("content").isEmpty()) throw fail("400", "请填写反馈内容");
            st.add("feedback", new Json.Obj().set("uid", r.uid()).set("content", r.p("content")).set("time", Store.now()));
            return ok("感谢您的反馈", null);
        });

        http.route("/V1/Push/List/", r -> {
            Json.Obj u = r.needUser();
            java.util.List<Json.Obj> list = st.where("messages", "uid", u.str("id"));
            list.sort(Store.newest("sendtime"));
            return Http.paged(r, list, m -> new Json.Obj().set("id", m.str("id")).set("tips", m.str("tips")).set("content", m.str("content"))
                    .set("sendtime", m.str("sendtime")).set("type", m.str("type")));
        });
    }

    /** The code must be the last one sent to that mobile; it is used up on success. */
    private static void checkCode(Store st, String mobile, String code) {
        if (code.isEmpty() || !code.equals(st.smsCodes.get(mobile))) throw fail("400", "验证码错误");
        st.smsCodes.remove(mobile);
    }

    /** The user as LoginParser / RegisterParser read it. */
    private static Json.Obj userData(Http.Req r, Json.Obj u, String result) {
        return new Json.Obj().set("uid", u.str("id")).set("nickname", u.str("nickname")).set("gender", u.str("gender"))
                .set("birth", u.str("birth")).set("province", u.str("province")).set("city", u.str("city"))
                .set("mobileno", u.str("mobileno")).set("result", result).set("easemobno", u.str("easemobno"))
                .set("headimg", r.url(u.str("headimg"))).set("onbestie", u.str("onbestie"))
                .set("invitermobileno", u.str("invitermobileno"));
    }
}
