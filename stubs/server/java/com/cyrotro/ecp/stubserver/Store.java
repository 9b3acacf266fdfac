/*
 * In-memory state of the backend replacement (see EcpServer): what the operator set up (stubserver/seed.json on
 * the class path) and what the app's calls change. Every request runs while holding this object's lock.
 */
package com.cyrotro.ecp.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class Store {
    static final String MAIN = "26_000001", PERSONAL = "26_000002", SUB = "26_000003", OAM = "26_000004";
    static final long DAY = 86400000L;

    final JSONObject seed, settings;
    final Random random = new Random();
    final Map<String, JSONObject> users = new LinkedHashMap<>();      // customId -> account
    final Map<String, String> tokens = new HashMap<>();               // access_token -> customId
    final Map<String, JSONObject> smsCodes = new HashMap<>();         // mobile -> {code, deviceId, smsType, at}
    final List<String> outbox = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();                // uploadfiles/<name>
    final Map<String, String> imageNames = new HashMap<>();           // imgId -> file name
    final Map<Integer, JSONObject> stations = new LinkedHashMap<>(), devices = new LinkedHashMap<>(), lots = new LinkedHashMap<>();
    final List<JSONObject> orders = new ArrayList<>(), txs = new ArrayList<>(), invoices = new ArrayList<>(), links = new ArrayList<>();
    final Map<String, List<JSONObject>> records = new HashMap<>();    // maintenance: faultId/defectId/patrolId/repairId -> records
    JSONObject appVersion;
    private int seq = 1000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stubserver/seed.json is not readable on the class path", e);
        }
        settings = seed.getJSONObject("settings");
        long now = System.currentTimeMillis();
        for (JSONObject s : objs(seed.getJSONArray("stations"))) stations.put(s.getInteger("id"), s);
        for (JSONObject d : objs(seed.getJSONArray("devices"))) devices.put(d.getInteger("deviceId"), d);
        for (JSONObject lot : objs(seed.getJSONArray("parkingLots"))) {
            for (JSONObject car : objs(lot.getJSONArray("cars"))) car.put("entryMs", now - car.getLongValue("minutesAgo") * 60000L);
            lots.put(lot.getInteger("id"), lot);
        }
        for (JSONObject u : objs(seed.getJSONArray("users"))) {
            JSONArray coupons = (JSONArray) u.remove("coupons");
            for (JSONObject c : objs(u.getJSONArray("cars"))) c.put("carId", String.valueOf(nextId()));
            for (JSONObject op : objs(u.getJSONArray("opinions"))) op.put("feedbackTimeStr", fmt(now - op.getLongValue("daysAgo") * DAY));
            newUser(u, u.getString("username"), u.getString("password"), u.getString("customName"), u.getString("userType"));
            for (Object id : coupons) claim(u, (Integer) id);
        }
        for (JSONObject l : objs(seed.getJSONArray("links")))
            links.add(obj("mainId", id(byName(l.getString("main"))), "subId", id(byName(l.getString("sub"))), "isConfirm", "1",
                    "confirmMs", now - 30 * DAY, "startQuota", l.getIntValue("startQuota"), "quota", l.getDoubleValue("quota"), "used", 0.0));
        JSONObject v = seed.getJSONObject("appVersion");
        setAppVersion(v.getIntValue("versionNumber"), v.getString("appVersion"), v.getString("packageText").getBytes(StandardCharsets.UTF_8),
                v.getIntValue("isForceUpdate") == 1, v.getString("updateContent"));
        for (String key : new String[]{"faultId", "defectId", "patrolId", "repairId"}) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : objs(seed.getJSONArray(key.replace("Id", "s")))) {
                s.put(key, String.valueOf(nextId()));
                s.put("atMs", now - s.getLongValue("minutesAgo") * 60000L);
                s.put("files", new JSONArray());
                if (s.containsKey("dealMinutesAgo")) s.put("dealMs", now - s.getLongValue("dealMinutesAgo") * 60000L);
                list.add(s);
            }
            records.put(key, list);
        }
    }

    int nextId() {
        return ++seq;
    }

    // ---- small JSON helpers ----

    /** An ordered JSON object from key, value pairs. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /** The given keys of an object, in that order. */
    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    /** A JSON array whose items are objects, as a live list of them (empty for null). */
    @SuppressWarnings("unchecked")
    static List<JSONObject> objs(JSONArray a) {
        return a == null ? new ArrayList<>() : (List<JSONObject>) (List<?>) a;
    }

    static String id(JSONObject u) {
        return u.getString("customId");
    }

    // ---- accounts ----

    JSONObject newUser(JSONObject u, String username, String password, String customName, String userType) {
        String id = String.valueOf(nextId());
        u.putAll(obj("customId", id, "userId", "U" + id, "username", username, "password", password,
                "customName", customName == null ? "" : customName, "userType", userType, "createdMs", System.currentTimeMillis()));
        for (String k : new String[]{"cars", "favorites", "coupons", "invoiceHeads", "messages", "opinions"}) u.putIfAbsent(k, new JSONArray());
        for (String k : new String[]{"balance", "points", "isAuth", "isAuthCom"}) u.putIfAbsent(k, 0);
        u.putIfAbsent("openIds", new JSONObject());
        users.put(id, u);
        for (JSONObject n : objs(seed.getJSONArray("notices"))) message(u, n.getString("title"), n.getString("content"));
        return u;
    }

    JSONObject byName(String username) {
        for (JSONObject u : users.values()) if (u.getString("username").equals(username)) return u;
        return null;
    }

    String login(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id(u));
        u.put("lastLoginMs", System.currentTimeMillis());
        return token;
    }

    void message(JSONObject u, String title, String content) {
        String id = String.valueOf(nextId());
        u.getJSONArray("messages").add(0, obj("mESSID", id, "pID", id, "title", title, "mESSCONTENT", content, "iSREAD", 0,
                "uSERFROM", "系统消息", "messType", 1, "createdAt", now(), "createdAtStr", now()));
    }

    /** A transaction record: who acted, whose balance paid (userType 2 = a sub account spent the enterprise's money). */
    JSONObject tx(JSONObject actor, JSONObject payer, int costType, double cost, String orderNum, int orderStatus) {
        JSONObject t = obj("customId", id(actor), "payerId", id(payer), "orderNum", orderNum, "userType", actor == payer ? 1 : 2,
                "cost", r2(cost), "costType", costType, "orderTime", now(), "orderStatus", orderStatus);
        txs.add(0, t);
        return t;
    }

    /** The confirmed enterprise link of a sub account, or null. */
    JSONObject linkOfSub(JSONObject u) {
        for (JSONObject l : links) if (l.getString("subId").equals(id(u)) && "1".equals(l.getString("isConfirm"))) return l;
        return null;
    }

    // ---- coupons ----

    JSONObject offer(int couponId) {
        for (JSONObject o : objs(seed.getJSONArray("coupons"))) if (o.getIntValue("couponId") == couponId) return o;
        return null;
    }

    void claim(JSONObject u, int couponId) {
        JSONObject offer = offer(couponId);
        if (offer == null) throw new EcpServer.Fail("优惠券不存在");
        for (JSONObject c : objs(u.getJSONArray("coupons"))) if (c.getIntValue("couponId") == couponId) throw new EcpServer.Fail("您已领取过该优惠券");
        if (claimed(couponId) >= offer.getIntValue("stock")) throw new EcpServer.Fail("优惠券已领完");
        long now = System.currentTimeMillis();
        boolean days = offer.containsKey("effectiveDays");
        u.getJSONArray("coupons").add(obj("id", String.valueOf(nextId()), "couponId", couponId, "couponCode", "YH" + (100000 + random.nextInt(900000)),
                "useStatus", 0, "fromMs", days ? now : now + offer.getLongValue("startDays") * DAY,
                "toMs", now + offer.getLongValue(days ? "effectiveDays" : "endDays") * DAY));
    }

    int claimed(int couponId) {
        int n = 0;
        for (JSONObject u : users.values()) for (JSONObject c : objs(u.getJSONArray("coupons"))) if (c.getIntValue("couponId") == couponId) n++;
        return n;
    }

    /** useStatus of a claimed coupon now: 0 unused, 1 used, 2 expired. */
    static int useStatus(JSONObject c) {
        int s = c.getIntValue("useStatus");
        return s == 0 && System.currentTimeMillis() > c.getLongValue("toMs") ? 2 : s;
    }

    /** The app's MyCoupon for an offer, and for the user's claimed copy when c is not null. */
    JSONObject couponView(JSONObject offer, JSONObject c, JSONObject u) {
        JSONObject v = pick(offer, "couponId", "couponName", "couponContent", "appliedRange", "instruction", "needAccumulatePoints", "effectiveDays");
        boolean full = offer.getIntValue("couponContent") == 1;
        String minus = offer.getString("minus"), least = full ? offer.getString("satisfyAmount") : "0";
        v.putAll(obj("couponValue", minus, "fullContent", full ? "满" + least + "减" + minus : "立减" + minus + "元", "satisfyAmount", least,
                "minusAmount1", minus, "minusAmount2", minus, "appliedRangeStr",
                        offer.getIntValue("appliedRange") == 1 ? "充电" : "停车"));
        boolean gotten = false;
        if (u != null) for (JSONObject x : objs(u.getJSONArray("coupons"))) gotten |= x.getIntValue("couponId") == offer.getIntValue("couponId");
        v.put("isGotten", gotten ? 1 : 0);
        v.put("drawcoup", String.valueOf(offer.getIntValue("stock") - claimed(offer.getIntValue("couponId"))));
        long now = System.currentTimeMillis();
        boolean days = offer.containsKey("effectiveDays");
        if (c == null) {
            v.putAll(obj("status", "1", "isValid", true, "useTimeStartStr", days ? "" : day(now + offer.getLongValue("startDays") * DAY),
                    "useTimeEndStr", days ? "" : day(now + offer.getLongValue("endDays") * DAY)));
        } else {
            int s = useStatus(c);
            v.putAll(obj("id", c.getString("id"), "couponCode", c.getString("couponCode"), "useStatus", s, "status", s + "",
                    "isValid", s == 0 && now >= c.getLongValue("fromMs"), "useTimeStartStr", day(c.getLongValue("fromMs")), "useTimeEndStr",
                            day(c.getLongValue("toMs"))));
        }
        return v;
    }

    // ---- files ----

    String storeFile(byte[] data, String ext) {
        String id = String.valueOf(nextId());
        files.put("img" + id + ext, data);
        imageNames.put(id, "img" + id + ext);
        return id;
    }

    void setAppVersion(int versionNumber, String version, byte[] pkg, boolean force, String content) {
        String name = "ecp-" + version + "-" + nextId() + ".apk";
        files.put(name, pkg);
        appVersion = obj("appVersion", version, "versionNumber", versionNumber, "updateContent", content, "fileName", name,
                "md5FileChkCode", md5(pkg), "packageSize", (pkg.length + 1023) / 1024, "isForceUpdate", force ? 1 : 0);
    }

    /** Lower-case hex MD5. */
    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- numbers and times ----

    static double r2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String now() {
        return fmt(System.currentTimeMillis());
    }

    static String day(long ms) {
        return fmt(ms).substring(0, 10);
    }

    /** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "yyyy-MM"; null when blank. */
    static Long parse(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM"}) {
            try {
                SimpleDateFormat df = new SimpleDateFormat(f);
                df.setLenient(false);
                if (s.trim().length() == f.length()) return df.parse(s.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new EcpServer.Fail("时间格式不正确：" + s);
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
