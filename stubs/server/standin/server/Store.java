// Stand-in for the app's backend server (which can't be had): its in-memory tables.
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The in-memory tables of the stand-in backend ({@link Backend}): the seed categories, banners and notices, and
 * whatever calls have made since (users, tokens, addresses, orders and needs, comments, messages, money records,
 * uploaded files, SMS codes).
 */
final class Store {

    static final class Category { String id, name, icon; final List<Sub> children = new ArrayList<>(); }

    static final class Sub { String id, pid, name, unit, icon; }

    static final class Skill { String cartId, price, remark; }

    static final class User {
        String uid, mobile, password, nickname, avatar = "", role = "0", auth = "0";
        // real-name check, and the worker's or company's settle-in
        String realName = "", idCard = "", frontImage = "", backImage = "";
        String name = "", phone = "", sex = "", age = "", city = "", address = "", houseNum = "", lat = "", lng = "";
        String serviceLimit = "", photo = "", idCardFront = "", healthPhoto = "", skillPhoto = "";
        String instName = "", legalPerson = "", code = "", licence = "", baseInfo = "", logo = "";
        List<String> photos = new ArrayList<>();
        List<Skill> skills = new ArrayList<>();
        double balance;
        long approved;

        String head() { return role.equals("2") ? logo : photo.isEmpty() ? avatar : photo; }
        String title() { return role.equals("2") ? instName : name; }
        String place() { return address + houseNum; }
    }

    static final class Address {
        String id, uid, name, mobile, city, address, houseNum, lat, lng;
        Address copy() {
            Address a = new Address();
            a.id = id; a.uid = uid; a.name = name; a.mobile = mobile; a.city = city;
            a.address = address; a.houseNum = houseNum; a.lat = lat; a.lng = lng;
            return a;
        }
    }

    /** An order; a need is an order of order_type "0" (its `id` is the need's id). */
    static final class Order {
        String sn, id, uid, provider = "", orderType, type, amount, subId, serviceTime, between, remark, status;
        String dcash = "0";
        Address addr;
        long createTime;
        List<String> images;

        /** What the provider earns by it: its amount, none for a price to be agreed (type "2"). */
        double value() { return type.equals("2") ? 0 : Double.parseDouble(amount); }
    }

    static final class Comment { String sn, uid, provider, star, content; List<String> photos; long time; }

    static final class Message { String uid, type, content; long time; }

    /** Money record: type "1" commission, "2" order income, "3" withdrawal. */
    static final class Record { String uid, type, sn, amount; long time; }

    final String filesUrl;
    final List<Category> categories = new ArrayList<>();
    final Map<String, Sub> subs = new LinkedHashMap<>();
    final List<String> banners = new ArrayList<>(), notices = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    int seq = 10000;

    Store(String filesUrl) {
        this.filesUrl = filesUrl;
        files.put("placeholder.png", resource("placeholder.png"));
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Store.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\\|");
                if (line.startsWith("cat|")) {
                    Category c = new Category();
                    c.id = f[1]; c.name = f[2]; c.icon = filesUrl + f[3];
                    categories.add(c);
                } else if (line.startsWith("sub|")) {
                    Sub s = new Sub();
                    s.id = f[1]; s.pid = f[2]; s.name = f[3]; s.unit = f[4]; s.icon = filesUrl + f[5];
                    subs.put(s.id, s);
                    category(s.pid).children.add(s);
                } else if (line.startsWith("banner|")) {
                    banners.add(filesUrl + f[1]);
                } else if (line.startsWith("notice|")) {
                    notices.add(f[1]);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.txt", e);
        }
    }

    /** Empties the tables that calls fill; the seed stays. */
    void reset() {
        users.clear(); tokens.clear(); addresses.clear(); orders.clear(); comments.clear(); messages.clear();
        records.clear(); feedback.clear(); codes.clear();
        files.keySet().retainAll(List.of("placeholder.png"));
        seq = 10000;
    }

    private static byte[] resource(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    String next() { return String.valueOf(++seq); }

    /** Keeps an uploaded file and answers its URL. */
    String save(String fileName, byte[] data) {
        int dot = fileName.lastIndexOf('.');
        String name = "f" + next() + (dot >= 0 ? fileName.substring(dot).toLowerCase(Locale.ROOT) : "");
        files.put(name, data);
        return filesUrl + name;
    }

    Category category(String id) {
        return categories.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    /** Approved workers (role "1") or companies (role "2"), newest approved first. */
    List<User> providers(String role) {
        return users.values().stream().filter(u -> u.role.equals(role) && u.auth.equals("2"))
                .sorted((a, b) -> Long.compare(b.approved, a.approved)).collect(Collectors.toList());
    }

    double starOf(String uid) {
        return comments.stream().filter(c -> c.provider.equals(uid))
                .mapToInt(c -> Integer.parseInt(c.star)).average().orElse(5);
    }

    String star(String uid) { return String.format(Locale.ROOT, "%.1f", starOf(uid)); }

    /** A provider's money: its free balance and what its taken, unfinished orders (status "3") hold. */
    double total(User u) {
        return u.balance + orders.values().stream().filter(o -> o.provider.equals(u.uid) && o.status.equals("3"))
                .mapToDouble(Order::value).sum();
    }

    /** Finished orders of a provider (status "4" or "5"), of one sub-category when subId isn't null. */
    int orderNum(String uid, String subId) {
        return (int) orders.values().stream().filter(o -> o.provider.equals(uid)
                && (o.status.equals("4") || o.status.equals("5")) && (subId == null || o.subId.equals(subId))).count();
    }

    JSONArray cartNames(User u) {
        JSONArray a = new JSONArray();
        u.skills.forEach(s -> a.put(subs.get(s.cartId).name));
        return a;
    }

    void message(String uid, String content) {
        Message m = new Message();
        m.uid = uid; m.type = "1"; m.content = content; m.time = now();
        messages.add(m);
    }

    /** Distance in km between two points (haversine), or -1 when a coordinate is missing. */
    static double km(String lat1, String lng1, String lat2, String lng2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double dLat = a2 - a1, dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String limit(String lat1, String lng1, String lat2, String lng2) {
        double d = km(lat1, lng1, lat2, lng2);
        return d < 0 ? "" : String.format(Locale.ROOT, "%.1f", d);
    }

    static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    /** A JSON object from key, value pairs (null values become ""). */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    static <T> JSONArray array(List<T> rows, Function<T, ?> f) {
        JSONArray a = new JSONArray();
        rows.forEach(t -> a.put(f.apply(t)));
        return a;
    }

    /** Rows kept in the order they were made, newest first. */
    static <T> List<T> newest(Stream<T> rows) {
        List<T> list = rows.collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    /** Page `page` (from 1) of 10 rows: {list, total_page}. */
    static <T> JSONObject page(int page, List<T> rows, Function<T, JSONObject> f) {
        List<T> part = rows.stream().skip((page - 1) * 10L).limit(10).collect(Collectors.toList());
        return o("list", array(part, f), "total_page", (rows.size() + 9) / 10);
    }
}
