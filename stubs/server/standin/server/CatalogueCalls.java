// Stand-in for the app's backend server (which can't be had): its catalogue calls and pages.
package standin.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.server.Backend.Call;
import standin.server.Backend.Fail;
import standin.server.Backend.Req;
import standin.server.Store.Category;
import standin.server.Store.Comment;
import standin.server.Store.Skill;
import standin.server.Store.Sub;
import standin.server.Store.User;

import static standin.server.Store.o;

/**
 * Catalogue calls: home, categories, workers and companies (lists, details, reviews),
 * a provider's own skills and company info, and the plain HTML pages of IntelligentWebsiteActivity.
 */
final class CatalogueCalls {

    static void register(Map<String, Call> m) {
        m.put("home", r -> o("banner_list", Store.array(r.s.banners, b -> o("path", b)),
                "message_list", Store.array(r.s.notices, n -> o("content", n)),
                "website_list", Store.array(r.s.providers("2"), u -> o("id", u.uid, "cart",
                        u.skills.isEmpty() ? "" : r.s.subs.get(u.skills.get(0).cartId).pid,
                        "photo", u.logo, "name", u.instName))));
        m.put("service.cart.list", r -> {
            if (!r.get("pid").isEmpty()) {
                Category c = r.s.category(r.get("pid"));
                if (c == null) throw new Fail("服务分类不存在");
                return o("list", Store.array(c.children, CatalogueCalls::sub));
            }
            return o("list", Store.array(r.s.categories, c -> o("id", c.id, "name", c.name, "icon", c.icon,
                    "children", Store.array(c.children, CatalogueCalls::sub))));
        });
        m.put("home.service.cart", r -> {
            String sub = r.get("sub_id"), cart = r.get("cart_id");
            boolean workers = r.get("type").equals("1");
            return Store.page(r.page(), filter(r, workers ? "1" : "2", cart, sub, "", null),
                    u -> workers ? worker(r, u) : company(r, u));
        });
        m.put("service.inst.recommend", r -> o("list", Store.array(top(best(r, r.s.providers("2"))),
                u -> company(r, u))));
        m.put("service.inst.hot", CatalogueCalls::hot);
        m.put("service.inst.list", r -> Store.page(r.page(),
                filter(r, "2", r.get("pid"), r.get("sub_pid"), r.get("inst_name"), u -> u.instName),
                u -> company(r, u)));
        m.put("service.inst.detail", r -> {
            User u = provider(r, "2", r.get("inst_uid"));
            JSONObject d = detail(r, u);
            d.put("inst_uid", u.uid);
            d.put("inst_name", u.instName);
            d.put("phone", u.phone);
            d.put("base_info", u.baseInfo);
            d.put("photo", Store.array(u.photos, p -> p));
            d.put("logo", u.logo);
            d.put("address", u.place());
            d.put("lat", u.lat);
            d.put("lng", u.lng);
            return o("detail", d);
        });
        m.put("service.worker.recommend", r -> o("list", Store.array(top(best(r, r.s.providers("1"))),
                u -> worker(r, u))));
        m.put("service.worker.last", r -> o("list", Store.array(top(r.s.providers("1")), u -> worker(r, u))));
        m.put("service.worker.list", r -> Store.page(r.page(),
                filter(r, "1", r.get("pid"), r.get("sub_pid"), r.get("name"), u -> u.name), u -> worker(r, u)));
        m.put("service.worker.detail", r -> {
            User u = provider(r, "1", r.get("service_uid"));
            JSONObject d = detail(r, u);
            d.put("service_uid", u.uid);
            d.put("name", u.name);
            d.put("mobile", u.phone);
            d.put("photo_profile", u.head());
            d.put("sex", u.sex);
            d.put("age", u.age);
            return o("detail", d);
        });
        m.put("service.worker.comment.list", r -> {
            String uid = r.get("service_uid");
            return Store.page(r.page(), comments(r, c -> c.provider.equals(uid)), c -> comment(r, c));
        });
        m.put("user.service.skill.get", r -> o("list", Store.array(r.user().skills, k -> o("cart_id", k.cartId,
                "name", r.s.subs.get(k.cartId).name, "price", k.price, "remark", k.remark))));
        m.put("user.service.skill.set", CatalogueCalls::setSkills);
        m.put("inst.info.set", r -> {
            User u = r.user();
            u.baseInfo = r.get("base_info");
            u.serviceLimit = r.get("service_limit");
            String logo = r.file("logo");
            if (!logo.isEmpty()) u.logo = logo;
            List<String> photos = r.files("photo");
            if (!photos.isEmpty()) u.photos = photos;
            r.msg = "服务已发布";
            return null;
        });
    }

