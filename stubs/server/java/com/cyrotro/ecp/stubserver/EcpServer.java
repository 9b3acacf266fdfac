/*
 * Backend replacement: stands in for the app's server (the "nepwap/" API at 203.0.113.10:8081, its "uploadfiles/"
 * picture store and its H5 pages), which cannot be had here. A small HTTP server on the JDK's com.sun.net.httpserver
 * with fastjson that answers every endpoint the app calls (shared/notes/api.md) over in-memory state seeded from
 * stubserver/seed.json on the class path, following tools/HTTP-CONTRACT.md. Outside parts are plain stand-ins inside
 * it: the SMS gateway writes each code to outbox() and the log, a charger's progress follows the clock, Alipay and
 * WeChat payments never confirm (only the balance pays), WeChat/Alipay sign-in codes map to an open id.
 *
 * Seeded accounts, password 123456 for all:
 *   13800000001  enterprise main account (26_000001), 马鞍山绿行物流有限公司, balance 1000, sub account 13800000003
 *   13800000002  personal user (26_000002), balance 200, cars 皖E12345 (parked in lot MAS001) and 皖E6Q789
 *   13800000003  enterprise sub account (26_000003) of 13800000001, quota 300 switched on
 *   13800000004  operator (26_000004): maintenance records
 *   13800000005  user of the old platform: login answers isOldUser "1" until the password is reset
 *   13800000016  personal user, real name verified; car 皖E2T468 and enterprise not yet verified; a saved invoice title
 *
 * Run on its own: java -cp <classes>:<resources>:<fastjson jar> com.cyrotro.ecp.stubserver.EcpServer [port, default 8181]
 */
