package com.lanvofen.standin;

/*
 * Stand-in for the two servers the app talks to, which can't be had here: the app's HTTP API
 * (NetWorkManager's methods, POST <SERVER_URL>/<method>; the check-in address, POST /checkin; the
 * file and download address, GET /files/<name>) and the IoT business socket behind
 * com.lanvofen.commcenter (LOGIN, heartbeat, DATA upload, LOGOUT, pushed 0x9101 messages).
 * Plain Java, on 127.0.0.1 only and free ports. Accounts, sessions, bracelets, files, feedback and
 * uploaded records live in its memory; device models, feature switches, firmware/UI/app/theme/dial
 * files, weather and FAQ come from standin-servers.json beside it. Test scope only.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

public class StandInServers {

    static final short CID_ACK = 0x0001, CID_HEARTBEAT = 0x0002, CID_LOGIN = 0x1100, CID_LOGOUT = 0x1003,
            CID_DATA = 0x1102, CID_REPLY = (short) 0x8001, CID_PUSH = (short) 0x9101;
    public static final short PUSH_KICK = (short) 0xCC01;
    static final String[] PROFILE = {"mobileNo", "email", "nickName", "photoId", "height", "sex", "cityId",
            "weight", "steplen", "signature", "birthday"};

    /** An account; visitors (device or empty logins) have no phone, email or password. */
    public static class Account {
        public final int id;
        public String password = "";
        public final Map<String, String> profile = new LinkedHashMap<>();
        public boolean stravaBound;
        final List<Map<String, String>> devices = new ArrayList<>();
        public final List<Map<String, Object>> records = new ArrayList<>();

        Account(int id) {
            this.id = id;
            for (String key : PROFILE) {
                profile.put(key, "");
            }
        }
    }

    /** A check-in; its sn names the socket identity. */
    static class Session {
        final String sn;
        final Account account;
        volatile Connection connection;

        Session(String sn, Account account) {
            this.sn = sn;
            this.account = account;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    /**
     * Everything held here is gone once the process ends or stop() deletes the files. On the real
     * servers, accounts and bound bracelets remain between runs.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Account> byId = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 10001;
    private long nextSn = 86100000001L;
    private long nextBand = 20000001L;
    private short pushSerial;
    private HttpServer http;
    private ServerSocket socket;
    private ExecutorService pool;
    private File files;

    public StandInServers() throws IOException {
        try (InputStream in = StandInServers.class.getResourceAsStream("standin-servers.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        final StandInServers servers = new StandInServers().start();
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        System.out.println("stand-in servers: SERVER_URL=" + servers.serverUrl() + " ACCESS_IP="
                + servers.checkinAddress() + " socket 127.0.0.1:" + servers.socketPort());
        Thread.currentThread().join();
    }

    public StandInServers start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        files = Files.createTempDirectory("standin-files").toFile();
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        http.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        socket = new ServerSocket(0, 50, local);
        for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
            writeFile(file.getKey(), file.getValue().getAsString());
        }
        http.start();
        pool.execute(this::acceptLoop);
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        List<Connection> open;
        synchronized (this) {
            open = new ArrayList<>(connections);
        }
        for (Connection c : open) {
            c.close();
        }
        pool.shutdownNow();
        File[] list = files.listFiles();
        for (File f : list == null ? new File[0] : list) {
            f.delete();
        }
        files.delete();
    }

    /** NetWorkManager's SERVER_URL setting. */
    public String serverUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** commcenter's check-in setting (Utils.KEY_CHECKIN_IP). */
    public String checkinAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public int socketPort() {
        return socket.getLocalPort();
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** Creates an account (phone or email) directly, as regUser would after its code. */
    public synchronized Account register(String name, String password) {
        Account a = newAccount();
        a.password = password;
        a.profile.put(name.contains("@") ? "email" : "mobileNo", name);
        accounts.put(name, a);
        return a;
    }

    /** The verification code last given for the account (it is also printed). */
    public synchronized String code(String name) {
        return codes.get(name);
    }

    /** Makes upGrade and check-in offer app version (four digits, e.g. "1200"), forced (1) or not (0). */
    public synchronized void offerApp(String version, int forced) {
        data.getAsJsonObject("app").addProperty("version", version);
        data.getAsJsonObject("app").addProperty("isforced", forced);
    }

    /** The sns of the account's sessions logged in on the socket now. */
    public synchronized List<String> sessions(Account a) {
        List<String> sns = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.account == a && s.connection != null) {
                sns.add(s.sn);
            }
        }
        return sns;
    }

    /** Pushes a 0x9101 message to the session's socket; false when it is not connected. */
    public boolean push(String sn, short type, String text) {
        Session session;
        synchronized (this) {
            session = sessions.get(sn);
        }
        Connection c = session == null ? null : session.connection;
        if (c == null) {
            return false;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(time(new Date()), 0, 6);
        body.write(type >> 8);
        body.write(type);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
        short serial;
        synchronized (this) {
            serial = pushSerial++;
        }
        return c.send(frame(CID_PUSH, sn, serial, deflate(body.toByteArray())));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> uploads = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), p, uploads);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            if (path.startsWith("files/")) {
                File f = new File(files, path.substring(6));
                if (!f.isFile() || !f.getParentFile().equals(files)) {
                    throw new IllegalArgumentException("no such file");
                }
                reply = Files.readAllBytes(f.toPath());
                type = f.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
            } else if (path.equals("faq") || path.equals("bandStava")) {
                reply = page(path, p).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Object answer;
                synchronized (this) {
                    answer = api(path, p, uploads);
                }
                reply = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " /" + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object api(String method, Map<String, String> p, Map<String, byte[]> uploads) throws IOException {
        Account user = byId.get(toInt(p.get("userId") != null ? p.get("userId") : p.get("userid")));
        switch (method) {
            case "checkin":
                return checkin(p);
            case "getVerifyingCode": {
                String account = p.get("account");
                String refused = refuseAccount(account, p.get("type"));
                if (refused != null) {
                    return ret(1, refused);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account, code);
                // The code only goes to standard output and to code(); it is not sent by text
                // message or email to the account, as the real server sends it.
                System.out.println("[stand-in] verification code for " + account + ": " + code);
                return ret(0, "");
            }
            case "compareVerifyCode":
                return codeMatches(p.get("account"), p.get("verifyCode")) ? ret(0, "")
                        : ret(1, "wrong verification code");
            case "regUser": {
                String account = !empty(p.get("email")) ? p.get("email") : p.get("phone");
                String refused = refuseAccount(account, "2");
                if (refused != null || !codeMatches(account, p.get("verifyCode")) || empty(p.get("password"))) {
                    return ret(1, refused != null ? refused : "wrong verification code");
                }
                codes.remove(account);
                user = register(account, p.get("password"));
                return ret(0, "", "userId", String.valueOf(user.id));
            }
            case "updatePassword":
            case "updPassword": {
                if (user == null) {
                    user = accounts.get(p.get("userId"));
                }
                if (user == null) {
                    return ret(1, "account not registered");
                }
                if ("1".equals(p.get("type"))) {
                    if (!codeMatches(p.get("userId"), p.get("verifyCode"))) {
                        return ret(1, "wrong verification code");
                    }
                    codes.remove(p.get("userId"));
                } else if (p.containsKey("oldPassword") && !user.password.equals(p.get("oldPassword"))) {
                    return ret(1, "wrong password");
                }
                if (p.containsKey("phone")) {
                    String refused = refuseAccount(p.get("phone"), "2");
                    if (refused != null && accounts.get(p.get("phone")) != user) {
                        return ret(1, refused);
                    }
                    user.profile.put("mobileNo", p.get("phone"));
                    accounts.put(p.get("phone"), user);
                }
                String password = p.containsKey("newPassword") ? p.get("newPassword") : p.get("password");
                if (empty(password)) {
                    return ret(1, "password required");
                }
                user.password = password;
                return ret(0, "");
            }
            case "getUserInfo": {
                Session session = sessions.get(p.get("curSn"));
                if (session == null) {
                    return ret(1, "not logged in");
                }
                Map<String, Object> info = new LinkedHashMap<>(session.account.profile);
                info.put("userId", String.valueOf(session.account.id));
                info.put("list", data.get("deviceTypes"));
                info.put("deviceList", session.account.devices);
                info.put("interestList", new ArrayList<String>());
                info.put("userOauthList", new ArrayList<Object>());
                return ret(0, "", info);
            }
            case "update": {
                if (user == null) {
                    return ret(1, "account not registered");
                }
                for (String key : new String[]{"mobileNo", "email"}) {
                    String value = p.get(key);
                    if (!empty(value) && accounts.containsKey(value) && accounts.get(value) != user) {
                        return ret(1, value + " is used by another account");
                    }
                }
                for (String key : PROFILE) {
                    if (p.containsKey(key)) {
                        String old = user.profile.put(key, p.get(key));
                        if ((key.equals("mobileNo") || key.equals("email")) && !p.get(key).equals(old)) {
                            accounts.remove(old);
                            if (!empty(p.get(key))) {
                                accounts.put(p.get(key), user);
                            }
                        }
                    }
                }
                return ret(0, "");
            }
            case "upload": {
                byte[] file = uploads.get("f");
                if (user == null || file == null) {
                    return ret(1, user == null ? "account not registered" : "no file");
                }
                String name = user.id + "_" + System.nanoTime() + "_" + p.get("f").replaceAll("[^A-Za-z0-9._-]", "_");
                Files.write(new File(files, name).toPath(), file);
                Map<String, Object> r = ret(0, "");
                r.put("url", serverUrl() + "files/" + name);
                return r;
            }
            case "saveUserFeedBack":
                if (user == null || empty(p.get("remark"))) {
                    return ret(1, user == null ? "account not registered" : "remark required");
                }
                feedback.add(p);
                return ret(0, "");
            case "bindDevice": {
                if (user == null) {
                    return ret(1, "account not registered");
                }
                if (model(p.get("typeCode")) == null) {
                    return ret(1, "unknown device type " + p.get("typeCode"));
                }
                Map<String, String> device = device(p.get("mac"));
                if (device != null && !device.get("userId").equals(String.valueOf(user.id))) {
                    return ret(1, "this bracelet is bound to another account");
                }
                if (device == null) {
                    device = new LinkedHashMap<>();
                    String sn = String.valueOf(nextBand++);
                    device.put("sn", sn);
                    device.put("androidonlymark", p.get("mac"));
                    device.put("androidMacAddress", p.get("mac"));
                    device.put("deviceNickName", p.get("bleName"));
                    device.put("typeCode", p.get("typeCode"));
                    device.put("wxqrcode", empty(model(p.get("typeCode")).get("suportwechatversion").getAsString())
                            ? "" : "wxsports:" + sn);
                    device.put("createTime", now());
                    device.put("userId", String.valueOf(user.id));
                    user.devices.add(device);
                }
                List<Object> list = new ArrayList<>();
                list.add(device);
                return ret(0, "", list);
            }
            case "unbindDevice":
                return user != null && user.devices.removeIf(d -> d.get("sn").equals(p.get("sn"))) ? ret(0, "")
                        : ret(1, "device not bound");
            case "checkDeviceByMac": {
                if (p.get("mac") == null || !p.get("mac").matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}")) {
                    return ret(1, "invalid device address");
                }
                Map<String, String> device = device(p.get("mac"));
                return ret(0, "", device == null ? new HashMap<String, String>() : device);
            }
            case "appDealDeviceWechat": {
                Map<String, String> device = device(p.get("mac"));
                if (user == null || device == null || !device.get("userId").equals(String.valueOf(user.id))) {
                    return ret(1, "device not bound");
                }
                if (empty(device.get("wxqrcode"))) {
                    return ret(1, "this bracelet has no WeChat sports");
                }
                Map<String, String> r = new HashMap<>();
                r.put("wxqrcode", device.get("wxqrcode"));
                return ret(0, "", r);
            }
            case "queryConfigure": {
                String seq = p.get("deviceSeq") == null ? "" : p.get("deviceSeq");
                String key = seq.startsWith("0x") ? String.valueOf(Integer.parseInt(seq.substring(2), 16)) : seq;
                JsonObject conf = data.getAsJsonObject("configure").getAsJsonObject(key);
                if (conf == null) {
                    conf = data.getAsJsonObject("configure").getAsJsonObject("default");
                }
                Map<String, String> r = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> group : conf.entrySet()) {
                    JsonArray switches = new JsonArray();
                    for (Map.Entry<String, JsonElement> s : group.getValue().getAsJsonObject().entrySet()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("name", s.getKey());
                        o.addProperty("val", s.getValue().getAsString());
                        switches.add(o);
                    }
                    r.put(group.getKey(), switches.toString());
                }
                Map<String, Object> answer = ret(0, "", r);
                answer.put("page", "");
                return answer;
            }
            case "queryNewVersion": {
                JsonObject fw = held("firmware", p.get("packtype"));
                Map<String, String> r = new HashMap<>();
                if (fw != null && fw.get("version").getAsString().startsWith(nonNull(p.get("firmwareCode")))) {
                    r.put("version", fw.get("version").getAsString());
                    r.put("pack_path", serverUrl() + "files/" + fw.get("file").getAsString());
                }
                return ret(0, "", r);
            }
            case "queryMaxVersionCommon": {
                JsonObject ui = held("ui", p.get("packtype"));
                Map<String, String> r = new HashMap<>();
                if (ui != null) {
                    r.put("uiversion", ui.get("uiversion").getAsString());
                    r.put("uiurl", serverUrl() + "files/" + ui.get("file").getAsString());
                }
                return ret(0, "", r);
            }
            case "upGrade": {
                JsonArray current = JsonParser.parseString(nonNull(p.get("curtVersionList"))).getAsJsonArray();
                String version = current.size() == 0 ? "" : current.get(0).getAsJsonObject().get("version").getAsString();
                JsonArray list = new JsonArray();
                if (newerApp(version)) {
                    JsonObject app = data.getAsJsonObject("app");
                    JsonObject info = new JsonObject();
                    info.addProperty("isforced", app.get("isforced").getAsInt());
                    info.addProperty("packPath", serverUrl() + "files/" + app.get("file").getAsString());
                    info.addProperty("version", app.get("version").getAsString());
                    info.addProperty("versionDesc", app.get("versionDesc").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("flag", 0);
                    item.addProperty("info", info.toString());
                    list.add(item);
                }
                return ret(0, "", list.toString());
            }
            case "queryThemeList": {
                JsonArray themes = new JsonArray();
                JsonArray held = data.getAsJsonObject("themes").getAsJsonArray(nonNull(p.get("code")));
                for (JsonElement e : held == null ? new JsonArray() : held) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    t.addProperty("themeurl", serverUrl() + "files/" + t.remove("image").getAsString());
                    themes.add(t);
                }
                return ret(0, "", themes.toString());
            }
            case "queryDilList": {
                JsonArray held = data.getAsJsonObject("dials").getAsJsonArray(nonNull(p.get("code")));
                List<JsonObject> dials = new ArrayList<>();
                for (JsonElement e : held == null ? new JsonArray() : held) {
                    JsonObject d = e.getAsJsonObject().deepCopy();
                    if (empty(p.get("dialplateid")) || p.get("dialplateid").equals(d.get("dialplateid").getAsString())) {
                        String file = d.remove("file").getAsString();
                        d.addProperty("fileurl", serverUrl() + "files/" + file);
                        d.addProperty("filesize", new File(files, file).length());
                        d.addProperty("imageurl", serverUrl() + "files/" + d.remove("image").getAsString());
                        dials.add(d);
                    }
                }
                int size = Math.max(1, toInt(p.get("pageSize")));
                int cur = Math.max(1, toInt(p.get("curPage")));
                Map<String, Integer> page = new LinkedHashMap<>();
                page.put("counts", dials.size());
                page.put("pageSize", size);
                page.put("curPage", cur);
                page.put("totalPage", (dials.size() + size - 1) / size);
                Map<String, Object> r = ret(0, "",
                        dials.subList(Math.min(dials.size(), (cur - 1) * size), Math.min(dials.size(), cur * size)));
                r.put("page", page);
                return r;
            }
            case "getInterNationSupportCountry":
                return ret(0, "", data.get("countries"));
            case "getInterNationSupportCity": {
                Map<String, List<Object>> byLetter = new TreeMap<>();
                for (JsonElement e : data.getAsJsonArray("cities")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("countryId").getAsInt() == toInt(p.get("countryId"))) {
                        Map<String, Object> city = new LinkedHashMap<>();
                        city.put("id", c.get("id").getAsInt());
                        city.put("name", c.get("name").getAsString());
                        city.put("provinceName", c.get("provinceName").getAsString());
                        byLetter.computeIfAbsent(c.get("name").getAsString().substring(0, 1).toUpperCase(),
                                k -> new ArrayList<>()).add(city);
                    }
                }
                return byLetter.isEmpty() ? ret(1, "country not supported") : ret(0, "", byLetter);
            }
            case "getWeather":
            case "getWeatherByCityName":
                return weather(p);
            case "qrySportResultHis": {
                if (user == null) {
                    return ret(1, "account not registered");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> r : user.records) {
                    if (Integer.valueOf(9).equals(r.get("code")) && sameBand(r.get("sn"), p.get("sn"))) {
                        Map<String, Object> s = new LinkedHashMap<>(r);
                        s.remove("code");
                        s.put("stravaStatus", !user.stravaBound ? "2" : Boolean.TRUE.equals(r.get("strava")) ? "1" : "0");
                        s.remove("strava");
                        list.add(s);
                    }
                }
                return ret(0, "", list);
            }
            case "checkBandStavaStatus":
                return user == null ? ret(1, "account not registered") : ret(0, "", user.stravaBound ? "1" : "0");
            case "unBandStavaStatus":
                if (user == null) {
                    return ret(1, "account not registered");
                }
                user.stravaBound = false;
                return ret(0, "");
            case "upResultToStava":
                if (user == null || !user.stravaBound) {
                    return ret(user == null ? 1 : 1101, user == null ? "account not registered" : "Strava not bound");
                }
                // Records are only marked here and nothing is sent to Strava, unlike the real
                // call, which uploads them.
                for (Map<String, Object> r : user.records) {
                    if (Integer.valueOf(9).equals(r.get("code"))) {
                        r.put("strava", true);
                    }
                }
                return ret(0, "");
            case "queryProblemType": {
                JsonArray faq = data.getAsJsonArray("faq").deepCopy();
                for (JsonElement type : faq) {
                    int i = 0;
                    for (JsonElement q : type.getAsJsonObject().getAsJsonArray("problemlist")) {
                        q.getAsJsonObject().remove("content");
                        q.getAsJsonObject().addProperty("contenturl", serverUrl() + "faq?type="
                                + type.getAsJsonObject().get("problemtypeid").getAsInt() + "&item=" + i++);
                    }
                }
                Map<String, Object> r = ret(0, "", faq);
                r.put("page", "");
                return r;
            }
            default:
                throw new IllegalArgumentException("no such method: " + method);
        }
    }

    private Map<String, Object> checkin(Map<String, String> p) {
        String type = nonNull(p.get("type"));
        String name = nonNull(p.get("account"));
        Account account;
        if (type.equals("UID") && !name.isEmpty()) {
            account = accounts.get(name);
            if (account == null || !account.password.equals(p.get("pwd"))) {
                Map<String, Object> refusal = new HashMap<>();
                refusal.put("message", account == null ? "account not registered" : "wrong password");
                return refusal;
            }
        } else {
            String visitor = "visitor:" + type + ":" + (name.isEmpty() ? nonNull(p.get("deviceId")) : name);
            account = accounts.get(visitor);
            if (account == null) {
                account = newAccount();
                accounts.put(visitor, account);
            }
        }
        Session session = new Session(String.valueOf(nextSn++), account);
        sessions.put(session.sn, session);
        Map<String, Object> port = new HashMap<>();
        port.put("value", String.valueOf(socketPort()));
        port.put("protocol", "TCP");
        port.put("apply", "CONTROL");
        List<Object> ports = new ArrayList<>();
        ports.add(port);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("sn", session.sn);
        r.put("ip", "127.0.0.1");
        r.put("ports", ports);
        boolean update = newerApp(nonNull(p.get("version")));
        r.put("updateFlag", update ? 1 : 0);
        r.put("updateUrl", update ? serverUrl() + "files/" + data.getAsJsonObject("app").get("file").getAsString() : "");
        return r;
    }

    private Map<String, Object> weather(Map<String, String> p) {
        JsonObject city = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            String name = c.get("name").getAsString();
            if (c.get("id").getAsInt() == toInt(p.get("cityId")) || name.equalsIgnoreCase(nonNull(p.get("cityName")))
                    || name.equalsIgnoreCase(nonNull(p.get("city")))) {
                city = c;
                break;
            }
            if (!empty(p.get("lat")) && !empty(p.get("lon"))) {
                double d = Math.pow(c.get("lat").getAsDouble() - Double.parseDouble(p.get("lat")), 2)
                        + Math.pow(c.get("lon").getAsDouble() - Double.parseDouble(p.get("lon")), 2);
                if (d < best) {
                    best = d;
                    city = c;
                }
            }
        }
        if (city == null) {
            return ret(1, "city not found");
        }
        // Every answer for a city repeats its fixed values from standin-servers.json, with
        // forecastDate set to now, rather than giving a live report.
        JsonObject w = new JsonObject();
        w.addProperty("cityName", city.get("name").getAsString());
        w.addProperty("currTemp", city.get("currTemp").getAsInt());
        w.addProperty("pm25", city.get("pm25").getAsInt());
        w.addProperty("forecastDate", now());
        w.addProperty("content", city.get("forecast").toString());
        List<String> list = new ArrayList<>();
        list.add(w.toString());
        return ret(0, "", list);
    }

    private String page(String path, Map<String, String> p) {
        if (path.equals("faq")) {
            JsonArray faq = data.getAsJsonArray("faq");
            for (JsonElement type : faq) {
                JsonArray list = type.getAsJsonObject().getAsJsonArray("problemlist");
                int item = toInt(p.get("item"));
                if (type.getAsJsonObject().get("problemtypeid").getAsInt() == toInt(p.get("type")) && item < list.size()) {
                    JsonObject q = list.get(item).getAsJsonObject();
                    return "<html><body><h3>" + q.get("title").getAsString() + "</h3><p>"
                            + q.get("content").getAsString() + "</p></body></html>";
                }
            }
            throw new IllegalArgumentException("no such question");
        }
        synchronized (this) {
            Account user = byId.get(toInt(p.get("userId")));
            if (user == null) {
                throw new IllegalArgumentException("no such user");
            }
            // Following the Authorize link binds Strava at once, with no Strava sign-in or consent
            // page, whereas the real binding goes through Strava's own authorization.
            if ("1".equals(p.get("authorize"))) {
                user.stravaBound = true;
                return "<html><body><p>Strava is bound.</p></body></html>";
            }
            return "<html><body><p>Allow this app to upload your workouts to Strava?</p><a href=\"bandStava?userId="
                    + user.id + "&authorize=1\">Authorize</a></body></html>";
        }
    }

    private Map<String, Object> ret(int code, String message, Object... data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("retCode", code);
        r.put("message", message);
        if (data.length == 1) {
            r.put("data", data[0]);
        } else if (data.length == 2) {
            Map<String, Object> d = new HashMap<>();
            d.put((String) data[0], data[1]);
            r.put("data", d);
        }
        return r;
    }

    /** Type "2" wants a new account, "1" an existing one; null when the account suits. */
    private String refuseAccount(String account, String type) {
        if (empty(account)) {
            return "account required";
        }
        if ("2".equals(type) && accounts.containsKey(account)) {
            return "account already registered";
        }
        return !"2".equals(type) && !accounts.containsKey(account) ? "account not registered" : null;
    }

    private boolean codeMatches(String account, String code) {
        return account != null && code != null && code.equals(codes.get(account));
    }

    private Account newAccount() {
        Account a = new Account(nextId++);
        byId.put(a.id, a);
        return a;
    }

    private Map<String, String> device(String mac) {
        for (Account a : byId.values()) {
            for (Map<String, String> d : a.devices) {
                if (d.get("androidonlymark").equalsIgnoreCase(nonNull(mac))) {
                    return d;
                }
            }
        }
        return null;
    }

    private JsonObject model(String code) {
        for (JsonElement sort : data.getAsJsonArray("deviceTypes")) {
            for (JsonElement m : sort.getAsJsonObject().getAsJsonArray("list")) {
                if (m.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(nonNull(code))) {
                    return m.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject held(String kind, String packtype) {
        return data.getAsJsonObject(kind).getAsJsonObject(nonNull(packtype));
    }

    /** Versions as four digits, "1.0.2" and "1020" alike. */
    private boolean newerApp(String version) {
        String digits = (version.replaceAll("[^0-9]", "") + "0000").substring(0, 4);
        return data.getAsJsonObject("app").get("version").getAsString().compareTo(digits) > 0;
    }

    private void writeFile(String name, String content) throws IOException {
        File f = new File(files, name);
        if (name.endsWith(".png")) {
            // Each .png is a 64×64 picture of a single colour taken from the json, not a real
            // theme, dial or photo image.
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 64 * 64; i++) {
                image.setRGB(i % 64, i / 64, Color.decode(content).getRGB());
            }
            ImageIO.write(image, "png", f);
        } else if (name.endsWith(".bin")) {
            // an update or watch-face image: a 27-byte header (body length LE at 13..16), then the body
            byte[] body = content.getBytes(StandardCharsets.UTF_8);
            // Apart from the length at 13..16 the header stays zero and the body is the json text,
            // so the file is no real firmware or watch-face image.
            byte[] bin = new byte[27 + body.length];
            for (int i = 0; i < 4; i++) {
                bin[13 + i] = (byte) (body.length >> (8 * i));
            }
            System.arraycopy(body, 0, bin, 27, body.length);
            Files.write(f.toPath(), bin);
        } else {
            Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String query, Map<String, String> into) throws IOException {
        if (empty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts go into p; a part with a filename goes into files, its filename into p. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            int file = part.indexOf("filename=\"");
            if (file >= 0 && file < split) {
                files.put(key, bytes);
                p.put(key, part.substring(file + 10, part.indexOf('"', file + 10)));
            } else {
                p.put(key, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- socket

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Connection c = new Connection(socket.accept());
                synchronized (this) {
                    connections.add(c);
                }
                pool.execute(c);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client socket: reads 0x7E frames and answers them. */
    class Connection implements Runnable {
        final Socket s;
        Session session;

        Connection(Socket s) {
            this.s = s;
        }

        public void run() {
            try {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0x7e) {
                        frame.write(b);
                    } else if (frame.size() > 0) {
                        onFrame(descape(frame.toByteArray()));
                        frame.reset();
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        synchronized boolean send(byte[] frame) {
            try {
                s.getOutputStream().write(frame);
                s.getOutputStream().flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            synchronized (StandInServers.this) {
                connections.remove(this);
                if (session != null && session.connection == this) {
                    session.connection = null;
                }
            }
        }

        private void onFrame(byte[] f) throws IOException {
            byte check = 0;
            for (int i = 0; i < f.length - 1; i++) {
                check ^= f[i];
            }
            if (f.length < 17 || check != f[f.length - 1]) {
                System.out.println("[stand-in] socket: bad frame dropped");
                return;
            }
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(f, 0, f.length - 1));
            short cid = in.readShort();
            short attr = in.readShort();
            byte[] identity = new byte[10];
            in.readFully(identity);
            short serial = in.readShort();
            if ((attr & 0x2000) != 0) {
                in.readInt();
            }
            byte[] body = inflate(read(in));
            String sn = bcd(identity);
            System.out.println("[stand-in] socket: cid 0x" + Integer.toHexString(cid & 0xffff) + " serial " + serial + " from " + sn);
            if (cid == CID_LOGIN) {
                Session old = null;
                synchronized (StandInServers.this) {
                    session = sessions.get(sn);
                    for (Session other : sessions.values()) {
                        if (other.connection == this) {
                            other.connection = null;
                        } else if (session != null && other.account == session.account && other.connection != null) {
                            old = other;
                        }
                    }
                    if (session != null) {
                        session.connection = this;
                    }
                }
                send(frame(CID_REPLY, sn, serial, reply(serial, cid, session == null ? 1 : 0)));
                if (old != null) {
                    push(old.sn, PUSH_KICK, "Your account has logged in on another device.");
                }
            } else if (cid == CID_DATA) {
                boolean stored = session != null && store(session.account, body);
                send(frame(CID_REPLY, sn, serial, reply(serial, cid, stored ? 0 : 1)));
            } else if (cid == CID_LOGOUT) {
                close();
            } else if (cid != CID_HEARTBEAT && cid != CID_ACK) {
                send(frame(CID_REPLY, sn, serial, reply(serial, cid, 3)));
            }
        }
    }

    private static byte[] reply(short serial, short cid, int result) {
        return deflate(new byte[]{(byte) (serial >> 8), (byte) serial, (byte) (cid >> 8), (byte) cid, (byte) result});
    }

    /**
     * DATA body: time[6], userId i32, band id BCD[10], then (code u16, record) pairs. Records whose
     * length can't be known here (sports, sports heart rate, location) end the walk and are kept raw.
     */
    private boolean store(Account account, byte[] body) throws IOException {
        if (body.length < 20) {
            return false;
        }
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        in.skipBytes(6);
        in.readInt();
        byte[] band = new byte[10];
        in.readFully(band);
        List<Map<String, Object>> got = new ArrayList<>();
        while (in.available() >= 2) {
            int code = in.readShort();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("code", code);
            r.put("sn", bcd(band));
            switch (code) {
                case 1:
                    r.put("time", time(in));
                    r.put("distance", in.readInt());
                    r.put("step", in.readInt());
                    r.put("calorie", in.readInt());
                    break;
                case 2:
                    r.put("time", time(in));
                    r.put("heartRate", in.readShort());
                    break;
                case 3: {
                    r.put("startTime", time(in));
                    r.put("endTime", time(in));
                    List<String> parts = new ArrayList<>();
                    for (int n = in.readUnsignedByte(); n > 0; n--) {
                        parts.add(in.readUnsignedByte() + " " + time(in) + " " + time(in));
                    }
                    r.put("segments", parts);
                    break;
                }
                case 6:
                    r.put("time", time(in));
                    r.put("bloodOxygen", in.readUnsignedByte());
                    break;
                case 7:
                    r.put("time", time(in));
                    r.put("high", in.readUnsignedByte());
                    r.put("low", in.readUnsignedByte());
                    break;
                case 9: {
                    r.put("startTime", time(in));
                    r.put("endTime", time(in));
                    r.put("type", String.valueOf(in.readUnsignedByte() - 1));
                    r.put("minit", String.valueOf(in.readInt()));
                    r.put("step", String.valueOf(in.readInt()));
                    r.put("distance", String.valueOf(in.readInt()));
                    r.put("calorie", String.valueOf(in.readInt()));
                    r.put("sportMinit", String.valueOf(in.readInt()));
                    r.put("averageSpeed", String.valueOf(Math.round(in.readShort() / 100f)));
                    r.put("averagePace", String.valueOf(in.readShort()));
                    r.put("stepRate", String.valueOf(in.readShort()));
                    r.put("stepPerDis", String.valueOf(in.readShort()));
                    r.put("maxHeartRate", String.valueOf(in.readUnsignedByte()));
                    r.put("averageHeartRate", String.valueOf(in.readUnsignedByte()));
                    break;
                }
                case 10: {
                    r.put("time", time(in));
                    List<String> values = new ArrayList<>();
                    for (int n = in.readUnsignedByte(); n > 0; n--) {
                        values.add(in.readShort() + (in.readUnsignedByte() == 1 ? " metric" : " imperial"));
                    }
                    r.put("values", values);
                    break;
                }
                default:
                    r.put("raw", read(in));
            }
            got.add(r);
        }
        synchronized (this) {
            account.records.addAll(got);
        }
        return true;
    }

    static byte[] frame(short cid, String sn, short serial, byte[] body) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(raw);
        try {
            out.writeShort(cid);
            out.writeShort(body.length & 0x3ff);
            String digits = ("00000000000000000000" + sn.replaceAll("[^0-9]", "0"));
            digits = digits.substring(digits.length() - 20);
            for (int i = 0; i < 20; i += 2) {
                out.writeByte((digits.charAt(i) - '0') << 4 | (digits.charAt(i + 1) - '0'));
            }
            out.writeShort(serial);
            out.write(body);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        byte check = 0;
        for (byte b : raw.toByteArray()) {
            check ^= b;
        }
        raw.write(check);
        ByteArrayOutputStream escaped = new ByteArrayOutputStream();
        escaped.write(0x7e);
        for (byte b : raw.toByteArray()) {
            if (b == 0x7e || b == 0x7d) {
                escaped.write(0x7d);
                escaped.write(b == 0x7e ? 0x02 : 0x01);
            } else {
                escaped.write(b);
            }
        }
        escaped.write(0x7e);
        return escaped.toByteArray();
    }

    private static byte[] descape(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x7d && i + 1 < data.length) {
                out.write(data[++i] == 0x02 ? 0x7e : 0x7d);
            } else {
                out.write(data[i]);
            }
        }
        return out.toByteArray();
    }

    /** The session sn a BCD identity carries (leading zeros off). */
    private static String bcd(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return s.toString().replaceFirst("^0+", "");
    }

    private static boolean sameBand(Object stored, String sn) {
        String digits = nonNull(sn).replaceAll("[^0-9]", "0").replaceFirst("^0+", "");
        return !digits.isEmpty() && digits.equals(stored);
    }

    private static String time(DataInputStream in) throws IOException {
        byte[] t = new byte[6];
        in.readFully(t);
        return String.format("20%02d-%02d-%02d %02d:%02d:%02d", t[0], t[1], t[2], t[3], t[4], t[5]);
    }

    private static byte[] time(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new byte[]{(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    private static byte[] deflate(byte[] data) {
        Deflater d = new Deflater();
        d.setInput(data);
        d.finish();
        byte[] buf = new byte[data.length + 64];
        int n = d.deflate(buf);
        d.end();
        return java.util.Arrays.copyOf(buf, n);
    }

    /** Bodies the client deflates (LOGIN of the base protocol, LOGOUT, ACK) come back inflated; others as they are. */
    private static byte[] inflate(byte[] data) {
        Inflater inf = new Inflater();
        inf.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    return data;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (java.util.zip.DataFormatException e) {
            return data;
        } finally {
            inf.end();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(nonNull(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