    private static JSONObject sub(Sub s) { return o("id", s.id, "name", s.name, "icon", s.icon, "unit", s.unit); }

    /** Approved providers of a role with a skill in the category / sub-category, whose name contains `name`. */
    private static List<User> filter(Req r, String role, String pid, String subId, String name,
                                     Function<User, String> nameOf) {
        List<User> list = r.s.providers(role).stream()
                .filter(u -> pid.isEmpty() || u.skills.stream().anyMatch(k -> r.s.subs.get(k.cartId).pid.equals(pid)))
                .filter(u -> subId.isEmpty() || u.skills.stream().anyMatch(k -> k.cartId.equals(subId)))
                .filter(u -> name.isEmpty() || nameOf.apply(u).contains(name))
                .collect(Collectors.toList());
        if (r.get("high_star").equals("true")) return best(r, list);
        if (r.get("limit_sort").equals("true")) list.sort(Comparator.comparingDouble(u -> r.km(u.lat, u.lng)));
        if (r.get("max_order").equals("true")) {
            list.sort((a, b) -> r.s.orderNum(b.uid, null) - r.s.orderNum(a.uid, null));
        }
        return list;
    }

    /** Highest rated first, then most finished orders. */
    private static List<User> best(Req r, List<User> list) {
        list.sort(Comparator.comparingDouble((User u) -> -r.s.starOf(u.uid))
                .thenComparing(u -> -r.s.orderNum(u.uid, null)));
        return list;
    }

    private static <T> List<T> top(List<T> list) { return list.subList(0, Math.min(10, list.size())); }

    private static JSONObject company(Req r, User u) {
        return o("uid", u.uid, "inst_uid", u.uid, "logo", u.logo, "inst_name", u.instName, "address", u.place(),
                "limit", r.limit(u.lat, u.lng), "service_limit", u.serviceLimit, "star", r.s.star(u.uid),
                "order_num", String.valueOf(r.s.orderNum(u.uid, null)), "cart_name_list", r.s.cartNames(u));
    }

    private static JSONObject worker(Req r, User u) {
        return o("uid", u.uid, "photo_profile", u.head(), "name", u.name, "limit", r.limit(u.lat, u.lng),
                "service_limit", u.serviceLimit, "star", r.s.star(u.uid),
                "order_num", String.valueOf(r.s.orderNum(u.uid, null)), "cart_name_list", r.s.cartNames(u));
    }

    private static User provider(Req r, String role, String uid) {
        User u = r.s.users.get(uid);
        if (u == null || !u.role.equals(role) || !u.auth.equals("2")) {
            throw new Fail(role.equals("2") ? "该机构不存在" : "该服务人员不存在");
        }
        return u;
    }

    /** The detail fields that workers and companies share. */
    private static JSONObject detail(Req r, User u) {
        List<Comment> list = comments(r, c -> c.provider.equals(u.uid));
        return o("service_limit", u.serviceLimit, "order_num", String.valueOf(r.s.orderNum(u.uid, null)),
                "star", r.s.star(u.uid), "hot", Store.array(u.skills, k -> {
                    Sub s = r.s.subs.get(k.cartId);
                    return o("cart_id", s.id, "icon", s.icon, "cart_name", s.name, "price", k.price,
                            "num", String.valueOf(r.s.orderNum(u.uid, s.id)), "unit", s.unit, "remark", k.remark);
                }), "comment_num", String.valueOf(list.size()),
                "comment_list", Store.array(top(list), c -> comment(r, c)));
    }

