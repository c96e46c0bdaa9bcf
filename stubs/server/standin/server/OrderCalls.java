// Stand-in for the app's backend server (which can't be had): its order and need calls.
package standin.server;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import standin.server.Backend.Call;
import standin.server.Backend.Fail;
import standin.server.Backend.Req;
import standin.server.Store.Comment;
import standin.server.Store.Order;
import standin.server.Store.Record;
import standin.server.Store.Skill;
import standin.server.Store.Sub;
import standin.server.Store.User;

import static standin.server.Store.o;

/** Order and need calls: reserve, pay, the user's and the provider's orders, comments, needs. */
final class OrderCalls {

    static void register(Map<String, Call> m) {
        m.put("user.order.create", OrderCalls::create);
        m.put("user.order.pay", r -> {
            Order o = own(r, r.user());
            if (o.status.equals("0")) throw new Fail("订单已取消");
            String nonce = UUID.randomUUID().toString().replace("-", ""), time = String.valueOf(Store.now());
            // The prepay id is built locally from the order number and the first eight characters
            // of the nonce, the sign is the nonce itself, and the app and partner ids are fixed
            // strings. WeChat Pay itself issues the prepay id from its own order API and expects
            // the sign to be a signature computed over these payment fields, so values from this
            // stub differ from what a real payment would receive.
            String prepay = "wx" + o.sn + nonce.substring(0, 8);
            return o("status", o.status, "amount", o.amount, "appid", "YOUR_WECHAT_APP_ID",
                    "partnerid", "YOUR_WECHAT_PARTNER_ID", "prepayid", prepay, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", time, "sign", nonce);
        });
        m.put("user.order.list", r -> {
            String uid = r.user().uid, status = r.get("status");
            return Store.page(r.page(), orders(r, x -> x.uid.equals(uid) && x.status.equals(status)), x -> {
                Sub s = r.s.subs.get(x.subId);
                return o("service_uid", x.provider, "icon", s.icon, "service_name", s.name,
                        "create_time", String.valueOf(x.createTime), "service_time", x.serviceTime,
                        "between", x.between, "order_type", x.orderType, "type", x.type, "amount", x.amount,
                        "unit", s.unit, "status", x.status, "order_sn", x.sn, "dcash_status", x.dcash);
            });
        });
        m.put("user.order.detail", r -> {
            Order o = own(r, r.user());
            User p = r.s.users.get(o.provider);
            if (p == null) throw new Fail("该订单暂无服务方");
            String orders = String.valueOf(r.s.orderNum(p.uid, null)), star = r.s.star(p.uid);
            return o("service_type", p.role, "service_detail", p.role.equals("1")
                    ? o("photo_profile", p.head(), "order_num", orders, "name", p.name, "sex", p.sex, "age", p.age,
                        "mobile", p.phone, "star", star)
                    : o("logo", p.logo, "order_num", orders, "inst_name", p.instName, "address", p.place(),
                        "phone", p.phone, "star", star));
        });
        m.put("user.order.cancel", r -> {
            Order o = own(r, r.user());
            if (!o.status.matches("[123]")) throw new Fail("该订单不能取消");
            o.status = "0";
            refund(o);
            r.msg = "订单已取消";
            return null;
        });
        m.put("user.order.finish", OrderCalls::finish);
        m.put("user.order.comment.add", OrderCalls::comment);
        m.put("user.order.comment.list", r -> {
            String uid = r.user().uid;
            return Store.page(r.page(), CatalogueCalls.comments(r, c -> c.uid.equals(uid)), c -> o("star", c.star,
                    "order_sn", c.sn, "content", c.content, "create_time", String.valueOf(c.time),
                    "comment_photo", Store.array(c.photos, p -> p)));
        });
        m.put("service.order.service.info", r -> {
            User u = r.user();
            return o("logo", u.head(), "name", u.title(), "star", r.s.star(u.uid),
                    "order_num", String.valueOf(r.s.orderNum(u.uid, null)));
        });
        m.put("staff.service.order.list", OrderCalls::providerList);
        m.put("inst.service.order.list", OrderCalls::providerList);
        m.put("service.order.accept", r -> answer(r, "3", "您的订单%s已被接单"));
        m.put("service.order.reject", r -> answer(r, "-1", "您的订单%s已被服务方拒绝"));
        m.put("require.create", OrderCalls::createNeed);
        m.put("require.new.list", r -> o("list", Store.array(needs(r, "").stream().limit(10)
                .collect(Collectors.toList()), x -> need(r, x))));
        m.put("require.list", r -> Store.page(r.page(), needs(r, r.need("sub_id", "服务类型")), x -> need(r, x)));
        m.put("require.detail", r -> {
            Order o = r.s.orders.get(r.get("order_sn"));
            if (o == null || !o.orderType.equals("0")) throw new Fail("需求不存在");
            return o("img_path", Store.array(o.images, p -> p));
        });
        m.put("require.accept", OrderCalls::accept);
    }

    /** Orders matching, newest first. */
    private static List<Order> orders(Req r, Predicate<Order> which) {
        return Store.newest(r.s.orders.values().stream().filter(which));
    }

    /** The caller's own order `order_sn`. */
    private static Order own(Req r, User u) {
        Order o = r.s.orders.get(r.get("order_sn"));
        if (o == null || !o.uid.equals(u.uid)) throw new Fail("订单不存在");
        return o;
    }

    private static Order newOrder(Req r, User u, String subId, String addressId) {
        if (!r.s.subs.containsKey(subId)) throw new Fail("服务类型不存在");
        Order o = new Order();
        o.addr = AccountCalls.address(r, u, addressId).copy();
        o.serviceTime = r.need("service_time", "服务日期");
        o.between = r.need("between", "服务时段");
        o.remark = r.get("remark");
        o.uid = u.uid;
        o.subId = subId;
        o.createTime = Store.now();
        o.id = r.s.next();
        o.sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
        r.s.orders.put(o.sn, o);
        return o;
    }

    private static JSONObject create(Req r) {
        User u = r.user();
        User p = r.s.users.get(r.get("service_id"));
        if (p == null || p.role.equals("0") || !p.auth.equals("2")) throw new Fail("该服务方不存在");
        Skill k = p.skills.stream().filter(x -> x.cartId.equals(r.get("sub_id"))).findFirst()
                .orElseThrow(() -> new Fail("该服务方未提供此服务"));
        Order o = newOrder(r, u, k.cartId, r.need("address_id", "服务地址"));
        o.provider = p.uid;
        o.orderType = "1";
        o.type = "1";
        o.amount = k.price;
        o.status = "1";
        r.msg = "下单成功";
        return o("order_sn", o.sn);
    }

    private static void refund(Order o) {
        if (o.dcash.equals("1")) o.dcash = "2";
    }

    private static JSONObject finish(Req r) {
        Order o = own(r, r.user());
        if (!o.status.equals("3")) throw new Fail("该订单不能完成");
        o.status = "4";
        refund(o);
        User p = r.s.users.get(o.provider);
        double amount = o.value();
        if (p != null && amount > 0) {
            p.balance += amount;
            Record x = new Record();
            x.uid = p.uid; x.type = "2"; x.sn = o.sn; x.amount = Store.money(amount); x.time = Store.now();
            r.s.records.add(x);
        }
        r.s.message(o.uid, String.format("您的订单%s已完成", o.sn));
        r.msg = "订单已完成";
        return null;
    }

    private static JSONObject comment(Req r) {
        Order o = own(r, r.user());
        if (!o.status.equals("4")) throw new Fail("该订单不能评价");
        Comment c = new Comment();
        c.star = r.need("star", "评分");
        c.content = r.need("content", "评价内容");
        c.photos = r.files("image");
        c.sn = o.sn; c.uid = o.uid; c.provider = o.provider; c.time = Store.now();
        r.s.comments.add(c);
        o.status = "5";
        r.msg = "评价已发布";
        return null;
    }

    /** The caller's orders as provider: tab "4" holds the user's "4" and "5". */
    private static JSONObject providerList(Req r) {
        String uid = r.user().uid, status = r.get("status");
        return Store.page(r.page(), orders(r, x -> x.provider.equals(uid) && (x.status.equals(status)
                || status.equals("4") && x.status.equals("5"))), x -> {
            Sub s = r.s.subs.get(x.subId);
            return o("service_uid", x.provider, "cart_photo", s.icon, "create_time", String.valueOf(x.createTime),
                    "service_name", s.name, "service_time", x.serviceTime, "between", x.between,
                    "order_type", x.orderType, "type", x.type, "amount", x.amount, "unit", s.unit,
                    "status", x.status, "order_sn", x.sn, "name", x.addr.name, "mobile", x.addr.mobile,
                    "address", x.addr.address + x.addr.houseNum, "dcash_status", x.dcash);
        });
    }

    /** The provider takes ("3") or refuses ("-1") a waiting order; the user gets a message. */
    private static JSONObject answer(Req r, String status, String message) {
        User u = r.user();
        Order o = r.s.orders.get(r.get("order_sn"));
        if (o == null || !o.provider.equals(u.uid)) throw new Fail("订单不存在");
        if (!o.status.equals("2")) throw new Fail("该订单已处理");
        o.status = status;
        if (status.equals("-1")) refund(o);
        r.s.message(o.uid, String.format(message, o.sn));
        r.msg = status.equals("3") ? "您已接受此订单" : "您已拒绝此订单";
        return null;
    }

    private static JSONObject createNeed(Req r) {
        User u = r.user();
        String type = r.get("type");
        if (!type.equals("0") && !type.equals("1")) throw new Fail("请选择价格类型");
        String amount = "";
        if (type.equals("1")) {
            amount = r.need("amount", "预算");
            try {
                if (Double.parseDouble(amount) <= 0) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                throw new Fail("请填写正确的预算");
            }
        }
        Order o = newOrder(r, u, r.need("sub_id", "服务类型"), r.need("address_id", "服务地址"));
        o.orderType = "0";
        o.type = type.equals("1") ? "1" : "2";
        o.amount = amount;
        o.status = "2";
        o.images = r.files("image");
        r.msg = "需求已发布";
        return o("order_sn", o.sn);
    }

    /** Open needs (of one sub-category unless blank), newest first. */
    private static List<Order> needs(Req r, String subId) {
        return orders(r, x -> x.orderType.equals("0") && x.status.equals("2") && x.provider.isEmpty()
                && (subId.isEmpty() || x.subId.equals(subId)));
    }

    private static JSONObject need(Req r, Order x) {
        User u = r.s.users.get(x.uid);
        return o("id", x.id, "nickname", u == null ? "" : u.nickname, "photo_profile", u == null ? "" : u.avatar,
                "create_time", String.valueOf(x.createTime), "sub_id_name", r.s.subs.get(x.subId).name,
                "remark", x.remark, "service_time", x.serviceTime, "between", x.between,
                "type", x.type.equals("2") ? "0" : "1", "amount", x.amount, "address", x.addr.address + x.addr.houseNum,
                "lat", x.addr.lat, "lng", x.addr.lng, "limit", r.limit(x.addr.lat, x.addr.lng), "status", x.status,
                "mobile", x.addr.mobile, "order_sn", x.sn);
    }

    private static JSONObject accept(Req r) {
        User u = r.user();
        if (u.role.equals("0") || !u.auth.equals("2")) throw new Fail("请先完成服务方入驻认证");
        Order o = r.s.orders.get(r.get("order_sn"));
        if (o == null || !o.orderType.equals("0")) throw new Fail("需求不存在");
        if (!o.status.equals("2") || !o.provider.isEmpty()) throw new Fail("该需求已被接单");
        o.provider = u.uid;
        o.status = "3";
        r.s.message(o.uid, String.format("您的需求订单%s已被接单", o.sn));
        r.msg = "接单成功";
        return null;
    }
}
