/*
 * Backend replacement (see EcpServer), order side: stations with time-of-use prices, favourites, piles and ports,
 * charge orders (book, cancel, start, progress that follows the clock, end, pay from the balance or the enterprise
 * quota, with a coupon), coupons and activities, parking lots with fee rules and temporary parking orders, invoices.
 */
package com.cyrotro.ecp.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrotro.ecp.stubserver.EcpServer.Fail;
import com.cyrotro.ecp.stubserver.EcpServer.Handler;
import com.cyrotro.ecp.stubserver.EcpServer.Req;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.cyrotro.ecp.stubserver.AccountApi.need;
import static com.cyrotro.ecp.stubserver.AccountApi.ok;
import static com.cyrotro.ecp.stubserver.Store.DAY;
import static com.cyrotro.ecp.stubserver.Store.fmt;
import static com.cyrotro.ecp.stubserver.Store.id;
import static com.cyrotro.ecp.stubserver.Store.money;
import static com.cyrotro.ecp.stubserver.Store.obj;
import static com.cyrotro.ecp.stubserver.Store.objs;
import static com.cyrotro.ecp.stubserver.Store.r2;

final class OrderApi {
    private static final String IDLE = "20_000001";
    private final Store st;

    OrderApi(Store st) {
        this.st = st;
        long midnight = midnight(System.currentTimeMillis());
        // Charge history [user, deviceId, port, daysAgo, startMinute, minutes, paid]: amounts computed like any other charge.
        for (Object o : st.seed.getJSONArray("orders")) {
            JSONArray s = (JSONArray) o;
            JSONObject u = st.byName(s.getString(0));
            long start = midnight - s.getLongValue(3) * DAY + s.getLongValue(4) * 60000L;
            JSONObject order = newCharge(u, device(s.getIntValue(1)), s.getIntValue(2), 0, start);
            order.put("endMs", Math.min(start + s.getLongValue(5) * 60000L, fullAt(order)));
            order.put("status", 2);
            if (s.getBooleanValue(6)) {
                double due = meter(order, order.getLongValue("endMs")).getDoubleValue("due");
                order.putAll(obj("status", 1, "payMs", order.getLongValue("endMs") + 120000L, "payMoney", due));
                st.tx(u, u, 3, due, order.getString("orderNum"), 1).put("orderTime", fmt(order.getLongValue("payMs")));
            }
        }
    }