    /** Comments, newest first. */
    static List<Comment> comments(Req r, Predicate<Comment> which) {
        return Store.newest(r.s.comments.stream().filter(which));
    }

    private static JSONObject comment(Req r, Comment c) {
        User author = r.s.users.get(c.uid);
        return o("star", c.star, "nickname", author == null ? "已注销用户" : author.nickname,
                "photo_profile", author == null ? "" : author.avatar, "content", c.content,
                "create_time", String.valueOf(c.time), "comment_photo", Store.array(c.photos, p -> p));
    }

    /** Company services, the most finished orders first. */
    private static JSONObject hot(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (User u : r.s.providers("2")) {
            for (Skill k : u.skills) {
                Sub s = r.s.subs.get(k.cartId);
                rows.add(o("inst_uid", u.uid, "sub_id", s.id, "icon", s.icon, "service_name", s.name,
                        "price", k.price, "service_limit", u.serviceLimit,
                        "order_num", String.valueOf(r.s.orderNum(u.uid, s.id)), "unit", s.unit, "remark", k.remark));
            }
        }
        rows.sort(Comparator.comparingInt(x -> -Integer.parseInt(x.optString("order_num"))));
        return o("list", Store.array(top(rows), x -> x));
    }

    /** cart_str: "id:price:remark," repeated; replaces the caller's skills. */
    private static JSONObject setSkills(Req r) {
        User u = r.user();
        List<Skill> skills = new ArrayList<>();
        for (String item : r.get("cart_str").split(",")) {
            if (item.trim().isEmpty()) continue;
            String[] f = item.split(":", 3);
            Skill k = new Skill();
            k.cartId = f[0].trim();
            k.price = f.length > 1 ? f[1].trim() : "";
            k.remark = f.length > 2 ? f[2] : "";
            if (!r.s.subs.containsKey(k.cartId)) throw new Fail("服务类型不存在");
            skills.removeIf(x -> x.cartId.equals(k.cartId));
            skills.add(k);
        }
        u.skills = skills;
        r.msg = "服务类型已保存";
        return null;
    }

    // ---- pages

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
                + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The IntelligentWebsiteActivity page for index 1..4, or 5 (a company's site); null when there is none. */
    static String page(Store s, String index, String id, String cart) {
        switch (index) {
            case "1": return html("智能建站", "<p>为您的养老服务机构一键搭建专属网站。</p><p>填写机构信息，选择模板，即可在线展示您的服务。</p>");
            case "2": return html("建站模板", "<p>多款养老服务网站模板，按需选用。</p><p>选定模板后可随时更换。</p>");
            case "3": return html("海报模板", "<p>节日问候、服务推广、招聘等海报模板。</p><p>替换文字与图片即可分享。</p>");
            case "4": return html("推广", "<p>把您的机构推荐给更多附近的老人和家属。</p><p>推广内容将在首页和机构列表中展示。</p>");
            case "5":
                User u = s.users.get(String.valueOf(id));
                if (u == null || !u.role.equals("2") || !u.auth.equals("2")) return null;
                StringBuilder b = new StringBuilder("<p>" + esc(u.baseInfo) + "</p><p>地址：" + esc(u.place())
                        + "</p><p>电话：" + esc(u.phone) + "</p>");
                Category c = s.category(String.valueOf(cart));
                b.append("<h2>").append(esc(c == null ? "服务项目" : c.name)).append("</h2><ul>");
                for (Skill k : u.skills) {
                    Sub sub = s.subs.get(k.cartId);
                    if (c != null && !sub.pid.equals(c.id)) continue;
                    b.append("<li>").append(esc(sub.name)).append("：").append(esc(k.price)).append("元/")
                            .append(esc(sub.unit)).append(k.remark.isEmpty() ? "" : "，" + esc(k.remark))
                            .append("</li>");
                }
                return html(u.instName, b.append("</ul>").toString());
            default: return null;
        }
    }
}
