// Stand-in for the app's backend server (which can't be had): its account calls.
package standin.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import standin.server.Backend.Call;
import standin.server.Backend.Fail;
import standin.server.Backend.Req;
import standin.server.Store.Address;
import standin.server.Store.User;

import static standin.server.Store.o;

/** Account calls: SMS codes, register, login, profile, reviews, money, messages, addresses. */
final class AccountCalls {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, Call> m) {
        m.put("user.get.captcha", AccountCalls::captcha);
        m.put("user.reg", AccountCalls::reg);
        m.put("user.login", AccountCalls::login);
        m.put("user.forget.password", AccountCalls::forgetPassword);
        m.put("user.info", r -> {
            User u = r.user();
            return o("nickname", u.nickname, "avatar", u.avatar, "service_type", u.role, "auth_status", u.auth);
        });
        m.put("center.user.reset.nickname", r -> {
            r.user().nickname = r.need("nickname", "昵称");
            r.msg = "昵称修改成功";
            return null;
        });
        m.put("center.user.reset.photo_profile", r -> {
            User u = r.user();
            String url = r.file("photo");
            if (url.isEmpty()) throw new Fail("请选择头像");
            u.avatar = url;
            r.msg = "头像修改成功";
            return o("avatar", url);
        });
        m.put("center.user.reset.password", r -> {
            User u = r.user();
            if (!u.password.equals(r.get("old_password"))) throw new Fail("原密码错误");
            u.password = newPassword(r);
            r.msg = "密码修改成功";
            return null;
        });
        m.put("center.user.reset.mobile", AccountCalls::resetMobile);
        m.put("user.feedback.add", r -> {
            r.s.feedback.add(new String[] {r.user().uid, r.need("content", "问题描述"), String.valueOf(Store.now())});
            r.msg = "提交成功，感谢您的反馈";
            return null;
        });
        m.put("user.person.auth", AccountCalls::personAuth);
        m.put("user.worker.auth", AccountCalls::workerAuth);
        m.put("center.inst.auth", AccountCalls::instAuth);
        m.put("account.delete.check", r -> {
            checkCode(r, r.user().mobile, "4");
            return null;
        });
        m.put("check.account.status", r -> o("amount_status", String.valueOf(r.s.total(r.user()) > 0)));
        m.put("account.delete", AccountCalls::delete);
        m.put("user.account", r -> {
            User u = r.user();
            return o("total_amount", Store.money(r.s.total(u)), "free_amount", Store.money(u.balance));
        });
        m.put("user.account.list", r -> {
            String uid = r.user().uid;
            boolean income = !r.get("type").equals("2");
            return Store.page(r.page(), Store.newest(r.s.records.stream()
                    .filter(x -> x.uid.equals(uid) && x.type.equals("3") != income)),
                    x -> o("type", x.type, "order_sn", x.sn, "create_time", String.valueOf(x.time),
                            "amount", x.amount));
        });
        m.put("user.message.list", r -> {
            String uid = r.user().uid;
            return Store.page(r.page(), Store.newest(r.s.messages.stream().filter(x -> x.uid.equals(uid))),
                    x -> o("type", x.type, "content", x.content, "create_time", String.valueOf(x.time)));
        });
        m.put("user.address.list", r -> {
            String uid = r.user().uid;
            return o("list", Store.array(r.s.addresses.stream().filter(a -> a.uid.equals(uid))
                    .collect(Collectors.toList()), a -> o("id", a.id, "name", a.name, "mobile", a.mobile,
                    "city", a.city, "address", a.address, "house_num", a.houseNum, "lat", a.lat, "lng", a.lng)));
        });
        m.put("user.address.add", r -> {
            Address a = new Address();
            a.uid = r.user().uid;
            a.id = r.s.next();
            fillAddress(r, a);
            r.s.addresses.add(a);
            r.msg = "地址已保存";
            return o("id", a.id);
        });
        m.put("user.address.edit", r -> {
            Address a = address(r, r.user(), r.get("id"));
            fillAddress(r, a);
            r.msg = "地址已保存";
            return o("id", a.id);
        });
        m.put("app.version", r -> o("version", "1.0", "url", r.s.filesUrl + "yanglaobang-1.0.apk"));
    }

    /** The caller's address with that id, or code 0. */
    static Address address(Req r, User u, String id) {
        return r.s.addresses.stream().filter(a -> a.id.equals(id) && a.uid.equals(u.uid)).findFirst()
                .orElseThrow(() -> new Fail("服务地址不存在"));
    }

    private static void fillAddress(Req r, Address a) {
        a.name = r.need("name", "联系人");
        a.mobile = mobile(r.need("mobile", "手机号"));
        a.address = r.need("address", "服务地址");
        a.city = r.get("city");
        a.houseNum = r.get("house_num");
        a.lat = r.get("lat");
        a.lng = r.get("lng");
    }

    private static String mobile(String m) {
        if (!m.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return m;
    }

    private static JSONObject captcha(Req r) {
        String mobile = mobile(r.need("mobile", "手机号")), type = r.get("type");
        if (!type.matches("[1-4]")) throw new Fail("验证码类型错误");
        boolean known = r.s.byMobile(mobile) != null;
        if (known && (type.equals("1") || type.equals("3"))) throw new Fail("该手机号已注册");
        if (!known && (type.equals("2") || type.equals("4"))) throw new Fail("该手机号未注册");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        r.s.codes.put(mobile + "/" + type, code);
        // The code is only printed to standard output and kept in the store, where Backend.smsCode
        // can read it; a real backend would send it to the phone by SMS.
        System.out.println("[SMS] " + mobile + " type " + type + " code " + code);
        r.msg = "验证码已发送";
        return null;
    }

    /** Checks (and uses up) the SMS code sent to mobile for type. */
    private static void checkCode(Req r, String mobile, String type) {
        String code = r.need("captcha", "验证码");
        if (!code.equals(r.s.codes.get(mobile + "/" + type))) throw new Fail("验证码错误");
        r.s.codes.remove(mobile + "/" + type);
    }

    private static String newPassword(Req r) {
        String password = r.need("password", "密码");
        if (password.length() < 6) throw new Fail("密码不能少于6位");
        if (r.p.containsKey("confirm_password") && !password.equals(r.get("confirm_password"))) {
            throw new Fail("两次输入的密码不一致");
        }
        return password;
    }

    private static JSONObject reg(Req r) {
        String mobile = mobile(r.need("mobile", "手机号"));
        if (r.s.byMobile(mobile) != null) throw new Fail("该手机号已注册");
        String password = newPassword(r);
        checkCode(r, mobile, "1");
        User u = new User();
        u.uid = r.s.next();
        u.mobile = mobile;
        u.password = password;
        u.nickname = "用户" + mobile.substring(7);
        r.s.users.put(u.uid, u);
        r.msg = "注册成功";
        return o("uid", u.uid);
    }

    private static JSONObject login(Req r) {
        User u = r.s.byMobile(r.need("mobile", "手机号"));
        if (u == null || !u.password.equals(r.need("password", "密码"))) throw new Fail("手机号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        r.s.tokens.put(token, u.uid);
        r.msg = "登录成功";
        return o("uid", u.uid, "token", token, "type", u.role, "auth_status", u.auth);
    }

    private static JSONObject forgetPassword(Req r) {
        String mobile = r.need("mobile", "手机号");
        User u = r.s.byMobile(mobile);
        if (u == null) throw new Fail("该手机号未注册");
        String password = newPassword(r);
        checkCode(r, mobile, "2");
        u.password = password;
        r.msg = "密码已重置";
        return null;
    }

    private static JSONObject resetMobile(Req r) {
        User u = r.user();
        String mobile = mobile(r.need("new_mobile", "新手机号"));
        if (r.s.byMobile(mobile) != null) throw new Fail("该手机号已注册");
        checkCode(r, mobile, "3");
        u.mobile = mobile;
        r.s.tokens.values().removeIf(uid -> uid.equals(u.uid));
        r.msg = "手机号已更换，请重新登录";
        return null;
    }

    private static String idCard(Req r) {
        String id = r.need("id_card", "身份证号").toUpperCase();
        try {
            if (id.matches("\\d{17}[\\dX]|\\d{15}")) {
                birth(id);
                return id;
            }
        } catch (RuntimeException e) {
            // an impossible birth date
        }
        throw new Fail("身份证号格式不正确");
    }

    /** The birth date in an ID number (18 digits: yyyyMMdd at 6; 15 digits: yyMMdd at 6). */
    private static LocalDate birth(String id) {
        boolean longId = id.length() == 18;
        return LocalDate.parse((longId ? "" : "19") + id.substring(6, longId ? 14 : 12),
                DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static JSONObject personAuth(Req r) {
        User u = r.user();
        u.realName = r.need("name", "姓名");
        u.idCard = idCard(r);
        u.frontImage = r.file("front_image");
        u.backImage = r.file("back_image");
        if (u.frontImage.isEmpty() || u.backImage.isEmpty()) throw new Fail("请上传身份证正反面照片");
        u.auth = "1";
        r.msg = "提交成功，请等待审核";
        return null;
    }

    private static void place(Req r, User u) {
        u.city = r.get("city");
        u.address = r.need("address", "地址");
        u.houseNum = r.get("house_num");
        u.lat = r.get("lat");
        u.lng = r.get("lng");
    }

    private static JSONObject workerAuth(Req r) {
        User u = r.user();
        u.name = r.need("name", "姓名");
        u.phone = r.need("mobile", "手机号");
        u.idCard = idCard(r);
        u.age = String.valueOf(Period.between(birth(u.idCard), LocalDate.now()).getYears());
        u.sex = (u.idCard.charAt(u.idCard.length() == 18 ? 16 : 14) - '0') % 2 == 1 ? "1" : "2";
        place(r, u);
        u.serviceLimit = r.need("service_limit", "服务距离");
        u.photo = r.file("photo_profile");
        u.idCardFront = r.file("id_card_front");
        u.healthPhoto = r.file("health_photo");
        u.skillPhoto = r.file("skill_photo");
        u.role = "1";
        u.auth = "1";
        r.msg = "提交成功，请等待审核";
        return null;
    }

    private static JSONObject instAuth(Req r) {
        User u = r.user();
        u.instName = r.need("inst_name", "机构名称");
        u.legalPerson = r.need("legal_person", "联系人");
        u.phone = r.need("phone", "联系电话");
        u.code = r.need("code", "统一社会信用代码");
        place(r, u);
        u.licence = r.file("licence");
        u.role = "2";
        u.auth = "1";
        r.msg = "提交成功，请等待审核";
        return null;
    }

    private static JSONObject delete(Req r) {
        User u = r.user();
        if (r.s.total(u) > 0) throw new Fail("账户尚有余额，暂不能注销");
        r.s.users.remove(u.uid);
        r.s.tokens.values().removeIf(uid -> uid.equals(u.uid));
        r.s.addresses.removeIf(a -> a.uid.equals(u.uid));
        r.msg = "账号已注销";
        return null;
    }
}
