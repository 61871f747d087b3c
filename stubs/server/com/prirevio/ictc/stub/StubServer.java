// Stand-in for the app's backend and for the WeChat, face-compare, OCR and liveness web services:
// one small in-memory HTTP server on 127.0.0.1. Picture answers come from the mean colour of the
// pictures sent; seed citizens have pictures filled with one colour each.
package com.prirevio.ictc.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

    /** Page flag getsoPage hands to the login screen; "0" hides the WeChat button. */
    public static volatile String showWeChat = "1";

    /** Seed citizens: 17-digit prefix of the card number, name, address, colour (RGB hex). */
    private static final String[][] SEED = {
        {"11010119900503001", "张伟", "北京市东城区和平里街道光明路1号", "DC2828"},
        {"31010419851122002", "李娜", "上海市徐汇区漕溪北路88弄2号", "28C832"},
        {"44030520000107013", "王磊", "广东省深圳市南山区科苑路3号", "283CDC"},
    };
    private static final String[][] TIMES = {{"08:00", "09:00"}, {"09:00", "10:00"}, {"14:00", "15:00"}};
    private static final long TTL = 12L * 60 * 60 * 1000;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NO_CITIZEN = "未找到该身份证号码的档案";
    private static final String FACE_FAIL = "人脸比对不通过";
    private static final String WRONG_CODE = "验证码错误";
    private static final String EXPIRED = "登录已失效";
    private static volatile StubServer running;

    private final SecureRandom random = new SecureRandom();
    private final String base;
    private final JSONObject service;
    private final Map<String, Citizen> citizens = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> byPhone = new HashMap<>();
    private final Map<String, User> byUnion = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> wxByAccount = new HashMap<>();
    private final Map<String, JSONObject> wxByUnion = new HashMap<>();
    private final Map<String, JSONObject> wxTokens = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> companyNames = new HashMap<>();
    private final Map<String, List<Slot>> slotsByCompany = new LinkedHashMap<>();
    private final Map<String, Slot> slots = new HashMap<>();
    private final Map<String, Integer> remain = new HashMap<>();
    private final Map<String, List<JSONObject>> appointments = new HashMap<>();
    private final Map<String, String> samples = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private int appointSeq;
    private int uploadSeq;
    private HttpServer http;

    private record Citizen(String card, String name, String sex, String address, double[] portraitMean, double[] cardMean) {
    }

    private record Slot(String code, String company, String date, String start, String end) {
    }

    private record Session(User user, long time) {
    }

    private static final class User {
        String phone, unionid, card, imId, imToken;
        final JSONObject wx = new JSONObject(true);
    }

    /** One request: form or multipart fields, raw parts, session token sent, session opened. */
    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();
        String session, setCookie;
    }

    private StubServer(int port) {
        base = "http://127.0.0.1:" + port;
        service = obj("userId", "im-service", "name", "在线客服", "head_img", base + "/img/avatar.jpg");
        for (int i = 0; i < SEED.length; i++) {
            String[] seed = citizen(i);
            byte[] portrait = jpeg(120, 160, Integer.parseInt(seed[2]));
            byte[] cardImage = jpeg(320, 200, Integer.parseInt(seed[2]));
            String sex = (seed[0].charAt(16) - '0') % 2 == 1 ? "1" : "2";
            citizens.put(seed[0], new Citizen(seed[0], seed[1], sex, SEED[i][2], mean(portrait), mean(cardImage)));
            images.put("/img/" + seed[0] + "/portrait.jpg", portrait);
            images.put("/img/" + seed[0] + "/card.jpg", cardImage);
        }
        images.put("/img/avatar.jpg", jpeg(64, 64, 0xA0A0A0));
        codes.put("13000000000", "6904");
        codes.put("19900000000", "123456");
        phoneUser("19900000000");
        samples.put("S0001", "0");
        samples.put("S0002", "0");
        loadSlots(new File(System.getProperty("stub.assets", "src/main/assets"), "community.json"));
    }

    /** Starts the server on 127.0.0.1:port once per JVM; a port already taken gives a server that is not running. */
    public static synchronized StubServer start(int port) {
        if (running != null) {
            return running;
        }
        StubServer server = new StubServer(port);
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        running = server;
        return server;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        if (start(port).http == null) {
            System.err.println("StubServer: port " + port + " is taken");
            System.exit(1);
        }
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    /** Seed citizen i: card number, name, colour of its pictures as a decimal RGB int. */
    public static String[] citizen(int i) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String prefix = SEED[i][0];
        int sum = 0;
        for (int k = 0; k < 17; k++) {
            sum += (prefix.charAt(k) - '0') * weights[k];
        }
        String card = prefix + "10X98765432".charAt(sum % 11);
        return new String[] {card, SEED[i][1], String.valueOf(Integer.parseInt(SEED[i][3], 16))};
    }

    /** Result stored for a sample code of the running server ("0" none yet), null when unknown. */
    public static String sampleResult(String code) {
        StubServer server = running;
        if (server == null) {
            return null;
        }
        synchronized (server) {
            return server.samples.get(code);
        }
    }

    private void loadSlots(File file) {
        JSONArray records = new JSONArray();
        try {
            records = JSON.parseObject(Files.readString(file.toPath()).replace("\uFEFF", "")).getJSONArray("RECORDS");
        } catch (IOException e) {
            System.err.println("StubServer: cannot read " + file + ", so there are no booking slots");
        }
        for (int i = 0; records != null && i < records.size(); i++) {
            String company = records.getJSONObject(i).getString("company_code");
            if (company == null || company.isEmpty() || slotsByCompany.containsKey(company)) {
                continue;
            }
            companyNames.put(company, records.getJSONObject(i).getString("name"));
            List<Slot> list = slotsByCompany.computeIfAbsent(company, k -> new ArrayList<>());
            for (int d = 0; d < 7; d++) {
                String date = LocalDate.now().plusDays(d).toString();
                for (String[] t : TIMES) {
                    String code = company + "-" + date.replace("-", "") + "-" + t[0].replace(":", "");
                    list.add(new Slot(code, company, date, date + " " + t[0] + ":00", date + " " + t[1] + ":00"));
                    slots.put(code, list.get(list.size() - 1));
                    remain.put(code, 20);
                }
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            Object reply;
            synchronized (this) {
                String path = ex.getRequestURI().getPath();
                reply = images.containsKey(path) ? images.get(path) : call(path.substring(1), r);
            }
            if (r.setCookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + r.setCookie + "; Path=/");
            }
            send(ex, reply == null ? 404 : 200, reply == null ? err(404, "接口不存在") : reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, err(500, "服务器错误"));
        } finally {
            ex.close();
        }
    }

    private Object call(String name, Req r) {
        return switch (name) {
            case "sns/oauth2/access_token" -> wxAccessToken(r);
            case "sns/userinfo" -> wxUserInfo(r);
            case "SendMobileVer" -> sendMobileVer(r);
            case "MobileLogin" -> mobileLogin(r);
            case "WxLogin" -> wxLogin(r);
            case "wxgetCookie" -> wxgetCookie(r);
            case "UpdataWeChatUserInfo" -> updataWeChatUserInfo(r);
            case "getsoPage" -> ok(showWeChat);
            case "getAuthInfoByUserId" -> getAuthInfoByUserId(r);
            case "signInRongCloud" -> signInRongCloud(r);
            case "getOpenidMsg" -> sessionUser(r) == null ? err(401, EXPIRED)
                    : ok(obj("result", obj("systemCurrentTime", System.currentTimeMillis())));
            case "getWebUrl" -> ok("https://app.example/subsidy/#/city-card-index-v4");
            case "reUser" -> reUser(r);
            case "reUserByBase64" -> reUserByBase64(r);
            case "compareLiving" -> compareLiving(r, false);
            case "compareOcrAndLiving" -> compareLiving(r, true);
            case "uploadMultiFile" -> ocr(r);
            case "getInfo" -> obj("result", r.parts.get("image_best") != null
                    && sha256(r.parts.get("image_best")).equals(r.p.get("delta")));
            case "Compare" -> compare(r);
            case "CheckById" -> checkById(r);
            case "updateCheckCardData" -> updateCheckCardData(r);
            case "getAppointDate" -> freeSlots(r, false);
            case "getAppointTime" -> freeSlots(r, true);
            case "CreateAppoint" -> createAppoint(r);
            case "getAppoint" -> getAppoint(r);
            case "getCancleAppoint" -> getCancleAppoint(r);
            case "updateSampleStatus" -> updateSampleStatus(r);
            default -> null;
        };
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String c : cookie == null ? new String[0] : cookie.split(";")) {
            if (c.trim().startsWith("SESSION=")) {
                r.session = c.trim().substring(8);
            }
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Parts go to r.parts as bytes; parts without a filename also go to r.p as text. */
    private static void multipart(byte[] body, String type, Req r) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            int headersEnd = indexOf(body, blank, start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            String name = null;
            String filename = null;
            for (String token : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("[;\r\n]")) {
                token = token.trim();
                if (token.startsWith("name=")) {
                    name = token.substring(5).replace("\"", "");
                } else if (token.startsWith("filename=")) {
                    filename = token.substring(9).replace("\"", "");
                }
            }
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (name != null) {
                r.parts.put(name, content);
                if (filename == null) {
                    r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Pictures (byte arrays) go out as JPEG, everything else as JSON. */
    private static void send(HttpExchange ex, int status, Object reply) throws IOException {
        boolean image = reply instanceof byte[];
        byte[] body = image ? (byte[]) reply : JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", image ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(Object data) {
        return obj("errcode", 0, "data", data);
    }

    private static JSONObject err(int code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    // ---- users, sessions, WeChat ----

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private User newUser(String phone, String unionid) {
        User u = new User();
        u.phone = phone;
        u.unionid = unionid;
        u.imId = "im-" + (users.size() + 1);
        u.imToken = u.imId + ":" + hex(16);
        users.add(u);
        if (phone != null) {
            byPhone.put(phone, u);
        }
        byUnion.put(unionid, u);
        return u;
    }

    /** Phone users come into being only on a verified login, so each one is verified. */
    private User phoneUser(String phone) {
        User u = byPhone.get(phone);
        return u != null ? u : newUser(phone, "u-" + UUID.randomUUID());
    }

    /** Profile fields sent; absent, empty and "null" ones are left as they are. */
    private static void profile(User u, Map<String, String> p) {
        for (String key : new String[] {"openid", "nickname", "sex", "province", "city", "country", "headimgurl", "language"}) {
            String value = p.get(key);
            if (value != null && !value.isEmpty() && !value.equals("null")) {
                u.wx.put(key, value);
            }
        }
    }

    private String imName(User u) {
        String nickname = u.wx.getString("nickname");
        return nickname != null ? nickname : u.phone != null ? u.phone : u.imId;
    }

    private String imHead(User u) {
        String head = u.wx.getString("headimgurl");
        return head != null ? head : base + "/img/avatar.jpg";
    }

    private JSONObject openSession(Req r, User u) {
        long now = System.currentTimeMillis();
        r.setCookie = hex(16);
        sessions.put(r.setCookie, new Session(u, now));
        return obj("time", now, "expire", TTL);
    }

    private User sessionUser(Req r) {
        Session s = r.session == null ? null : sessions.get(r.session);
        return s == null || System.currentTimeMillis() - s.time() > TTL ? null : s.user();
    }

    private JSONObject wxAccessToken(Req r) {
        String code = r.p.get("code");
        if (code == null || code.indexOf('.') < 0) {
            return obj("errcode", 40029, "errmsg", "invalid code");
        }
        if (!usedCodes.add(code)) {
            return obj("errcode", 40163, "errmsg", "code been used");
        }
        JSONObject id = wxByAccount.computeIfAbsent(code.substring(0, code.indexOf('.')), account -> {
            JSONObject made = obj("openid", "o-" + UUID.randomUUID(), "nickname", "微信用户" + (wxByAccount.size() + 1),
                    "sex", 1, "language", "zh_CN", "province", "北京", "city", "北京", "country", "中国",
                    "headimgurl", base + "/img/avatar.jpg", "privilege", new JSONArray(), "unionid", "u-" + UUID.randomUUID());
            wxByUnion.put(made.getString("unionid"), made);
            return made;
        });
        // These tokens never expire, whatever expires_in says, and no path here accepts the
        // refresh token, unlike WeChat's refresh endpoint.
        String token = "at-" + hex(16);
        wxTokens.put(token, id);
        return obj("access_token", token, "expires_in", 7200, "refresh_token", "rt-" + hex(16),
                "openid", id.get("openid"), "scope", "snsapi_userinfo", "unionid", id.get("unionid"));
    }

    private JSONObject wxUserInfo(Req r) {
        JSONObject id = wxTokens.get(r.p.get("access_token"));
        if (id == null) {
            return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        }
        // WeChat's sns/userinfo expects the openid, but here it may be left out, and only a
        // different one is refused.
        if (r.p.get("openid") != null && !r.p.get("openid").equals(id.getString("openid"))) {
            return obj("errcode", 40003, "errmsg", "invalid openid");
        }
        return id;
    }

    private JSONObject sendMobileVer(Req r) {
        String phone = r.p.get("phone");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
            return err(1, "手机号码格式不正确");
        }
        String code = phone.equals("13000000000") ? "6904" : String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        return ok(obj("result", 0, "captcha", code));
    }

    private boolean codeOk(String phone, String captcha) {
        return phone != null && captcha != null && captcha.equals(codes.get(phone));
    }

    private JSONObject mobileLogin(Req r) {
        if (!codeOk(r.p.get("phone"), r.p.get("captcha"))) {
            return err(2, WRONG_CODE);
        }
        User u = phoneUser(r.p.get("phone"));
        return ok(obj("is_check_card", u.card != null ? "1" : "0", "unionid", u.unionid));
    }

    private JSONObject wxLogin(Req r) {
        String flag = r.p.get("flag");
        if ("4".equals(flag)) {
            if (!codeOk(r.p.get("mobile"), r.p.get("captcha"))) {
                return err(2, WRONG_CODE);
            }
            phoneUser(r.p.get("mobile"));
            return ok(obj("phone", r.p.get("mobile")));
        }
        if (!"1".equals(flag)) {
            return err(1, "参数错误");
        }
        String unionid = r.p.get("unionid");
        JSONObject id = unionid == null ? null : wxByUnion.get(unionid);
        if (id == null) {
            return err(3, "微信用户不存在");
        }
        User u = byUnion.get(unionid);
        if (u == null) {
            u = newUser(null, unionid);
            u.wx.put("openid", id.getString("openid"));
        }
        profile(u, r.p);
        return ok(obj("cer_status", u.card != null ? "1" : "0", "unionid", unionid));
    }

    private JSONObject wxgetCookie(Req r) {
        String flag = r.p.get("flag");
        User u;
        if ("4".equals(flag)) {
            u = byPhone.get(r.p.get("phone"));
        } else if ("1".equals(flag)) {
            u = byUnion.get(r.p.get("unionid"));
        } else {
            return err(1, "参数错误");
        }
        return u == null ? err(4, "用户未登录") : ok(openSession(r, u));
    }

    private JSONObject updataWeChatUserInfo(Req r) {
        User u = byUnion.get(r.p.get("unionid"));
        if (u == null) {
            return err(3, "用户不存在");
        }
        profile(u, r.p);
        openSession(r, u);
        return obj("errcode", 0);
    }

    private JSONObject getAuthInfoByUserId(Req r) {
        if (sessionUser(r) == null) {
            return err(401, EXPIRED);
        }
        String userId = r.p.get("userid");
        if (service.getString("userId").equals(userId)) {
            return ok(service);
        }
        for (User u : users) {
            if (u.imId.equals(userId)) {
                return ok(obj("userId", u.imId, "name", imName(u), "head_img", imHead(u)));
            }
        }
        return err(5, "用户不存在");
    }

    private JSONObject signInRongCloud(Req r) {
        User u = sessionUser(r);
        return u == null ? err(401, EXPIRED)
                : ok(obj("userId", u.imId, "name", imName(u), "head_img", imHead(u), "token", u.imToken));
    }

    // ---- identity: pictures, OCR, liveness, face compare ----

    public static byte[] jpeg(int width, int height, int rgb) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Average RGB over all pixels, or null when the bytes are not a picture. */
    private static double[] mean(byte[] bytes) {
        BufferedImage img;
        try {
            img = bytes == null || bytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            img = null;
        }
        if (img == null) {
            return null;
        }
        double[] sum = new double[3];
        for (int p : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())) {
            sum[0] += p >> 16 & 255;
            sum[1] += p >> 8 & 255;
            sum[2] += p & 255;
        }
        double n = (double) img.getWidth() * img.getHeight();
        return new double[] {sum[0] / n, sum[1] / n, sum[2] / n};
    }

    private static double distance(double[] a, double[] b) {
        return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));
    }

    /**
     * The score is 100 for equal mean colours and falls with their RGB distance down to 0, rounded
     * to two decimals. It is 0 when either picture is unreadable. A distance of 100 gives 100 × (1
     * − 100 / 441.67) = 77.36, which is above the 60 that callers need.
     */
    private static double score(double[] a, double[] b) {
        return a == null || b == null ? 0 : Math.round(Math.max(0, 100 * (1 - distance(a, b) / 441.67)) * 100) / 100.0;
    }

    private static double[] base64Mean(String text) {
        if (text == null) {
            return null;
        }
        if (text.startsWith("data:") && text.indexOf(',') > 0) {
            text = text.substring(text.indexOf(',') + 1);
        }
        try {
            return mean(Base64.getMimeDecoder().decode(text.replace(' ', '+')));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String sha256(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject reUser(Req r) {
        User u = sessionUser(r);
        String card = r.p.get("cardNo");
        Citizen c = card == null ? null : citizens.get(card);
        if (u == null || c == null || !card.equals(u.card) || !c.name().equals(r.p.get("userName"))) {
            return err(6, "档案信息不一致");
        }
        u.card = null;
        return obj("errcode", 0);
    }

    private JSONObject reUserByBase64(Req r) {
        User u = sessionUser(r);
        Citizen c = u == null || u.card == null ? null : citizens.get(u.card);
        if (c == null || score(base64Mean(r.p.get("imgBase")), c.portraitMean()) <= 60) {
            return err(7, FACE_FAIL);
        }
        u.card = null;
        return obj("errcode", 0);
    }

    /** compareLiving, or with withCard compareOcrAndLiving: the live picture against the portraits. */
    private JSONObject compareLiving(Req r, boolean withCard) {
        Citizen c = citizens.get(r.p.get("card_no"));
        if (c == null) {
            return err(8, NO_CITIZEN);
        }
        double[] live = base64Mean(r.p.get("hturl"));
        double score = score(live, c.portraitMean());
        if (score <= 60 || withCard && score(live, base64Mean(r.p.get("headUrl"))) <= 60) {
            return err(7, FACE_FAIL);
        }
        return ok(obj("score", score));
    }

    /**
     * Unlike an OCR service, this reads no text. The picture goes to the seed citizen whose card
     * colour is nearest, and a distance above 60 counts as no card. The fields come from that
     * citizen, and race is always 汉.
     */
    private JSONObject ocr(Req r) {
        double[] m = mean(r.parts.get("file"));
        Citizen best = null;
        double nearest = Double.MAX_VALUE;
        for (Citizen c : m == null ? List.<Citizen>of() : citizens.values()) {
            if (distance(m, c.cardMean()) < nearest) {
                nearest = distance(m, c.cardMean());
                best = c;
            }
        }
        if (best == null || nearest > 60) {
            return obj("error", "未识别到身份证");
        }
        String card = best.card();
        JSONObject birthday = obj("year", card.substring(6, 10), "month", String.valueOf(Integer.parseInt(card.substring(10, 12))),
                "day", String.valueOf(Integer.parseInt(card.substring(12, 14))));
        return obj("name", best.name(), "gender", best.sex().equals("1") ? "男" : "女", "id_card_number", card,
                "race", "汉", "address", best.address(), "birthday", birthday);
    }

    private JSONObject compare(Req r) {
        byte[] head = r.parts.get("headurl");
        byte[] live = r.parts.get("hturl");
        byte[] card = r.parts.get("idcardurl");
        double[] headMean = mean(head);
        double[] liveMean = mean(live);
        if (headMean == null || liveMean == null || mean(card) == null) {
            return obj("code", 1, "msg", "图片缺失");
        }
        return obj("code", 0, "data", obj("score", score(liveMean, headMean), "image_idcard", keep(card),
                "image_live", keep(live), "image_portrait", keep(head)));
    }

    private String keep(byte[] picture) {
        String path = "/img/upload/" + ++uploadSeq + ".jpg";
        images.put(path, picture);
        return base + path;
    }

    private JSONObject checkById(Req r) {
        Citizen c = citizens.get(r.p.get("card_no"));
        if (c == null) {
            return err(8, NO_CITIZEN);
        }
        JSONObject record = obj("card_no", c.card(), "name", c.name(), "sex", c.sex(),
                "front_url", base + "/img/" + c.card() + "/portrait.jpg", "image_url", base + "/img/" + c.card() + "/card.jpg");
        for (User u : users) {
            if (c.card().equals(u.card)) {
                record.put("unionid", u.unionid);
            }
        }
        return ok(obj("brandShopUserFaceRecord", record));
    }

    private JSONObject updateCheckCardData(Req r) {
        User u = byPhone.get(r.p.get("phone"));
        if (u == null) {
            return err(5, "用户不存在");
        }
        Citizen c = citizens.get(r.p.get("card_no"));
        if (c == null) {
            return err(8, NO_CITIZEN);
        }
        for (User other : users) {
            if (c.card().equals(other.card)) {
                other.card = null;
            }
        }
        u.card = c.card();
        return obj("errcode", 0);
    }

    // ---- booking and samples ----

    /** getAppointDate, or with times getAppointTime: the free slots of a community. */
    private JSONObject freeSlots(Req r, boolean times) {
        List<Slot> list = slotsByCompany.get(r.p.get("appoint_company_code"));
        if (list == null) {
            return err(9, "该社区暂无预约");
        }
        JSONArray found = new JSONArray();
        String last = null;
        for (Slot s : list) {
            if (remain.get(s.code()) <= 0 || (times ? !s.date().equals(r.p.get("appoint_date")) : s.date().equals(last))) {
                continue;
            }
            last = s.date();
            found.add(times ? obj("appoint_code", s.code(), "appoint_start_time", s.start(), "appoint_end_time", s.end(),
                    "remain", remain.get(s.code())) : obj("appoint_date", s.date()));
        }
        return ok(obj(times ? "timeList" : "dateList", found));
    }

    private JSONObject createAppoint(Req r) {
        String card = r.p.get("card_no");
        if (card == null || card.isEmpty()) {
            return err(10, "请先完成实名认证");
        }
        Slot slot = slots.get(r.p.get("appoint_code"));
        if (slot == null) {
            return err(11, "预约时段不存在");
        }
        List<JSONObject> mine = appointments.computeIfAbsent(card, k -> new ArrayList<>());
        for (JSONObject a : mine) {
            if ("0".equals(a.getString("state"))) {
                return err(12, "当前已有预约");
            }
        }
        if (remain.get(slot.code()) <= 0) {
            return err(13, "该时段已约满");
        }
        remain.merge(slot.code(), -1, Integer::sum);
        String id = String.valueOf(++appointSeq);
        mine.add(obj("id", id, "state", "0", "appoint_code", slot.code(), "appoint_company_name", companyNames.get(slot.company()),
                "appoint_start_time", slot.start(), "appoint_end_time", slot.end(),
                "appoint_create_time", LocalDateTime.now().format(STAMP), "name", r.p.get("name"), "address", r.p.get("address")));
        return ok(obj("msg", "success", "id", id));
    }

    private JSONObject getAppoint(Req r) {
        String card = r.p.get("card_no");
        if (card == null || card.isEmpty()) {
            return err(10, "请先完成实名认证");
        }
        return ok(obj("myAppointList", appointments.getOrDefault(card, List.of())));
    }

    private JSONObject getCancleAppoint(Req r) {
        for (JSONObject a : appointments.getOrDefault(r.p.get("card_no"), List.of())) {
            if (a.getString("id").equals(r.p.get("id")) && "0".equals(a.getString("state"))) {
                a.put("state", "1");
                remain.merge(a.getString("appoint_code"), 1, Integer::sum);
                return ok(obj("msg", "success"));
            }
        }
        return err(14, "预约不存在");
    }

    private JSONObject updateSampleStatus(Req r) {
        String code = r.p.get("sample_code");
        String result = r.p.get("sample_result");
        if (code == null || !samples.containsKey(code)) {
            return err(15, "采样码不存在");
        }
        if (!"1".equals(result) && !"2".equals(result)) {
            return err(16, "检测结果无效");
        }
        samples.put(code, result);
        return ok(obj("msg", "success"));
    }
}