package com.cyrotro.ecp.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EcpServer {

    interface Handler {
        Object handle(Req r);
    }

    /** A refused call: the reply is {success:false, msg}. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One call: its parameters (query, form, JSON object and multipart fields merged), a JSON-array body, an uploaded file. */
    static final class Req {
        final Store store;
        final Headers headers;
        final JSONObject p = new JSONObject();
        JSONArray ids = new JSONArray();
        byte[] file;
        String msg = "操作成功";
        Integer pageNum, totalPages;

        Req(Store store, Headers headers) {
            this.store = store;
            this.headers = headers;
        }

        String s(String k) {
            String v = p.getString(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                throw new Fail("请输入正确的金额");
            }
        }

        String header(String k) {
            String v = headers.getFirst(k);
            return v == null ? "" : v;
        }

        /** This server as the caller reached it, e.g. http://127.0.0.1:8181/ */
        String base() {
            return "http://" + header("Host") + "/";
        }

        JSONObject optUser() {
            String a = header("Authorization");
            String token = a.startsWith("Bearer ") ? a.substring(7).trim() : s("access_token");
            String id = store.tokens.get(token);
            return id == null ? null : store.users.get(id);
        }

        JSONObject user() {
            JSONObject u = optUser();
            if (u == null) throw new Fail("请先登录");
            return u;
        }

        /** The requested page (pageNum 1-based, pageSize default 10) of a list; sets pageNum/totalPages of the reply. */
        List<Object> page(List<?> all) {
            int size = Math.max(1, i("pageSize", 10));
            pageNum = Math.max(1, i("pageNum", 1));
            totalPages = (all.size() + size - 1) / size;
            int from = Math.min(all.size(), (pageNum - 1) * size);
            return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
        }
    }

    private volatile Store store;
    private volatile Map<String, Handler> routes;
    private volatile OrderApi orderApi;
    private HttpServer http;
    private ExecutorService pool;

    private EcpServer() {
        reset();
    }

    /** Back to the seed: everything earlier calls changed is forgotten (tests call it between test classes). */
    public void reset() {
        Store s = new Store();
        Map<String, Handler> r = new HashMap<>();
        new AccountApi(s).register(r);
        OrderApi o = new OrderApi(s);
        o.register(r);
        new MaintenanceApi(s).register(r);
        store = s;
        orderApi = o;
        routes = r;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static EcpServer start(int port) {
        EcpServer s = new EcpServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.http.createContext("/", s::exchange);
        s.pool = Executors.newCachedThreadPool();
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to a mobile number, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            JSONObject c = store.smsCodes.get(mobile);
            return c == null ? null : c.getString("code");
        }
    }

    /** Every SMS the gateway stand-in has sent, oldest first. */
    public List<String> outbox() {
        synchronized (store) {
            return new ArrayList<>(store.outbox);
        }
    }

    /** Replaces the app version record; the package is served from this server with its MD5 and size. */
    public void setAppVersion(int versionNumber, String appVersion, byte[] packageBytes, boolean force) {
        synchronized (store) {
            store.setAppVersion(versionNumber, appVersion, packageBytes, force, "版本 " + appVersion + "：修复已知问题，提升稳定性。");
        }
    }

    /** Overwrites the MD5 the version record gives for its package (a record that is incomplete or does not match). */
    public void setAppVersionMd5(String md5) {
        synchronized (store) {
            store.appVersion.put("md5FileChkCode", md5);
        }
    }

    public static void main(String[] args) {
        EcpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
        System.out.println(s.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.startsWith("/uploadfiles/")) {
                byte[] data;
                synchronized (store) {
                    data = store.files.get(path.substring(13));
                }
                String name = path.toLowerCase();
                String type = name.endsWith(".png") ? "image/png" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : name.endsWith(".html") ? "text/html;charset=UTF-8" : "image/jpeg";
                send(ex, data == null ? 404 : 200, data == null ? "text/plain" : type, data == null ? "not found".getBytes() : data);
            } else if (path.equals("/user_manual/h5.html")) {
                send(ex, 200, "text/html;charset=UTF-8", store.seed.getJSONObject("texts").getString("userManual").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/nepwap/")) {
                api(ex, path.substring(8).replaceAll("/$", ""));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String key) throws IOException {
        Req r = new Req(store, ex.getRequestHeaders());
        if (key.startsWith("invoiceCon/del/")) {
            r.p.put("invoiceHeadId", key.substring(15));
            key = "invoiceCon/del";
        }
        Handler h = routes.get(key);
        JSONObject reply = new JSONObject(true);
        if (h == null) {
            System.out.println("[ecp-server] no such endpoint: " + key);
            reply.put("success", false);
            reply.put("msg", "接口不存在：" + key);
            send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        form(r.p, ex.getRequestURI().getRawQuery());
        body(r, ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        try {
            Object data;
            synchronized (store) {
                orderApi.tick();
                data = h.handle(r);
            }
            reply.put("success", true);
            reply.put("msg", r.msg);
            reply.put("data", data);
            if (r.pageNum != null) {
                reply.put("pageNum", r.pageNum);
                reply.put("totalPages", r.totalPages);
            }
        } catch (Fail f) {
            reply.put("success", false);
            reply.put("msg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.put("success", false);
            reply.put("msg", "服务器内部错误：" + e);
        }
        send(ex, 200, "application/json;charset=UTF-8",
                JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void form(JSONObject into, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int k = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(URLDecoder.decode(k < 0 ? pair : pair.substring(0, k), "UTF-8"), k < 0 ? "" : URLDecoder.decode(pair.substring(k + 1), "UTF-8"));
        }
    }

    /** JSON object or array, form, or multipart body; what the content does not declare is guessed from its first byte. */
    private static void body(Req r, String type, byte[] body) throws UnsupportedEncodingException {
        if (body.length == 0) return;
        String t = type == null ? "" : type.toLowerCase();
        if (t.startsWith("multipart/form-data")) {
            multipart(r, body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim());
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) r.p.putAll(JSON.parseObject(text));
        else if (text.startsWith("[")) r.ids = JSON.parseArray(text);
        else form(r.p, text);
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] b = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, b, 0);
        while (at >= 0) {
            int start = at + b.length + 2;                                   // past boundary and CRLF
            int next = indexOf(body, b, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                if (r.file == null || "file".equals(name)) r.file = content;
            } else {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
