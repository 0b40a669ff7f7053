// Stand-in for the maker's cloud server (accounts, plots, jobs and tracks, firmware, SIM cards, RTK accounts, no-fly zones): HTTP on loopback, state in memory.
package com.bravinor.store.stubs.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the paths that Entity.updateCloudUrl, CloudEntity.updataCloudUrl and UrlConstants.updateUrl build from one
 * root. Start it with {@link #start(int)} and hand {@link #root()} to Entity.updateCloudUrl. Replies are JSON
 * {code, value|msg, ...}: code 0 = done, 1 = refused, 4 = token unknown (log in again), 6 = no such job, 7 = no data
 * (a job-list page with no job).
 * Contracts for callers that the first commit does not hold:
 * - login: POST account/token {username, password} (userName/pass accepted too) -> {code, value:token, type,
 *   face_photo, id_status, auth, factory_type}; a newer login replaces the token and the heartbeat with the old one
 *   answers "1".
 * - track points: POST Flight/Job/Upload (or data/api/track/upload) with token, fcn (serial) and ft (start time,
 *   ms or /100000 as FinishJobRunnable sends it), and the points either as "data" (a JSON object or array, plain or
 *   Base64) or as the form fields of one point (TrackInfo's short keys: gt, la, lo, pv, ...). The job is the one of
 *   fcn and ft, which the finish report (track/finish/gcs/v1) closes.
 * - day counts: POST menology/count (dateRange yyyy-MM-01) -> value [{time, count}].
 * - lib's fixed hosts, once pointed at this root: gcs/uploadlogs (log files), files/<name> (a published file),
 *   data/api/track/upload (track points, as above).
 * Seeds that no app call makes: register users with POST account/register; publish firmware, the all-parameters
 * password, RTK accounts and SIM cards with the static methods below; no-fly zones with nofly/upload + coords.
 * Payment never completes: orders stay unpaid.
 */
public final class CloudServer {

    private static HttpServer server;
    private static ExecutorService pool;
    private static String root;

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, User> tokens = new HashMap<>();
    private static final Set<String> oldTokens = new HashSet<>();
    private static final List<String[]> applies = new ArrayList<>();          // applicant, target, kind, time
    private static final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private static final List<String[]> deviceApplies = new ArrayList<>();    // id, fc_sn, applicant, time
    private static final Map<String, Job> jobs = new LinkedHashMap<>();
    private static final Map<String, Space> spaces = new LinkedHashMap<>();
    private static final List<byte[]> images = new ArrayList<>();
    private static final List<String[]> jobFiles = new ArrayList<>();         // fileName, text
    private static final List<Map<String, String>> logs = new ArrayList<>();
    private static final Map<String, JSONObject> firmware = new LinkedHashMap<>();
    private static final Map<String, byte[]> firmwareFiles = new HashMap<>();
    private static final Map<String, JSONObject> simCards = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Map<String, String> rtkAccounts = new HashMap<>();
    private static final List<JSONObject> noFlyZones = new ArrayList<>();
    private static String paramsPassword = "";
    private static int nextId = 1;

    private CloudServer() {
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the URL root, e.g. http://127.0.0.1:port/. */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return root;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", CloudServer::serve);
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return root;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            root = null;
        }
    }

    public static synchronized String root() {
        return root;
    }

    /** kind "fc" (flight controller, firmware/version) or "gprs" (4G module, firmware/gprsVersion). */
    public static synchronized void publishFirmware(String kind, String name, String version, String remark, byte[] file) {
        JSONObject f = new JSONObject();
        put(f, "name", name);
        put(f, "version", version);
        put(f, "remark", remark);
        firmware.put(kind + ":" + name, f);
        firmwareFiles.put(kind + ":" + name, file);
    }

    public static synchronized void setParamsPassword(String password) {
        paramsPassword = password;
    }

    /** expires: yyyy-MM-dd. */
    public static synchronized void addRtkAccount(String id, String expires) {
        rtkAccounts.put(id, expires);
    }

    /** An order as the server holds it (status 0 = unpaid), or null. */
    public static synchronized JSONObject order(String orderNo) {
        return orders.get(orderNo);
    }

    /** A SIM card of the 4G module; balance in yuan, plan in MB, renewal price in fen. */
    public static synchronized void addSimCard(String cardNo, String operator, String validDate, String balance,
                                               double totalMb, double usedMb, int renewPrice) {
        JSONObject plan = new JSONObject();
        put(plan, "type", "流量套餐");
        put(plan, "total", totalMb);
        put(plan, "used", usedMb);
        put(plan, "allowance", String.valueOf(totalMb - usedMb));
        JSONObject meals = new JSONObject();
        put(meals, "流量套餐", plan);
        JSONObject card = new JSONObject();
        put(card, "cardNo", cardNo);
        put(card, "operatorType", operator);
        put(card, "status", "正常");
        put(card, "activationdate", "null");
        put(card, "validdate", validDate);
        put(card, "cardaccount", balance);
        put(card, "setMeals", meals);
        put(card, "renewPrice", renewPrice);
        simCards.put(cardNo, card);
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> p = params(ex);
            synchronized (CloudServer.class) {
                reply = route(path, p);
            }
            if (reply == null) {
                status = 404;
                reply = "";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                : reply instanceof JSONObject ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) {
                    continue;
                }
                String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.contains("json")) {
            p.put("data", new String(body, StandardCharsets.UTF_8));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Object route(String path, Map<String, String> p) throws Exception {
        if (path.startsWith("img/")) {
            int i = Integer.parseInt(path.substring(4).replace(".png", ""));
            return i < images.size() ? images.get(i) : null;
        }
        if (path.startsWith("space/file/")) {
            Space s = spaces.get(path.substring(11).replace(".json", ""));
            return s == null ? null : s.data;
        }
        if (path.startsWith("firmware/file/")) {
            return firmwareFiles.get(URLDecoder.decode(path.substring(14), StandardCharsets.UTF_8));
        }
        if (path.startsWith("files/")) {
            for (Map.Entry<String, byte[]> e : firmwareFiles.entrySet()) {
                if (e.getKey().endsWith(":" + path.substring(6))) {
                    return e.getValue();
                }
            }
            return null;
        }
        switch (path) {
            case "account/register":
                return register(p, null);
            case "account/token":
                return login(p);
            case "account/heartbeat":
                return tokens.containsKey(p.get("token")) ? "0" : oldTokens.contains(p.get("token")) ? "1" : "2";
            case "account/checkField":
                return checkField(p);
            case "track/finish/gcs/v1":
                return finish(tokens.get(p.get("token")), p.get("data"));
            case "Flight/Job/Upload":
            case "data/api/track/upload":
                return tracks(tokens.get(p.get("token")), p);
            case "job/upload":
                return jobUpload(p);
            case "gcs/uploadlogs":
                logs.add(p);
                return ok(String.valueOf(logs.size()));
            case "firmware/version":
                return firmwareVersion("fc:", p);
            case "firmware/gprsVersion":
                return firmwareVersion("gprs:", p);
            case "firmware/gcsApp":
                return appVersion("fc:", p);
            case "firmware/gprsGcsApp":
                return appVersion("gprs:", p);
            case "firmware/download":
                return firmwareFiles.get("fc:" + p.get("firmwareversion"));
            case "firmware/gprsDownload":
                return firmwareFiles.get("gprs:" + p.get("firmwareversion"));
            case "param/password":
                return paramsPassword;
            case "sim/query":
                return simQuery(p);
            case "pay/createOrder":
                return createOrder(p);
            case "pay/orderPay":
                return orderPay(p);
            case "nofly/upload":
                return noFly(p);
            default:
                break;
        }
        User u = tokens.get(p.get("token"));
        if (u == null) {
            return fail(4, "请重新登录");
        }
        switch (path) {
            case "account/registerChild":
                return register(p, u);
            case "account/updatePassword":
                if (!u.password.equals(p.get("password"))) {
                    return fail(1, "原密码错误");
                }
                u.password = p.get("updatepassword");
                return ok("修改成功");
            case "account/updateInfo":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("token") && !e.getKey().equals("username") && !e.getKey().equals("type")) {
                        put(u.info, e.getKey(), e.getValue());
                    }
                }
                return ok("修改成功");
            case "account/queryInfo":
                return ok(info(u));
            case "account/uploadHead": {
                String url = image(p.get("avatar"));
                put(u.info, logoKey(u), url);
                return ok(url);
            }
            case "account/uploadCard": {
                String key = "front".equals(p.get("type")) ? "id_card_front" : "reverse".equals(p.get("type")) ? "id_card_reverse" : "credential";
                String url = image(p.get("avatar"));
                put(u.info, key, url);
                return ok(url);
            }
            case "account/login":
                return join(u, p.get("code"), p.get("applyType"));
            case "account/applyList":
            case "account/applyListGcs":
                return applyList(u);
            case "account/applyProcess":
                return applyProcess(u, p.get("username"), "1".equals(p.get("status")));
            case "account/driverStatus": {
                JSONObject v = new JSONObject();
                put(v, "driver_status", u.company.isEmpty() ? 0 : 1);
                put(v, "company_name", name(users.get(u.company)));
                put(v, "team_username", u.team);
                return ok(v);
            }
            case "account/driverLeave":
                return leave(u, p.get("type"));
            case "account/companyAll":
            case "account/flyerAll": {
                JSONArray a = new JSONArray();
                for (User m : users.values()) {
                    boolean member = u.username.equals(m.company) || u.username.equals(m.team);
                    if (path.endsWith("companyAll") ? member && m.type == 4 : member && m.type == 5 || m == u && u.type == 5) {
                        a.put(new JSONObject().put("name", name(m)).put("username", m.username));
                    }
                }
                return ok(a);
            }
            case "account/deviceAll": {
                JSONArray a = new JSONArray();
                for (JSONObject d : devices.values()) {
                    if (visible(u, users.get(d.getString("owner")))) {
                        a.put(new JSONObject().put("name", d.getString("name")).put("username", d.getString("fc_sn")));
                    }
                }
                return ok(a);
            }
            case "device/register":
                return deviceRegister(u, p);
            case "device/apply":
                return deviceApplyList(u);
            case "device/process":
                return deviceProcess(u, p.get("fc_sn"), "1".equals(p.get("status")));
            case "job/info":
                return workInfo(u);
            case "job/list":
                return jobList(u, p);
            case "job/track":
            case "job/trackRealTime": {
                Job j = jobs.get(p.get("jobID"));
                if (j == null || !visible(u, users.get(j.owner))) {
                    return fail(6, "没有此作业");
                }
                long after = p.containsKey("time") ? Long.parseLong(p.get("time")) : Long.MIN_VALUE;
                JSONArray a = new JSONArray();
                for (JSONObject t : j.tracks) {
                    if (t.optLong("gt") > after) {
                        a.put(t);
                    }
                }
                return ok(a);
            }
            case "job/export":
                return export(u, new JSONArray(p.get("ids")));
            case "menology/count":
                return dayCounts(u, p.get("dateRange"));
            case "space/img":
                return ok(image(p.get("avatar")));
            case "space/create":
            case "space/update":
                return spaceSave(u, p, path.endsWith("create"));
            case "space/delete": {
                JSONArray ids = new JSONArray(p.get("ids"));
                for (int i = 0; i < ids.length(); i++) {
                    Space s = spaces.get(ids.getString(i));
                    if (s == null || !s.owner.equals(u.username)) {
                        return fail(1, "没有权限");
                    }
                }
                for (int i = 0; i < ids.length(); i++) {
                    spaces.remove(ids.getString(i));
                }
                return ok("删除成功");
            }
            case "space/list":
                return spaceList(u, p);
            case "space/data": {
                Space s = spaces.get(p.get("id"));
                return s == null || !s.readableBy(u) ? fail(1, "地块不存在") : ok(new JSONObject(s.data));
            }
            case "space/share": {
                Space s = spaces.get(p.get("id"));
                if (s == null || !s.owner.equals(u.username)) {
                    return fail(1, "没有权限");
                }
                if (!users.containsKey(p.get("share"))) {
                    return fail(1, "用户不存在");
                }
                s.sharedWith.add(p.get("share"));
                return ok("分享成功");
            }
            case "space/shareStatus":
                u.shareSpaces = "1".equals(p.get("share"));
                return ok(u.shareSpaces ? 1 : 0);
            case "rtk/account": {
                String expires = rtkAccounts.get(p.get("id"));
                return expires == null ? fail(1, "账号不存在") : ok(new JSONObject().put("expiresTime", expires));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private static final class User {
        int id;
        String username;
        String password;
        int type;
        String company = "";
        String team = "";
        String parent = "";
        boolean shareSpaces;
        JSONObject info = new JSONObject();
    }

    private static Object register(Map<String, String> p, User parent) {
        String username = p.get("username");
        if (username == null || username.isEmpty() || p.get("password") == null || users.containsKey(username)) {
            return fail(1, "用户名已存在或信息不全");
        }
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.password = p.get("password");
        u.type = p.containsKey("type") ? Integer.parseInt(p.get("type")) : 5;
        if (parent != null) {
            u.parent = parent.username;
            u.company = parent.type == 6 ? parent.username : parent.company;
            u.team = parent.type == 4 ? parent.username : "";
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("token")) {
                put(u.info, e.getKey(), e.getValue());
            }
        }
        put(u.info, "createtime", now("yyyy-MM-dd HH:mm:ss"));
        users.put(username, u);
        return ok("注册成功");
    }

    private static Object login(Map<String, String> p) {
        String name = p.containsKey("username") ? p.get("username") : p.get("userName");
        String pass = p.containsKey("password") ? p.get("password") : p.get("pass");
        User u = users.get(name);
        JSONObject r = new JSONObject();
        if (u == null || !u.password.equals(pass)) {
            put(r, "code", 1);
            put(r, "value", "用户名或密码错误");
            put(r, "msg", "用户名或密码错误");
            put(r, "type", "");
            put(r, "face_photo", "");
            return r;
        }
        for (Map.Entry<String, User> e : new ArrayList<>(tokens.entrySet())) {
            if (e.getValue() == u) {
                tokens.remove(e.getKey());
                oldTokens.add(e.getKey());
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        put(r, "code", 0);
        put(r, "value", token);
        put(r, "type", String.valueOf(u.type));
        put(r, "face_photo", u.info.optString("face_photo"));
        put(r, "id_status", documented(u) ? 1 : 0);
        put(r, "auth", documented(u) ? "0" : "1");
        put(r, "factory_type", u.info.optInt("factory_type"));
        return r;
    }

    private static boolean documented(User u) {
        return u.info.has("id_card_front") && u.info.has("id_card_reverse") && u.info.has("credential");
    }

    private static Object checkField(Map<String, String> p) {
        String field = p.get("field");
        String value = p.get("value");
        for (User u : users.values()) {
            if ("username".equals(field) ? u.username.equals(value) : value != null && value.equals(u.info.optString(field, null))) {
                return fail(1, "已被使用");
            }
        }
        return ok("可以使用");
    }

    private static String name(User u) {
        if (u == null) {
            return "";
        }
        String n = u.info.optString(u.type == 6 ? "company_name" : u.type == 4 ? "team_name" : u.type == 2 ? "factory_name" : "name", "");
        n = n.isEmpty() ? u.info.optString("name", "") : n;
        return !n.isEmpty() ? n : !u.info.optString("contacts").isEmpty() ? u.info.optString("contacts") : u.username;
    }

    private static String logoKey(User u) {
        return u.type == 4 ? "team_logo_path" : u.type == 6 ? "company_logo_path" : u.type == 2 ? "factory_logo_path" : "driver_logo_path";
    }

    private static JSONObject info(User u) throws JSONException {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"contacts", "address", "mobile", "email", "phone", "otheraddress", "remark",
                "status", "source", "work_area", "id_card_photo", "face_photo", "team_address", "company_address",
                "account_status", "team_logo_path", "driver_logo_path", "company_logo_path", "factory_logo_path"}) {
            v.put(k, u.info.optString(k));
        }
        for (java.util.Iterator<String> it = u.info.keys(); it.hasNext(); ) {
            String k = it.next();
            v.put(k, u.info.optString(k));
        }
        User company = users.get(u.company);
        User team = users.get(u.team);
        v.put("username", u.username);
        v.put("type", String.valueOf(u.type));
        v.put("company_username", u.type == 6 ? u.username : u.company);
        v.put("company_name", u.type == 6 ? name(u) : name(company));
        v.put("team_username", u.team);
        v.put("team_name", u.type == 4 ? name(u) : name(team));
        v.put("driver_id", String.valueOf(u.id));
        v.put("team_id", String.valueOf(u.id));
        v.put("company_id", String.valueOf(u.id));
        v.put("factory_id", String.valueOf(u.id));
        v.put("factory_name", name(u));
        v.put("company_code_driver", String.valueOf(u.id));
        v.put("driver_status", u.company.isEmpty() ? "0" : "1");
        v.put("id_status", documented(u) ? "1" : "0");
        return v;
    }

    /** applyType company|team; code is the join code (the id that queryInfo shows) or the user name. */
    private static Object join(User u, String code, String kind) {
        User target = null;
        for (User t : users.values()) {
            if ((t.username.equals(code) || String.valueOf(t.id).equals(code)) && t.type == ("team".equals(kind) ? 4 : 6)) {
                target = t;
            }
        }
        if (target == null) {
            return fail(10, "邀请码不存在");
        }
        if (target.username.equals("team".equals(kind) ? u.team : u.company)) {
            return fail(10, "已加入" + name(target));
        }
        for (String[] a : applies) {
            if (a[0].equals(u.username) && a[1].equals(target.username)) {
                return fail(10, "已申请，等待" + name(target) + "同意");
            }
        }
        applies.add(new String[]{u.username, target.username, kind, now("yyyy-MM-dd HH:mm:ss")});
        return ok("已申请加入" + name(target));
    }

    /** type: "1" a pilot's application, "2" a team's (PlantApplyAdapter labels 1 as a pilot, any other as a team). */
    private static Object applyList(User u) throws JSONException {
        JSONArray a = new JSONArray();
        for (String[] ap : applies) {
            if (!ap[1].equals(u.username)) {
                continue;
            }
            User m = users.get(ap[0]);
            JSONObject o = new JSONObject();
            o.put("username", m.username).put("mobile", m.info.optString("mobile")).put("contacts", name(m))
                    .put("type", m.type == 5 ? "1" : "2").put("updatetime", ap[3])
                    .put("driver_username", m.username).put("driver_mobile", m.info.optString("mobile"))
                    .put("driver_contacts", name(m)).put("driver_logo_path", m.info.optString("driver_logo_path"))
                    .put("id_card_front", m.info.optString("id_card_front"))
                    .put("id_card_reverse", m.info.optString("id_card_reverse"))
                    .put("credential", m.info.optString("credential"));
            a.put(o);
        }
        return ok(a);
    }

    private static Object applyProcess(User u, String username, boolean agree) {
        for (String[] ap : new ArrayList<>(applies)) {
            if (ap[0].equals(username) && ap[1].equals(u.username)) {
                applies.remove(ap);
                User m = users.get(username);
                if (agree && u.type == 4) {
                    m.team = u.username;
                    m.company = u.company;
                } else if (agree) {
                    m.company = u.username;
                }
                return ok(agree ? "已同意" : "已拒绝");
            }
        }
        return fail(1, "没有此申请");
    }

    private static Object leave(User u, String kind) {
        if ("team".equals(kind) ? u.team.isEmpty() : u.company.isEmpty()) {
            return fail(1, "未加入");
        }
        if ("team".equals(kind)) {
            u.team = "";
        } else {
            u.company = "";
            u.team = "";
        }
        return ok("已离开");
    }

    /** The user itself, its company or team, or the factory/company that owns the device or plot. */
    private static boolean visible(User viewer, User owner) {
        return owner != null && (owner == viewer || viewer.username.equals(owner.company) || viewer.username.equals(owner.team)
                || viewer.username.equals(owner.parent));
    }

    // ---------------------------------------------------------------- devices

    private static Object deviceRegister(User u, Map<String, String> p) throws JSONException {
        String sn = p.get("FC_SN");
        JSONObject d = devices.get(sn);
        if (d == null || d.getString("owner").equals(u.username)) {
            if (d == null) {
                d = new JSONObject().put("fc_sn", sn).put("owner", u.username).put("createtime", now("yyyy-MM-dd HH:mm:ss"));
                devices.put(sn, d);
            }
            d.put("name", p.containsKey("name") && !p.get("name").isEmpty() ? p.get("name") : d.optString("name", sn));
            d.put("remarks", p.containsKey("remarks") ? p.get("remarks") : d.optString("remarks"));
            return ok("绑定成功");
        }
        boolean pending = false;
        for (String[] a : deviceApplies) {
            pending |= a[1].equals(sn) && a[2].equals(u.username);
        }
        if (!pending) {
            deviceApplies.add(new String[]{String.valueOf(nextId++), sn, u.username, now("yyyy-MM-dd HH:mm:ss")});
        }
        return fail(1, name(users.get(d.getString("owner"))));
    }

    private static Object deviceApplyList(User u) throws JSONException {
        JSONArray a = new JSONArray();
        for (String[] ap : deviceApplies) {
            if (devices.get(ap[1]).getString("owner").equals(u.username)) {
                User m = users.get(ap[2]);
                a.put(new JSONObject().put("id", ap[0]).put("fc_sn", ap[1]).put("createtime", ap[3])
                        .put("mobile", m.info.optString("mobile")).put("company_name", name(m))
                        .put("address", m.info.optString("address")).put("company_username", m.username));
            }
        }
        return ok(a);
    }

    private static Object deviceProcess(User u, String sn, boolean agree) throws JSONException {
        for (String[] ap : new ArrayList<>(deviceApplies)) {
            JSONObject d = devices.get(ap[1]);
            if (ap[1].equals(sn) && d.getString("owner").equals(u.username)) {
                deviceApplies.remove(ap);
                if (agree) {
                    d.put("owner", ap[2]);
                }
                return ok(agree ? "已同意" : "已拒绝");
            }
        }
        return fail(1, "没有此申请");
    }

    // ---------------------------------------------------------------- jobs and tracks

    private static final class Job {
        String id;
        String owner = "";
        String fcn;
        long startMs;
        long finishMs;
        int state;
        JSONObject report = new JSONObject();
        final List<JSONObject> tracks = new ArrayList<>();
    }

    /** ft arrives as ms or as ms / 100000 (FinishJobRunnable); both name the same job. */
    private static Job job(User u, String fcn, String ft) {
        long t = ft == null || ft.isEmpty() ? 0 : Long.parseLong(ft);
        long unit = t > 100000000000L ? t / 100000 : t;
        String key = fcn + "_" + unit;
        Job j = null;
        for (Job x : jobs.values()) {
            if ((x.fcn + "_" + x.startMs / 100000).equals(key)) {
                j = x;
            }
        }
        if (j == null) {
            j = new Job();
            j.id = String.valueOf(nextId++);
            j.fcn = fcn;
            j.startMs = t > 100000000000L ? t : t * 100000;
            jobs.put(j.id, j);
        }
        JSONObject device = devices.get(fcn);
        if (u != null) {
            j.owner = u.username;
        } else if (j.owner.isEmpty() && device != null) {
            j.owner = device.optString("owner");
        }
        return j;
    }

    private static Object finish(User u, String data) throws JSONException {
        JSONObject r = new JSONObject(decodeJson(data));
        Job j = job(u, r.optString("fcn"), r.optString("ft"));
        j.report = r;
        j.finishMs = r.optLong("tcu") * 100000;
        j.state = 1;
        return "{\"errno\": 0, \"code\": 0, \"value\": \"" + j.id + "\"}";
    }

    private static Object tracks(User u, Map<String, String> p) throws JSONException {
        Job j = job(u, p.containsKey("fcn") ? p.get("fcn") : "", p.get("ft"));
        if (p.containsKey("data")) {
            String text = decodeJson(p.get("data"));
            JSONArray a = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            for (int i = 0; i < a.length(); i++) {
                j.tracks.add(a.getJSONObject(i));
            }
        } else {
            JSONObject t = new JSONObject();
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (!e.getKey().equals("token") && !e.getKey().equals("fcn") && !e.getKey().equals("ft")) {
                    t.put(e.getKey(), e.getValue().matches("-?\\d+") ? Long.parseLong(e.getValue()) : e.getValue());
                }
            }
            j.tracks.add(t);
        }
        return ok(j.id);
    }

    /** A job file: "&" lines between Base64 job reports. */
    private static Object jobUpload(Map<String, String> p) throws JSONException {
        String text = p.get("avatar");
        if (text == null || p.get("fileName") == null) {
            return fail(1, "文件为空");
        }
        jobFiles.add(new String[]{p.get("fileName"), text});
        for (String line : text.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.equals("&")) {
                String json = decodeJson(line);
                if (json.startsWith("{")) {
                    finish(null, json);
                }
            }
        }
        return ok("上传成功");
    }

    private static String decodeJson(String data) {
        String t = data == null ? "" : data.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            return t;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(t), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static JSONObject jobJson(Job j) throws JSONException {
        JSONObject r = j.report;
        JSONObject last = j.tracks.isEmpty() ? new JSONObject() : j.tracks.get(j.tracks.size() - 1);
        User owner = users.get(j.owner);
        JSONObject device = devices.get(j.fcn);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA);
        JSONObject o = new JSONObject();
        o.put("jobID", j.id).put("jobState", j.state)
                .put("jobName", "track_" + j.startMs / 100000 + "_" + j.fcn + (owner == null ? "" : "_" + owner.username))
                .put("start_time", "[" + f.format(new Date(j.startMs)) + "]")
                .put("finish_time", "[" + f.format(new Date(j.state == 1 ? j.finishMs : System.currentTimeMillis())) + "]")
                .put("wa", r.has("wa") ? r.getInt("wa") : last.optInt("wa")).put("wd", r.has("wd") ? r.getInt("wd") : last.optInt("wd"))
                .put("fd", r.has("fd") ? r.getInt("fd") : last.optInt("fd")).put("pd", r.has("pd") ? r.getInt("pd") : last.optInt("pd"))
                .put("pv", r.optDouble("pv", 0)).put("la", r.has("la") ? r.getDouble("la") : last.optDouble("la", 0))
                .put("lo", r.has("lo") ? r.getDouble("lo") : last.optDouble("lo", 0))
                .put("duration", r.has("duration") ? r.getString("duration") : String.valueOf((System.currentTimeMillis() - j.startMs) / 60000))
                .put("driver_name", name(owner)).put("team_username", owner == null ? "" : owner.team)
                .put("company_username", owner == null ? "" : owner.company)
                .put("device_name", device == null ? j.fcn : device.getString("name")).put("nameplate", j.fcn)
                .put("location", "");
        return o;
    }

    private static List<Job> visibleJobs(User u) {
        List<Job> list = new ArrayList<>();
        for (Job j : jobs.values()) {
            JSONObject device = devices.get(j.fcn);
            if (visible(u, users.get(j.owner)) || device != null && device.optString("owner").equals(u.username)) {
                list.add(j);
            }
        }
        list.sort((a, b) -> Long.compare(b.startMs, a.startMs));
        return list;
    }

    private static Object jobList(User u, Map<String, String> p) throws JSONException {
        String[] days = p.getOrDefault("dateRange", "_").split("_");
        String[] hours = p.getOrDefault("time", "-").split("-");
        String devicesWanted = p.getOrDefault("selectData", "");
        String search = p.getOrDefault("search", "");
        String flyer = p.getOrDefault("extra", "");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.CHINA);
        List<JSONObject> found = new ArrayList<>();
        double wa = 0, wd = 0, pv = 0, ti = 0;
        for (Job j : visibleJobs(u)) {
            String d = day.format(new Date(j.startMs));
            String h = hour.format(new Date(j.startMs));
            JSONObject o = jobJson(j);
            if (days.length == 2 && (d.compareTo(days[0]) < 0 || d.compareTo(days[1]) > 0)
                    || hours.length == 2 && hours[0].length() >= 4 && (h.compareTo(pad(hours[0])) < 0 || h.compareTo(pad(hours[1])) > 0)
                    || devicesWanted.length() > 2 && !new JSONArray(devicesWanted).toString().contains("\"" + j.fcn + "\"")
                    || !search.isEmpty() && !o.getString("jobName").contains(search)
                    || !flyer.isEmpty() && !flyer.equals(j.owner)) {
                continue;
            }
            found.add(o);
            wa += o.getInt("wa") / 100.0;
            wd += o.getInt("wd") / 100.0;
            pv += o.getDouble("pv");
            ti += Double.parseDouble(o.getString("duration")) * 6; // minutes; total_ti is in 10 s (the page's × 10000 ms)
        }
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            a.put(found.get(i));
        }
        if (a.length() == 0) {
            return fail(7, "没有数据");
        }
        return ok(a).put("count", found.size()).put("total_wa", wa).put("total_wd", wd).put("total_pv", pv).put("total_ti", ti);
    }

    private static String pad(String hhmm) {
        String[] s = hhmm.split(":");
        return String.format(Locale.ROOT, "%02d:%02d", Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()));
    }

    private static Object workInfo(User u) throws JSONException {
        double wa = 0;
        long minutes = 0;
        List<Job> list = visibleJobs(u);
        for (Job j : list) {
            JSONObject o = jobJson(j);
            wa += o.getInt("wa") / 100.0;
            minutes += Long.parseLong(o.getString("duration"));
        }
        return ok(new JSONObject().put("acres", String.format(Locale.ROOT, "%.2f", wa))
                .put("duration", String.valueOf(minutes)).put("fc", String.valueOf(list.size())));
    }

    private static Object dayCounts(User u, String month) throws JSONException {
        Map<String, Integer> count = new java.util.TreeMap<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (Job j : visibleJobs(u)) {
            String d = day.format(new Date(j.startMs));
            if (month != null && month.length() >= 7 && d.startsWith(month.substring(0, 7))) {
                count.merge(d, 1, Integer::sum);
            }
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Integer> e : count.entrySet()) {
            a.put(new JSONObject().put("time", e.getKey()).put("count", e.getValue()));
        }
        return ok(a);
    }

    /** The chosen jobs as an Excel sheet (the app saves the reply as .xls). */
    private static Object export(User u, JSONArray ids) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        jxl.write.WritableWorkbook book = jxl.Workbook.createWorkbook(out);
        jxl.write.WritableSheet sheet = book.createSheet("jobs", 0);
        String[] keys = {"jobID", "jobName", "device_name", "driver_name", "start_time", "finish_time", "wa", "wd", "fd", "duration"};
        for (int c = 0; c < keys.length; c++) {
            sheet.addCell(new jxl.write.Label(c, 0, keys[c]));
        }
        int row = 1;
        for (int i = 0; i < ids.length(); i++) {
            Job j = jobs.get(ids.getString(i));
            if (j != null && visibleJobs(u).contains(j)) {
                JSONObject o = jobJson(j);
                for (int c = 0; c < keys.length; c++) {
                    sheet.addCell(new jxl.write.Label(c, row, o.optString(keys[c])));
                }
                row++;
            }
        }
        book.write();
        book.close();
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- plots

    private static final class Space {
        String id;
        String owner;
        String data = "{}";
        long created;
        long edited;
        String editor;
        JSONObject fields = new JSONObject();
        JSONObject setts = new JSONObject();
        final Set<String> sharedWith = new HashSet<>();

        boolean readableBy(User u) {
            User o = users.get(owner);
            return owner.equals(u.username) || sharedWith.contains(u.username) || o != null && visible(u, o);
        }
    }

    private static Object spaceSave(User u, Map<String, String> p, boolean create) throws JSONException {
        Space s;
        if (create) {
            s = new Space();
            s.id = String.valueOf(nextId++);
            s.owner = u.username;
            s.created = System.currentTimeMillis();
            spaces.put(s.id, s);
        } else {
            s = spaces.get(p.get("id"));
            if (s == null || !s.readableBy(u)) {
                return fail(1, "没有权限");
            }
        }
        for (String k : new String[]{"name", "address", "remark", "photo", "type", "dotType"}) {
            if (p.containsKey(k) && !(k.equals("photo") && p.get(k).isEmpty())) {
                s.fields.put(k, p.get(k));
            }
        }
        if (p.containsKey("data") && !p.get("data").isEmpty()) {
            new JSONObject(p.get("data"));
            s.data = p.get("data");
        }
        if (p.containsKey("setts")) {
            s.setts = new JSONObject(p.get("setts"));
        }
        s.edited = System.currentTimeMillis();
        s.editor = u.username;
        return ok(s.id);
    }

    private static Object spaceList(User u, Map<String, String> p) throws JSONException {
        boolean near = "maxDistance".equals(p.get("searchType")) && p.containsKey("point");
        JSONObject point = near ? new JSONObject(p.get("point")) : null;
        double radius = near ? Double.parseDouble(p.getOrDefault("search", "5000")) : 0;
        List<JSONObject> found = new ArrayList<>();
        for (Space s : spaces.values()) {
            double[] c = centre(s);
            User owner = users.get(s.owner);
            if (near ? (s.readableBy(u) || owner != null && owner.shareSpaces)
                    && distance(c[0], c[1], point.getDouble("lat"), point.getDouble("lon")) <= radius : s.readableBy(u)) {
                found.add(spaceJson(s, c));
            }
        }
        if (!near) {
            return ok(new JSONArray(found));
        }
        int size = Integer.parseInt(p.getOrDefault("pageSize", "5"));
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            a.put(found.get(i));
        }
        return ok(a).put("totalCount", found.size()).put("totalPage", (found.size() + size - 1) / size);
    }

    private static JSONObject spaceJson(Space s, double[] c) throws JSONException {
        SimpleDateFormat f = new SimpleDateFormat("'['yyyy-MM-dd'] 'HH-mm-ss", Locale.CHINA);
        User owner = users.get(s.owner);
        User editor = users.get(s.editor);
        JSONObject o = new JSONObject();
        o.put("id", s.id).put("type", s.fields.optString("type", "2")).put("name", s.fields.optString("name"))
                .put("address", s.fields.optString("address")).put("remark", s.fields.optString("remark"))
                .put("photo", s.fields.optString("photo")).put("dotType", s.fields.optString("dotType", "0"))
                .put("acre", String.format(Locale.ROOT, "%.2f亩", c[2] / (10000.0 / 15)))
                .put("create_date", f.format(new Date(s.created))).put("edit_date", f.format(new Date(s.edited)))
                .put("create_username", s.owner).put("create_contacts", name(owner)).put("edit_contacts", name(editor))
                .put("company_contacts", owner == null ? "" : name(users.get(owner.company)))
                .put("team_contacts", owner == null ? "" : name(users.get(owner.team)))
                .put("team_username", owner == null ? "" : owner.team)
                .put("url", root + "space/file/" + s.id + ".json").put("lat", c[0]).put("lon", c[1]);
        if (s.setts.length() > 0) {
            o.put("setts", s.setts);
        }
        return o;
    }

    /** Centre (lat, lon) and area in m² of the plot's work area ({workspace:[{la, lo}...]}). */
    private static double[] centre(Space s) throws JSONException {
        JSONArray w = new JSONObject(s.data).optJSONArray("workspace");
        int n = w == null ? 0 : w.length();
        double lat = 0, lon = 0, area = 0;
        for (int i = 0; i < n; i++) {
            lat += w.getJSONObject(i).getDouble("la") / n;
            lon += w.getJSONObject(i).getDouble("lo") / n;
        }
        double m = 6371000 * Math.PI / 180;
        for (int i = 0; i < n; i++) {
            JSONObject a = w.getJSONObject(i);
            JSONObject b = w.getJSONObject((i + 1) % n);
            double ax = (a.getDouble("lo") - lon) * m * Math.cos(Math.toRadians(lat)), ay = (a.getDouble("la") - lat) * m;
            double bx = (b.getDouble("lo") - lon) * m * Math.cos(Math.toRadians(lat)), by = (b.getDouble("la") - lat) * m;
            area += (ax * by - bx * ay) / 2;
        }
        return new double[]{lat, lon, Math.abs(area)};
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String image(String base64) {
        images.add(Base64.getMimeDecoder().decode(base64 == null ? "" : base64));
        return root + "img/" + (images.size() - 1) + ".png";
    }

    // ---------------------------------------------------------------- firmware, SIM, payment, no-fly

    private static Object firmwareVersion(String kind, Map<String, String> p) {
        JSONObject f = firmware.get(kind + p.get("firmwareversion"));
        return f == null ? fail(1, "没有版本信息") : ok(f.optString("version"));
    }

    /** The release of gcs_type, or else the latest release of that kind. */
    private static Object appVersion(String kind, Map<String, String> p) throws JSONException {
        JSONObject f = firmware.get(kind + p.get("gcs_type"));
        for (Map.Entry<String, JSONObject> e : firmware.entrySet()) {
            if (f == null && e.getKey().startsWith(kind) || p.get("gcs_type") == null && e.getKey().startsWith(kind)) {
                f = e.getValue();
            }
        }
        if (f == null) {
            return fail(1, "没有版本信息");
        }
        return ok(new JSONObject().put("public_download_uri", root + "firmware/file/" + kind + f.getString("name"))
                .put("public_remark", f.getString("remark")).put("bravinor_gcs_version", f.getString("version"))
                .put("app_type", kind.replace(":", "")));
    }

    private static Object simQuery(Map<String, String> p) throws JSONException {
        JSONObject card = simCards.get(p.get("cardNo"));
        if (card == null) {
            return new JSONObject().put("code", 1).put("message", "卡号不存在");
        }
        return new JSONObject().put("code", 0).put("data", card);
    }

    private static Object createOrder(Map<String, String> p) throws JSONException {
        JSONObject card = simCards.get(p.get("cardNo"));
        if (card == null) {
            return new JSONObject().put("code", "1").put("message", "卡号不存在");
        }
        JSONObject o = new JSONObject();
        int price = card.getInt("renewPrice");
        o.put("orderNo", "NO" + System.currentTimeMillis() + nextId++).put("buyPrice", price).put("discountPrice", 0)
                .put("presentPrice", price).put("body", "流量续费 " + card.getString("cardNo"))
                .put("time", "360").put("validdate", card.getString("validdate")).put("status", 0)
                .put("userId", p.getOrDefault("userId", "")).put("cardNo", card.getString("cardNo"));
        orders.put(o.getString("orderNo"), o);
        return new JSONObject().put("code", "0").put("data", o);
    }

    /** Hands out a prepay record for the payment app; nothing ever marks the order paid. */
    private static Object orderPay(Map<String, String> p) throws JSONException {
        JSONObject o = orders.get(p.get("orderNo"));
        if (o == null) {
            return new JSONObject().put("code", "1").put("message", "订单不存在");
        }
        JSONObject prepay = new JSONObject().put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                .put("noncestr", UUID.randomUUID().toString().replace("-", "")).put("sign", "");
        o.put("prepayid", prepay.getString("prepayid"));
        return new JSONObject().put("code", "0").put("data", prepay);
    }

    /** With coords (a JSON array of {lat, lng}) stores a zone; always answers the zones of that type. */
    private static Object noFly(Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("type", "0");
        if (p.containsKey("coords")) {
            new JSONArray(p.get("coords"));
            noFlyZones.add(new JSONObject().put("id", nextId++).put("type", type).put("name", p.getOrDefault("name", ""))
                    .put("status", Integer.parseInt(p.getOrDefault("status", "0"))).put("coords", p.get("coords")));
        }
        JSONArray a = new JSONArray();
        for (JSONObject z : noFlyZones) {
            if (z.getString("type").equals(type)) {
                a.put(z);
            }
        }
        return ok(a);
    }

    // ---------------------------------------------------------------- replies

    private static JSONObject ok(Object value) {
        JSONObject r = new JSONObject();
        put(r, "code", 0);
        put(r, "value", value);
        return r;
    }

    private static JSONObject fail(int code, String message) {
        JSONObject r = new JSONObject();
        put(r, "code", code);
        put(r, "value", message);
        put(r, "msg", message);
        return r;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