    void register(Map<String, Handler> m) {
        m.put("station/listStation", this::listStations);
        m.put("station/getStation", r -> site(station(r.i("id", -1)), r));
        m.put("favorites/save", r -> favorite(r, true));
        m.put("favorites/delete", r -> favorite(r, false));
        m.put("favorites/list", r -> {
            JSONArray list = new JSONArray();
            for (Object id : r.user().getJSONArray("favorites")) list.add(site(station((Integer) id), r));
            return list;
        });
        m.put("station/listStationByUser", r -> placesOfUser(r.user(), "charge"));
        m.put("app/parking/listStationByUser", r -> placesOfUser(r.user(), "park"));
        m.put("device/list", this::listDevices);
        m.put("chargeOrder/startCharge", this::startCharge);
        m.put("appointment/save", this::book);
        m.put("appointment/cancel", r -> {
            JSONObject o = order(r, "charge");
            need(o.getIntValue("status") == 4, "该订单不能取消预约");
            o.putAll(obj("status", 5, "cancelMs", System.currentTimeMillis(), "cancelType", 1, "cancelReason", "用户取消预约"));
            return ok(r, "取消预约成功");
        });
        m.put("chargeOrder/endCharge", r -> {
            JSONObject o = order(r, "charge");
            need(o.getIntValue("status") == 3 || o.getIntValue("status") == 2, "订单不在充电中");
            if (o.getIntValue("status") == 3) finish(o, System.currentTimeMillis());
            r.msg = "充电已结束";
            return chargeView(o);
        });
        m.put("chargeOrder/socInfo", this::socInfo);
        m.put("apporder/getlist", r -> r.page(orderViews(r, "charge")));
        m.put("apporder/getDetail", r -> chargeView(order(r, "charge")));
        m.put("apporder/updatemoeny", this::payCharge);
        m.put("couponTrack/unused", this::unusedCoupons);
        m.put("couponTrack/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : objs(r.user().getJSONArray("coupons"))) list.add(0, st.couponView(st.offer(c.getIntValue("couponId")), c, r.user()));
            return r.page(list);
        });
        m.put("couponTrack/delete", r -> {
            need(!r.ids.isEmpty(), "没有选择优惠券");
            objs(r.user().getJSONArray("coupons")).removeIf(c -> r.ids.contains(c.getInteger("id")));
            return ok(r, "删除成功");
        });
        m.put("couponTrack/save", this::claimCoupon);
        m.put("couponInfo/clist", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : objs(st.seed.getJSONArray("coupons"))) if (c.getBooleanValue("center")) list.add(st.couponView(c, null, r.optUser()));
            return list;
        });
        m.put("app/activity/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : objs(st.seed.getJSONArray("activities"))) {
                JSONObject v = activity(a, r);
                if (r.s("activityStatus").isEmpty() || r.s("activityStatus").equals(v.getString("activityStatus"))) list.add(v);
            }
            return r.page(list);
        });
        m.put("app/activity/getActivity", r -> activity(findActivity(r.s("id")), r));
        m.put("app/parking/list", this::listLots);
        m.put("app/parkOrder/getTempOrder", this::tempParkOrder);
        m.put("app/parkOrder/getlist", r -> r.page(orderViews(r, "park")));
        m.put("app/parkOrder/getDetail", r -> parkView(order(r, "park")));
        m.put("app/parkOrder/updatemoeny", this::payPark);
        m.put("apporder/chargelist", r -> r.page(invoiceRows(r, "charge")));
        m.put("apporder/parklist", r -> r.page(invoiceRows(r, "park")));
        m.put("apporder/listByMonth", r -> r.page(monthRows(r)));
        m.put("invoiceCon/create", this::createInvoice);
        m.put("invoiceCon/list", r -> r.user().getJSONArray("invoiceHeads"));
        m.put("invoiceCon/add", r -> {
            checkTitle(r, "taxNumber");
            r.user().getJSONArray("invoiceHeads").add(obj("invoiceHeadId", String.valueOf(st.nextId()), "invoiceHead", r.s("invoiceHead"),
                    "taxNumber", r.s("taxNumber"), "email", r.s("email")));
            return null;
        });
        m.put("invoiceCon/del", r -> {
            need(objs(r.user().getJSONArray("invoiceHeads")).removeIf(h -> h.getString("invoiceHeadId").equals(r.s("invoiceHeadId"))), "发票抬头不存在");
            return ok(r, "删除成功！");
        });
        m.put("invoiceCon/listHistoryInvoice", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject i : st.invoices)
                if (i.getString("customId").equals(id(r.user())) && (r.s("type").isEmpty() || r.s("type").equals(i.getString("type")))) list.add(0, i);
            return r.page(list);
        });
    }

    /** Runs before every call: bookings expire, charges stop when the battery is full. */
    void tick() {
        long now = System.currentTimeMillis(), book = st.settings.getLongValue("bookMinutes") * 60000L;
        for (JSONObject o : st.orders) {
            if (o.getIntValue("status") == 4 && now > o.getLongValue("bookMs") + book)
                o.putAll(obj("status", 5, "cancelMs", o.getLongValue("bookMs") + book, "cancelType", 2, "cancelReason", "预约超时，系统自动取消"));
            else if (o.getIntValue("status") == 3 && now >= fullAt(o)) finish(o, fullAt(o));
        }
    }

    // ---- stations, piles ----

    private JSONObject station(int id) {
        JSONObject s = st.stations.get(id);
        need(s != null, "站点不存在");
        return s;
    }

    private JSONObject device(int id) {
        JSONObject d = st.devices.get(id);
        need(d != null, "充电桩不存在");
        return d;
    }

    /** Time-of-use segments {name, start, end, price} of a station; a flat price is one segment for the whole day. */
    private List<JSONObject> segments(JSONObject s) {
        if (!s.containsKey("tou")) s.put("tou", new JSONArray(List.of(obj("name", "全天", "start", "00:00", "end", "24:00", "price",
                s.getDoubleValue("price")))));
        Object tou = s.get("tou");
        return objs(tou instanceof String ? st.seed.getJSONObject("priceTemplates").getJSONArray((String) tou) : (JSONArray) tou);
    }

    private static int minute(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    private static long midnight(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private JSONObject segmentAt(JSONObject s, long ms) {
        int min = (int) ((ms - midnight(ms)) / 60000);
        for (JSONObject g : segments(s)) if (minute(g.getString("start")) <= min && min < minute(g.getString("end"))) return g;
        return segments(s).get(0);
    }

    /** The order, charging or booked, that holds a port, or null. */
    private JSONObject holder(int deviceId, int port) {
        for (JSONObject o : st.orders)
            if (o.getIntValue("deviceId") == deviceId && o.getIntValue("port") == port && (o.getIntValue("status") == 3 || o.getIntValue("status") == 4)) return o;
        return null;
    }

    private int freePorts(JSONObject d) {
        int n = 0;
        if (IDLE.equals(d.getString("state"))) for (int p = 1; p <= d.getIntValue("ports"); p++) if (holder(d.getIntValue("deviceId"), p) == null) n++;
        return n;
    }

    /** A pile's state: its seeded state unless idle; idle while a port is free, else charging (20_000002) or booked (20_000003). */
    private String status(JSONObject d) {
        if (!IDLE.equals(d.getString("state")) || freePorts(d) > 0) return d.getString("state");
        for (int p = 1; p <= d.getIntValue("ports"); p++) if (holder(d.getIntValue("deviceId"), p).getIntValue("status") == 3) return "20_000002";
        return "20_000003";
    }

    private static boolean fast(JSONObject d) {
        return "1".equals(d.getString("chargeType"));
    }

    private double distance(Req r, JSONObject place) {
        if (r.s("lat").isEmpty() || r.s("lng").isEmpty()) return 0;
        return r2(Store.distanceKm(r.d("lat"), r.d("lng"), place.getDoubleValue("lat"), place.getDoubleValue("lng")));
    }

    /** The app's Site: place, prices, idle/total ports by fast/slow, distance from the caller's point, favourite. */
    private JSONObject site(JSONObject s, Req r) {
        JSONObject v = Store.pick(s, "stationName", "address", "lat", "lng", "stationType", "explain", "cityCode", "cityName", "parkMoney", "operName",
                "leaderPhone", "serviceFee");
        int[] n = new int[4];
        for (JSONObject d : st.devices.values()) {
            if (d.getIntValue("stationId") != s.getIntValue("id")) continue;
            n[fast(d) ? 0 : 2] += freePorts(d);
            n[fast(d) ? 1 : 3] += d.getIntValue("ports");
        }
        JSONObject u = r.optUser();
        v.putAll(obj("id", s.getIntValue("id"), "stationId", s.getIntValue("id"), "stationPic", "", "distance", distance(r, s),
                "fastIdleNumber", n[0], "fastTotalNumber", n[1], "slowIdleNumber", n[2], "slowTotalNumber", n[3], "powerPrices", money(segmentAt(s,
                        System.currentTimeMillis()).getDoubleValue("price")),
                "favorites", u != null && u.getJSONArray("favorites").contains(s.getIntValue("id"))));
        if (s.get("tou") instanceof String) {
            JSONArray list = new JSONArray();
            for (JSONObject g : segments(s))
                list.add(obj("feeId", list.size() + 1, "startTime", g.getString("start"), "endTime", g.getString("end"), "price",
                        money(g.getDoubleValue("price"))));
            v.put("splitHourDTOs", list);
        }
        return v;
    }

    /** Stations by distance from lat/lng; filters: serach (name or address), stationType, cityName, distance (km). */
    private Object listStations(Req r) {
        List<JSONObject> list = new ArrayList<>();
        String text = r.s("serach"), km = r.s("distance").replace("km", "").trim();
        for (JSONObject s : st.stations.values()) {
            JSONObject v = site(s, r);
            if ((r.s("stationType").isEmpty() || r.s("stationType").equals(s.getString("stationType")))
                    && (text.isEmpty() || s.getString("stationName").contains(text) || s.getString("address").contains(text))
                    && (r.s("cityName").isEmpty() || r.s("cityName").equals(s.getString("cityName")))
                    && (km.isEmpty() || v.getDoubleValue("distance") <= Double.parseDouble(km))) list.add(v);
        }
        list.sort(Comparator.comparingDouble(v -> v.getDoubleValue("distance")));
        return list;
    }

    private Object favorite(Req r, boolean add) {
        JSONArray favs = r.user().getJSONArray("favorites");
        Integer id = station(r.i("stationId", -1)).getInteger("id");
        favs.remove(id);
        if (add) favs.add(id);
        r.msg = add ? "已收藏" : "已取消收藏";
        return null;
    }

    /** Piles of a station (or of all), searched by name or by the exact pile code. */
    private Object listDevices(Req r) {
        JSONArray list = new JSONArray();
        String text = r.s("deviceName");
        for (JSONObject d : st.devices.values()) {
            if (r.i("stationId", -1) > 0 && d.getIntValue("stationId") != r.i("stationId", -1)) continue;
            if (!text.isEmpty() && !d.getString("deviceName").contains(text) && !d.getString("deviceCode").equals(text)) continue;
            String state = status(d);
            JSONObject v = Store.pick(d, "deviceId", "deviceName", "deviceCode", "stationId", "power", "voltage", "chargeType");
            v.putAll(obj("currentStatus", state, "currentStatusStr", st.seed.getJSONObject("deviceStatus").getString(state), "cdzNumber", d.getString("ports"),
                    "cdzPower", d.getString("power") + "kW", "devicePic", "", "chargeTypeStr", fast(d) ? "快充" : "慢充", "devicePortTypeStr",
                            fast(d) ? "直流" : "交流"));
            list.add(v);
        }
        return list;
    }

    // ---- charge orders ----

    private String number(String prefix, long at) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(at) + st.nextId();
    }

    private JSONObject newCharge(JSONObject u, JSONObject d, int port, int chargeMode, long at) {
        String plate = "";
        for (JSONObject c : objs(u.getJSONArray("cars"))) if (plate.isEmpty() || c.getIntValue("isDefault") == 1) plate = c.getString("carPlateCode");
        JSONObject o = obj("orderNum", number("CD", at), "kind", "charge", "customId", id(u), "deviceId", d.getIntValue("deviceId"),
                "stationId", d.getIntValue("stationId"), "port", port, "chargeMode", chargeMode, "createdMs", at, chargeMode == 1 ? "bookMs" : "startMs", at,
                "status", chargeMode == 1 ? 4 : 3, "stasoc", 15 + st.random.nextInt(31), "plate", plate, "invoiceStatus", 0);
        st.orders.add(o);
        return o;
    }

    /** When the battery would be full at the pile's power (battery size from the settings). */
    private long fullAt(JSONObject o) {
        double kwh = (100 - o.getIntValue("stasoc")) / 100.0 * st.settings.getDoubleValue("batteryKwh");
        return o.getLongValue("startMs") + (long) (kwh / device(o.getIntValue("deviceId")).getDoubleValue("power") * 3600000);
    }

    /** Energy, money by time-of-use segment, service fee (with the station's discount) and amount due of a charge up to 'to'. */
    private JSONObject meter(JSONObject o, long to) {
        JSONObject s = station(o.getIntValue("stationId"));
        double kw = device(o.getIntValue("deviceId")).getDoubleValue("power"), kwh = 0, cost = 0;
        long t = o.getLongValue("startMs"), end = Math.max(t, Math.min(to, fullAt(o)));
        Map<Integer, JSONObject> rows = new LinkedHashMap<>();
        while (t < end) {
            JSONObject g = segmentAt(s, t);
            long stop = Math.min(end, midnight(t) + minute(g.getString("end")) * 60000L);
            if (stop <= t) stop = end;
            double e = kw * (stop - t) / 3600000.0, price = g.getDoubleValue("price");
            kwh += e;
            cost += e * price;
            int k = segments(s).indexOf(g) + 1;
            JSONObject row = rows.computeIfAbsent(k, x -> obj("id", String.valueOf(rows.size() + 1), "ordernum", o.getString("orderNum"), "feeid",
                    String.valueOf(x),
                    "timename", g.getString("name"), "slottime1", g.getString("start"), "slottime2", g.getString("end"), "timeprice", price,
                            "chargeamount", 0.0, "producefee", 0.0));
            row.put("chargeamount", r2(row.getDoubleValue("chargeamount") + e));
            row.put("producefee", r2(row.getDoubleValue("producefee") + e * price));
            t = stop;
        }
        double discount = s.getDoubleValue("chargeDiscount");
        double service = r2(kwh * s.getDoubleValue("serviceFee") * (discount > 0 && discount < 10 ? discount / 10 : 1));
        return obj("kwh", r2(kwh), "money", r2(cost), "service", service, "due", r2(r2(cost) + service), "minutes", (end - o.getLongValue("startMs")) / 60000,
                "soc", Math.min(100.0, o.getIntValue("stasoc") + kwh / st.settings.getDoubleValue("batteryKwh") * 100), "fees",
                        new JSONArray(new ArrayList<>(rows.values())));
    }

    private void finish(JSONObject o, long at) {
        o.put("status", 2);
        o.put("endMs", at);
        JSONObject m = meter(o, at);
        st.message(st.users.get(o.getString("customId")), "充电结束",
                "订单" + o.getString("orderNum") + "充电已结束，充电" + m.getString("kwh") + "度，待支付" + money(m.getDoubleValue("due")) + "元。");
    }

    /** The app's OrderChargeModel for a charge order. */
    private JSONObject chargeView(JSONObject o) {
        JSONObject d = device(o.getIntValue("deviceId")), s = station(o.getIntValue("stationId"));
        int status = o.getIntValue("status");
        JSONObject v = obj("orderNum", o.getString("orderNum"), "orderStatus", status, "deviceId", d.getString("deviceId"), "devname",
                d.getString("deviceName"),
                "devcode", d.getString("deviceCode"), "stationId", s.getString("id"), "staname", s.getString("stationName"), "devicePortTypeStr",
                        fast(d) ? "直流快充" : "交流慢充",
                "chargePort", o.getString("port"), "chargeMode", o.getIntValue("chargeMode"), "chargeModeStr",
                        o.getIntValue("chargeMode") == 1 ? "预约充电" : "即时充电",
                "carPlateCode", o.getString("plate"), "serviceFee", s.getDoubleValue("serviceFee"), "chargeDiscount", s.getDoubleValue("chargeDiscount"));
        if (o.containsKey("bookMs")) v.put("appointmentTimeStr", fmt(o.getLongValue("bookMs")));
        if (status <= 3) {
            JSONObject m = meter(o, status == 3 ? System.currentTimeMillis() : o.getLongValue("endMs"));
            v.putAll(obj("startTimeStr", fmt(o.getLongValue("startMs")), "chargeAmount", m.getDoubleValue("kwh"), "chargeMoney", m.getDoubleValue("money"),
                    "totalServiceFee", m.getDoubleValue("service"), "shouldPayMoney", m.getDoubleValue("due"), "chargeTime", m.getString("minutes"),
                    "stopsoc", String.valueOf((int) m.getDoubleValue("soc")), "feeList", m.getJSONArray("fees")));
        }
        if (status <= 2) v.put("finshTimeStr", fmt(o.getLongValue("endMs")));
        if (status == 1) v.putAll(obj("payMoney", o.getDoubleValue("payMoney"), "payTimeStr", fmt(o.getLongValue("payMs")), "couponId",
                o.getString("couponId")));
        if (status == 5) v.putAll(obj("cancalType", o.getIntValue("cancelType"), "cancalReason", o.getString("cancelReason"), "cancalTimeStr",
                fmt(o.getLongValue("cancelMs"))));
        return v;
    }

    private JSONObject order(Req r, String kind) {
        for (JSONObject o : st.orders)
            if (o.getString("orderNum").equals(r.s("orderNum")) && (kind == null || kind.equals(o.getString("kind")))
                    && o.getString("customId").equals(id(r.user()))) return o;
        throw new Fail("订单不存在");
    }

    /** The user's orders of a kind, newest first, by date (queryStartDate..queryEndDate, yyyy-MM-dd) and station or lot. */
    private List<JSONObject> orderViews(Req r, String kind) {
        Long from = Store.parse(r.s("queryStartDate")), to = Store.parse(r.s("queryEndDate"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : st.orders) {
            long at = o.getLongValue("createdMs");
            if (kind.equals(o.getString("kind")) && o.getString("customId").equals(id(r.user())) && (from == null || at >= from) && (to == null || at < to + DAY)
                    && (r.s("stationId").isEmpty() || r.s("stationId").equals(o.getString("stationId")))) list.add(0,
                            "charge".equals(kind) ? chargeView(o) : parkView(o));
        }
        return list;
    }

    private JSONArray placesOfUser(JSONObject u, String kind) {
        Map<String, JSONObject> seen = new LinkedHashMap<>();
        for (JSONObject o : st.orders)
            if (kind.equals(o.getString("kind")) && o.getString("customId").equals(id(u))) seen.put(o.getString("stationId"), obj("stationId",
                    o.getString("stationId"),
                    "stationName", "charge".equals(kind) ? station(o.getIntValue("stationId")).getString("stationName")
                            : st.lots.get(o.getIntValue("stationId")).getString("name")));
        return new JSONArray(new ArrayList<>(seen.values()));
    }

    /** Whether a user may take a port: pile usable, no charge running, nothing unpaid, money to pay with. Returns the port's holder. */
    private JSONObject checkPort(JSONObject u, JSONObject d, int port) {
        need(IDLE.equals(d.getString("state")), "该充电桩当前不可用");
        need(port >= 1 && port <= d.getIntValue("ports"), "请选择充电口");
        for (JSONObject o : st.orders)
            if ("charge".equals(o.getString("kind")) && o.getString("customId").equals(id(u))) {
                need(o.getIntValue("status") != 3, "您有正在充电的订单");
                need(o.getIntValue("status") != 2, "您有未支付的订单，请先支付");
            }
        JSONObject link = st.linkOfSub(u);
        need(u.getDoubleValue("balance") > 0 || (link != null && link.getIntValue("startQuota") == 1 && link.getDoubleValue("quota") > link.getDoubleValue("used")),
                "账户余额不足，请先充值");
        return holder(d.getIntValue("deviceId"), port);
    }

    /** Starts a booked order (chargeType 4, orderNum) or a charge on deviceId/chargePort. */
    private Object startCharge(Req r) {
        JSONObject u = r.user(), o;
        if (r.i("chargeType", 0) == 4) {
            o = order(r, "charge");
            need(o.getIntValue("status") == 4, o.getIntValue("status") == 5 ? "预约已失效" : "该订单不是预约订单");
            checkPort(u, device(o.getIntValue("deviceId")), o.getIntValue("port"));
        } else {
            JSONObject d = device(r.i("deviceId", -1));
            o = checkPort(u, d, r.i("chargePort", 1));
            need(o == null || (o.getString("customId").equals(id(u)) && o.getIntValue("status") == 4), "该充电口已被占用");
            if (o == null) o = newCharge(u, d, r.i("chargePort", 1), 0, System.currentTimeMillis());
        }
        o.put("status", 3);
        o.put("startMs", System.currentTimeMillis());
        r.msg = "开始充电";
        return chargeView(o);
    }

    /** Books a port (deviceId, chargePort) for the bookMinutes of the settings. */
    private Object book(Req r) {
        JSONObject u = r.user(), d = device(r.i("deviceId", -1));
        for (JSONObject o : st.orders) need(o.getIntValue("status") != 4 || !o.getString("customId").equals(id(u)), "您已有预约中的订单");
        need(checkPort(u, d, r.i("chargePort", 1)) == null, "该充电口已被占用");
        r.msg = "预约成功，请在" + st.settings.getIntValue("bookMinutes") + "分钟内开始充电";
        return chargeView(newCharge(u, d, r.i("chargePort", 1), 1, System.currentTimeMillis()));
    }

    private Object socInfo(Req r) {
        JSONObject o = order(r, "charge"), v = chargeView(o);
        int status = o.getIntValue("status");
        String[] texts = {"", "订单已完成", "充电已结束，请支付订单", "正在充电", "尚未开始充电", "预约已取消"};
        return obj("soc", status <= 3 ? Float.parseFloat(v.getString("stopsoc")) : 0f, "chargeAmount", money(v.getDoubleValue("chargeAmount")),
                "money", money(v.getDoubleValue("shouldPayMoney")), "chargeLongTime", status <= 3 ? v.getString("chargeTime") : "0", "status",
                        String.valueOf(status),
                "message", status == 2 && o.getLongValue("endMs") >= fullAt(o) ? "电池已充满，充电已结束" : texts[status]);
    }

    /** The user's claimed coupon (by offer id) when unused, started and for this kind of order (range 1 charge, 2 park); else null. */
    private JSONObject usableCoupon(JSONObject u, String couponId, int range) {
        for (JSONObject c : objs(u.getJSONArray("coupons")))
            if (c.getString("couponId").equals(couponId) && Store.useStatus(c) == 0 && System.currentTimeMillis() >= c.getLongValue("fromMs")
                    && st.offer(c.getIntValue("couponId")).getIntValue("appliedRange") == range) return c;
        return null;
    }

    private Object unusedCoupons(Req r) {
        JSONObject u = r.user(), o = order(r, null);
        JSONArray list = new JSONArray();
        for (JSONObject c : objs(u.getJSONArray("coupons")))
            if (usableCoupon(u, c.getString("couponId"),
                    "charge".equals(o.getString("kind")) ? 1 : 2) == c) list.add(st.couponView(st.offer(c.getIntValue("couponId")), c, u));
        return list;
    }

    /** Pays from the balance, or from the enterprise's balance within the sub account's quota. */
    private void pay(JSONObject u, double due, boolean group, int costType, String orderNum) {
        JSONObject payer = u, link = st.linkOfSub(u);
        if (group) {
            need(link != null && link.getIntValue("startQuota") == 1, "未开启企业账户支付");
            need(link.getDoubleValue("quota") - link.getDoubleValue("used") + 1e-9 >= due, "企业额度不足");
            payer = st.users.get(link.getString("mainId"));
            need(payer.getDoubleValue("balance") + 1e-9 >= due, "企业账户余额不足");
            link.put("used", r2(link.getDoubleValue("used") + due));
        } else {
            need(u.getDoubleValue("balance") + 1e-9 >= due, "账户余额不足，请先充值");
        }
        payer.put("balance", r2(payer.getDoubleValue("balance") - due));
        st.tx(u, payer, costType, due, orderNum, 1);
    }

    private Object payCharge(Req r) {
        JSONObject u = r.user(), o = order(r, "charge"), coupon = null;
        need(o.getIntValue("status") == 2, o.getIntValue("status") == 1 ? "订单已支付" : "订单尚未结束，不能支付");
        double due = meter(o, o.getLongValue("endMs")).getDoubleValue("due");
        if (!r.s("couponId").isEmpty()) {
            coupon = usableCoupon(u, r.s("couponId"), 1);
            need(coupon != null, "优惠券不可用");
            JSONObject offer = st.offer(coupon.getIntValue("couponId"));
            boolean full = offer.getIntValue("couponContent") == 1;
            need(!full || offer.getDoubleValue("satisfyAmount") <= due, "未满足优惠券使用条件");
            due = Math.max(0, r2(due - offer.getDoubleValue("minus")));
        }
        need(!r.p.containsKey("shouldPayMoney") || Math.abs(Math.max(0, r.d("shouldPayMoney")) - due) < 0.011, "支付金额与订单不符，请刷新后重试");
        pay(u, due, r.i("isUseGroupAccount", 0) == 1, 3, o.getString("orderNum"));
        if (coupon != null) {
            coupon.put("useStatus", 1);
            o.put("couponId", coupon.getString("couponId"));
        }
        o.putAll(obj("status", 1, "payMoney", due, "payMs", System.currentTimeMillis()));
        st.message(u, "支付成功", "订单" + o.getString("orderNum") + "已支付" + money(due) + "元。");
        return ok(r, "支付成功");
    }

    // ---- coupons, activities ----

    private JSONObject findActivity(String id) {
        for (JSONObject a : objs(st.seed.getJSONArray("activities"))) if (a.getString("id").equals(id)) return a;
        throw new Fail("活动不存在");
    }

    private Object claimCoupon(Req r) {
        JSONObject u = r.user(), offer = st.offer(r.i("couponId", -1));
        need(offer != null, "优惠券不存在");
        if (!r.s("activityId").isEmpty()) {
            JSONObject a = findActivity(r.s("activityId"));
            need(a.getJSONArray("coupons").contains(offer.getInteger("couponId")), "该活动没有此优惠券");
            need(activity(a, r).getIntValue("activityStatus") == 1, "活动已结束");
        }
        need(u.getIntValue("points") >= offer.getIntValue("needAccumulatePoints"), "积分不足");
        st.claim(u, offer.getIntValue("couponId"));
        u.put("points", u.getIntValue("points") - offer.getIntValue("needAccumulatePoints"));
        return ok(r, "领取成功");
    }

    /** The app's ActivityModel: running (1) from startDays to the end of endDays (days from today), else ended (2). */
    private JSONObject activity(JSONObject a, Req r) {
        long now = System.currentTimeMillis(), start = midnight(now) + a.getLongValue("startDays") * DAY,
                end = midnight(now) + (a.getLongValue("endDays") + 1) * DAY - 1000;
        JSONArray coupons = new JSONArray();
        for (Object id : a.getJSONArray("coupons")) coupons.add(st.couponView(st.offer((Integer) id), null, r.optUser()));
        JSONObject v = Store.pick(a, "id", "title", "backgroundColor", "rule");
        v.putAll(obj("headImg", "", "activityStatus", now >= start && now <= end ? 1 : 2, "startTimeStr", fmt(start), "endTimeStr", fmt(end),
                "coupons", coupons));
        return v;
    }

    // ---- parking ----

    /** Parking lots by distance, with free spaces and fee rule; parkNum is what getTempOrder takes. */
    private Object listLots(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject lot : st.lots.values()) {
            JSONObject v = Store.pick(lot, "id", "parkNum", "name", "address", "lat", "lng", "stationId", "spaces");
            v.putAll(obj("freeSpaces", lot.getIntValue("spaces") - lot.getJSONArray("cars").size(), "distance", distance(r, lot), "parkFee",
                    lot.getJSONObject("rule")));
            list.add(v);
        }
        list.sort(Comparator.comparingDouble(v -> v.getDoubleValue("distance")));
        return list;
    }

    /**
     * Stay (minutes, started ones count), fee by the lot's rule (free subtractTime, baseFeePrice for the first hour, exceedFeePrice
     * per started hour after), less eachSubtract per kWh (rule type 2, from satisfy kWh) charged at the lot's station by the car.
     */
    private JSONObject parkFee(JSONObject o, long end) {
        JSONObject lot = st.lots.get(o.getIntValue("stationId")), rule = lot.getJSONObject("rule");
        long entry = o.getLongValue("entryMs"), stay = (end - entry + 59999) / 60000, billable = stay - rule.getLongValue("subtractTime"), minutes = 0;
        double fee = billable <= 0 ? 0 : rule.getDoubleValue("baseFeePrice") + Math.max(0,
                (billable - 1) / 60) * rule.getDoubleValue("exceedFeePrice"), kwh = 0;
        for (JSONObject c : st.orders)
            if ("charge".equals(c.getString("kind")) && c.getIntValue("stationId") == lot.getIntValue("stationId") && c.getIntValue("status") <= 3
                    && o.getString("plate").equals(c.getString("plate")) && c.getLongValue("startMs") >= entry && c.getLongValue("startMs") <= end) {
                JSONObject m = meter(c, c.getIntValue("status") == 3 ? end : c.getLongValue("endMs"));
                kwh += m.getDoubleValue("kwh");
                minutes += m.getLongValue("minutes");
            }
        if (rule.getIntValue("setmealType") == 2 && kwh >= rule.getDoubleValue("satisfy")) fee -= kwh * rule.getDoubleValue("eachSubtract");
        return obj("stay", stay, "fee", Math.max(0, r2(fee)), "charged", kwh > 0, "chargeMinutes", minutes);
    }

    /** The unpaid order of a car now in a lot (parkNum, carPlateCode), made on the first look-up. */
    private Object tempParkOrder(Req r) {
        String plate = r.s("carPlateCode").toUpperCase();
        JSONObject lot = null, car = null, o = null;
        for (JSONObject l : st.lots.values()) if (l.getString("parkNum").equals(r.s("parkNum"))) lot = l;
        need(lot != null, "停车场不存在");
        for (JSONObject c : objs(lot.getJSONArray("cars"))) if (c.getString("plate").equals(plate)) car = c;
        need(car != null, "未查询到车辆" + plate + "的在场记录");
        for (JSONObject x : st.orders)
            if ("park".equals(x.getString("kind")) && x.getString("plate").equals(plate) && x.getLongValue("entryMs") == car.getLongValue("entryMs")) o = x;
        if (o == null) st.orders.add(o = obj("orderNum", number("TC", System.currentTimeMillis()), "kind", "park", "stationId", lot.getIntValue("id"),
                "plate", plate,
                "entryMs", car.getLongValue("entryMs"), "createdMs", car.getLongValue("entryMs"), "status", 2, "invoiceStatus", 0));
        o.put("customId", id(r.user()));
        r.msg = "查询成功";
        return parkView(o);
    }

    /** The app's OrderChargeModel for a parking order (parkFee = the lot's fee rule). */
    private JSONObject parkView(JSONObject o) {
        JSONObject lot = st.lots.get(o.getIntValue("stationId"));
        boolean paid = o.getIntValue("status") == 1;
        JSONObject f = parkFee(o, paid ? o.getLongValue("endMs") : System.currentTimeMillis());
        return obj("orderNum", o.getString("orderNum"), "orderStatus", o.getIntValue("status"), "staname", lot.getString("name"),
                "customName", st.users.get(o.getString("customId")).getString("customName"), "carPlateCode", o.getString("plate"),
                "startTimeStr", fmt(o.getLongValue("entryMs")), "finshTimeStr", paid ? fmt(o.getLongValue("endMs")) : "", "stayMins", f.getIntValue("stay"),
                "shouldPayMoney", f.getDoubleValue("fee"), "payMoney", paid ? o.getDoubleValue("payMoney") : 0, "payTimeStr",
                        paid ? fmt(o.getLongValue("payMs")) : "",
                "charge", f.getBooleanValue("charged"), "chargeTime", f.getString("chargeMinutes"), "parkFee", lot.getJSONObject("rule"));
    }

    /** Pays the fee up to now from the balance; the car then leaves the lot. */
    private Object payPark(Req r) {
        JSONObject u = r.user(), o = order(r, "park");
        need(o.getIntValue("status") == 2, "订单已支付");
        long now = System.currentTimeMillis();
        double due = parkFee(o, now).getDoubleValue("fee");
        pay(u, due, false, 4, o.getString("orderNum"));
        o.putAll(obj("status", 1, "endMs", now, "payMs", now, "payMoney", due));
        objs(st.lots.get(o.getIntValue("stationId")).getJSONArray("cars"))
                .removeIf(c -> c.getLongValue("entryMs") == o.getLongValue("entryMs") && c.getString("plate").equals(o.getString("plate")));
        st.message(u, "停车缴费成功", "车辆" + o.getString("plate") + "停车费" + money(due) + "元已支付，请在15分钟内离场。");
        return ok(r, "支付成功");
    }

    // ---- invoices ----

    /** Paid orders of a kind, newest first, by payment time [from, to) and station. */
    private List<JSONObject> paid(Req r, String kind, Long from, Long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : st.orders)
            if (kind.equals(o.getString("kind")) && o.getIntValue("status") == 1 && o.getString("customId").equals(id(r.user()))
                    && (from == null || o.getLongValue("payMs") >= from)
                    && (to == null || o.getLongValue("payMs") < to) && (r.s("stationId").isEmpty() || r.s("stationId").equals(o.getString("stationId")))) list.add(0, o);
        return list;
    }

    /** The app's InvoiceModel of an order (status > 0: invoiced). */
    private JSONObject invoiceRow(JSONObject o) {
        JSONObject full = "charge".equals(o.getString("kind")) ? chargeView(o) : parkView(o);
        return obj("orderNum", o.getString("orderNum"), "status", o.getIntValue("invoiceStatus"), "payMoney", o.getDoubleValue("payMoney"),
                "chargeAmount", full.getDoubleValue("chargeAmount"), "stayMins", full.getIntValue("stayMins"), "payTimeStr", fmt(o.getLongValue("payMs")));
    }

    private List<JSONObject> invoiceRows(Req r, String kind) {
        Long from = Store.parse(r.s("queryStartDate")), to = Store.parse(r.s("queryEndDate"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : paid(r, kind, from, to == null ? null : to + DAY)) rows.add(invoiceRow(o));
        return rows;
    }

    /** One row per month (monthStr..endMonthStr, yyyy-MM) and kind: its orders not yet invoiced, or all of them once invoiced (status 1). */
    private List<JSONObject> monthRows(Req r) {
        Long from = Store.parse(r.s("monthStr")), to = Store.parse(r.s("endMonthStr"));
        if (to != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(to);
            c.add(Calendar.MONTH, 1);
            to = c.getTimeInMillis();
        }
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (String kind : new String[]{"charge", "park"})
            for (JSONObject o : paid(r, kind, from, to)) groups.computeIfAbsent(fmt(o.getLongValue("payMs")).substring(0, 7) + kind,
                    k -> new ArrayList<>()).add(o);
        List<JSONObject> rows = new ArrayList<>();
        for (List<JSONObject> g : groups.values()) {
            List<JSONObject> use = new ArrayList<>(g);
            use.removeIf(o -> o.getIntValue("invoiceStatus") > 0);
            boolean done = use.isEmpty();
            if (done) use = g;
            List<String> nums = new ArrayList<>();
            double sum = 0, kwh = 0;
            for (JSONObject o : use) {
                nums.add(o.getString("orderNum"));
                sum += o.getDoubleValue("payMoney");
                kwh += invoiceRow(o).getDoubleValue("chargeAmount");
            }
            rows.add(obj("monthStr", fmt(use.get(0).getLongValue("payMs")).substring(0, 7), "orderType",
                    "charge".equals(use.get(0).getString("kind")) ? "充电订单" : "停车订单",
                    "orderNum", String.join(",", nums), "number", use.size(), "payMoney", r2(sum), "chargeAmount", r2(kwh), "status", done ? 1 : 0));
        }
        rows.sort((a, b) -> b.getString("monthStr").compareTo(a.getString("monthStr")));
        return rows;
    }

    private static void checkTitle(Req r, String taxKey) {
        need(!r.s("invoiceHead").isEmpty(), "请输入发票抬头");
        need(!r.s("email").isEmpty(), "请输入电子发票接收电子邮箱");
        need(r.s("email").matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"), "电子邮箱格式不正确");
        need(r.s(taxKey).isEmpty() || r.s(taxKey).matches("^[0-9A-Z]{15,20}$"), "请输入正确的税号");
    }

    /** Invoices paid orders (orderNum, comma-separated for a month); the invoice is a page stored under uploadfiles/. */
    private Object createInvoice(Req r) {
        JSONObject u = r.user();
        checkTitle(r, "taxNo");
        List<JSONObject> list = new ArrayList<>();
        double total = 0;
        for (String num : r.s("orderNum").split(",")) {
            JSONObject o = null;
            for (JSONObject x : st.orders) if (x.getString("orderNum").equals(num.trim()) && x.getString("customId").equals(id(u))) o = x;
            need(o != null && o.getIntValue("status") == 1, "订单不存在或未支付");
            need(o.getIntValue("invoiceStatus") == 0, "电子发票开具中，请勿重复开票");
            list.add(o);
            total += o.getDoubleValue("payMoney");
        }
        for (JSONObject o : list) o.put("invoiceStatus", 1);
        String id = String.valueOf(st.nextId()), now = Store.now();
        st.files.put("invoice" + id + ".html", ("<html><meta charset=\"utf-8\"><body>电子发票 No." + id + "<br>抬头：" + r.s("invoiceHead") + "<br>税号："
                + r.s("taxNo") + "<br>订单：" + r.s("orderNum") + "<br>金额：" + money(total) + "元<br>" + now + "</body></html>").getBytes(StandardCharsets.UTF_8));
        int type = !r.s("monthStr").isEmpty() ? 3 : r.i("invoiceType", 1) == 1 ? 1 : 2;
        st.invoices.add(obj("customId", id(u), "type", type, "month", type == 3 ? r.s("monthStr") : fmt(list.get(0).getLongValue("payMs")).substring(0, 7),
                "invoicePrice", r2(total), "invoiceHead", r.s("invoiceHead"), "createdAtStr", now, "applyTimeStr", now, "url",
                        r.base() + "uploadfiles/invoice" + id + ".html"));
        st.message(u, "电子发票", "您申请的电子发票（" + money(total) + "元）已开具，将发送至" + r.s("email") + "。");
        return ok(r, "电子发票开具中，请等待5分钟左右到开票历史中进行查看或通过提交的电子邮箱查收电子发票");
    }
}
