/*
 * ApiServer: a small stand-in of the TV service's API server, for tests and the start command.
 * The real server can't be had. This one holds its data in /stub/data.json (accounts with VC ids
 * and broadband ids, channels, schedules, content, categories, menus, shows, packs, vouchers) and
 * computes every answer from that data, its own state and the request: registration makes a
 * session, OTPs are issued at random and checked, lists are filtered and paged, premium content
 * stays locked unless a test records a payment. Each endpoint lives at the lower-case name of the
 * app's ApiConstants.API_ADDRESS entry (DENSIGUP -> /densigup). Plain JDK HTTP server + Jackson.
 */
package stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ApiServer {
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private static final ObjectMapper M = new ObjectMapper();
    private static final SecureRandom RND = new SecureRandom();
    private static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd"), DC = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final List<String> PROFILE_FIELDS = List.of("first_name", "last_name", "address", "pin", "email", "mobile", "dob", "user_image", "fb_id", "g_id", "tw_id");

    private final HttpServer server;
    private final Runnable closer;
    private final int port;
    private final String base;
    private final ObjectNode data;
    private final Map<String, ObjectNode> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>(), byDevice = new HashMap<>();
    private final Map<String, String> validOtp = new HashMap<>(), lastOtp = new HashMap<>();
    private final Map<String, Map<String, ObjectNode>> paid = new HashMap<>(), playlists = new HashMap<>(), reminders = new HashMap<>();
    private final Map<String, Integer> coupons = new HashMap<>();
    private final Map<String, String[]> countries = new HashMap<>();
    private static final String GOOGLE_PACK = "PK_GOOGLE_PLAY";
    private final Map<String, Map<String, ObjectNode>> vouchersTaken = new HashMap<>();
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>(), images = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> byCode = new HashMap<>(), byId = new HashMap<>();
    private String buildVersion;

    static class Session {
        String sid, deviceId, model = "", token = "", notif = "1", appVersion = "", acc, pendAcc, family = "", pendFamily = "";
        ObjectNode own = M.createObjectNode(), pendDetails, pendProfile;
    }

    // ---- lifecycle and test hooks ----
    public static synchronized ApiServer start(int port) throws IOException {
        ApiServer s = RUNNING.get(port);
        // Each Robolectric sandbox (e.g. another graphics mode) loads this class anew: the server
        // another loader left on the port is stopped through a JVM-wide Runnable, then one starts here.
        Object other = System.getProperties().get("stub.ApiServer:" + port);
        if (s == null || other != s.closer) {
            if (other instanceof Runnable) ((Runnable) other).run();
            s = new ApiServer(port);
            RUNNING.put(port, s);
            System.getProperties().put("stub.ApiServer:" + port, s.closer);
        }
        return s;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in listening on " + s.base + "/");
    }

    private ApiServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (InputStream in = ApiServer.class.getResourceAsStream("/stub/data.json")) {
            data = (ObjectNode) M.readTree(in);
        }
        for (JsonNode a : data.get("accounts")) accounts.put(a.get("id").asText(), (ObjectNode) a.deepCopy());
        buildVersion = data.at("/build/version").asText();
        for (String sec : List.of("items", "episodes", "channels", "shows"))
            for (JsonNode n : data.get(sec)) {
                ((ObjectNode) n).put("kind", sec);
                byCode.put(n.get("code").asText(), (ObjectNode) n);
                byId.put(n.has("id") ? n.get("id").asText() : n.get("_id").asText(), (ObjectNode) n);
                if (n.has("epg_id")) byId.put(n.get("epg_id").asText(), (ObjectNode) n);
            }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + this.port;
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stub"); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        server.start();
        closer = () -> server.stop(0);
    }

    public void stop() {
        synchronized (ApiServer.class) { RUNNING.remove(port); }
        System.getProperties().remove("stub.ApiServer:" + port, closer);
        server.stop(0);
    }

    /** Last OTP issued for a VC id, broadband id, mobile number or session id (null if none). */
    public synchronized String lastOtp(String key) { return lastOtp.get(key); }

    /** Marks a pack as bought by the owner of a session id / account id / VC id / broadband id / mobile. */
    public synchronized void recordPayment(String sessionOrUser, String packCode) {
        ObjectNode p = pack(packCode);
        if (p == null) throw new IllegalArgumentException("unknown pack " + packCode);
        String owner = ownerOf(sessionOrUser);
        if (owner == null) throw new IllegalArgumentException("unknown session or user " + sessionOrUser);
        LocalDate now = LocalDate.now();
        int days = p.get("PM_VALIDITY").asInt();
        String id = heldAs(packCode, p);
        paid.computeIfAbsent(owner, k -> new LinkedHashMap<>()).put(id, o("packId", id,
                "packValidity", String.valueOf(days), "purchaseTime", now.toString(), "expiryDate", now.plusDays(days).toString(), "operatorId", "",
                "packDescription", p.get("PM_DESCRIPTION").asText(), "price", p.get("PM_PRICE").asText(), "mobile", "",
                "expire_in_days", String.valueOf(days), "PM_CLOSEDATE", now.plusDays(days).toString()));
    }

    public synchronized void registerCoupon(String code, int discountPercent) { coupons.put(code, discountPercent); }

    /** Places the owner of a session id / account id / VC id abroad (country code), as a Junotel user or not. */
    public synchronized void setCountry(String sessionOrUser, String countryCode, boolean junotelUser) {
        String owner = ownerOf(sessionOrUser);
        if (owner == null) throw new IllegalArgumentException("unknown session or user " + sessionOrUser);
        countries.put(owner, new String[]{countryCode, junotelUser ? "1" : "0"});
    }

    /** Sets the device limit of the account holding this VC id or broadband id. */
    public synchronized void setDeviceLimit(String vcOrBroadbandId, int limit) {
        ObjectNode a = findAccount(vcOrBroadbandId);
        if (a == null) throw new IllegalArgumentException("unknown account " + vcOrBroadbandId);
        a.put("device_limit", limit);
    }

    public synchronized void setBuildVersion(String version) { buildVersion = version; }

    /** Sets the newest build and whether the app must update to it. */
    public synchronized void setBuildVersion(String version, boolean forced) { buildVersion = version; ((ObjectNode) data.get("build")).put("forceUpdate", forced ? "yes" : "no"); }

    /** Ends a session, so the next call with it gets the session-expired code. */
    public synchronized void expireSession(String sessionId) { Session s = sessions.remove(sessionId); if (s != null) byDevice.remove(s.deviceId); }

    // ---- HTTP plumbing ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
            byte[] file = null;
            if (ct.startsWith("multipart/form-data")) file = parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), q);
            else parseForm(new String(body, StandardCharsets.UTF_8), q);
            if (path.startsWith("/image/")) { send(ex, 200, "image/png", image(path.substring(7))); return; }
            if (path.startsWith("/photo/")) { byte[] b = photos.get(path.substring(7)); send(ex, b == null ? 404 : 200, "image/jpeg", b == null ? new byte[0] : b); return; }
            if (path.startsWith("/page/") || path.equals("/purchase")) { page(ex, path, q); return; }
            if (path.startsWith("/stream/")) { send(ex, 200, "video/mp4", ("stand-in stream " + path.substring(8)).getBytes(StandardCharsets.UTF_8)); return; }
            String auth = ex.getRequestHeaders().getFirst("authorization");
            JsonNode out;
            synchronized (this) { out = api(path.replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT), q, auth, file); }
            send(ex, 200, "application/json; charset=utf-8", M.writeValueAsBytes(out));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"error_code\":500,\"error_string\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    private static void parseForm(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> q) {
        byte[] file = null;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) file = val.getBytes(StandardCharsets.ISO_8859_1);
            else if (m.find()) q.put(m.group(1), new String(val.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    // ---- dispatch ----
    private JsonNode api(String ep, Map<String, String> q, String auth, byte[] file) {
        Session s = sessions.get(auth != null && sessions.containsKey(auth) ? auth : q.getOrDefault("sessionId", ""));
        switch (ep) {
            case "densigup":
                if (has(q, "otp")) return verifyLink(s, "cable", q.get("vcnumber"), q.get("otp"));
                if (has(q, "vcnumber") && (has(q, "first_name") || has(q, "mobile"))) return details(s, "cable", q.get("vcnumber"), q);
                return register(q);
            case "den_broadband_signup":
                if (has(q, "otp")) return verifyLink(s, "broadband", q.get("broadbanduserid"), q.get("otp"));
                return details(s, "broadband", q.get("broadbanduserid"), q);
            case "check_vc_id": return check(s, "cable", q.get("vcnumber"));
            case "den_broadband_user_check": return check(s, "broadband", q.get("broadbanduserid"));
            case "device_delete": case "den_device_delete_otp_broadband": return deviceDelete(s, q);
            case "den_build_version": return o("error_code", 200, "error_string", "", "result", o("version", buildVersion, "message", data.at("/build/message").asText(),
                    "appname", data.at("/build/appname").asText(), "forceUpdate", data.at("/build/forceUpdate").asText(), "url", data.at("/build/url").asText()));
            case "update_profile": return updateProfile(s, q, file, false);
            case "den_update_profile_otp": return updateProfile(s, q, file, true);
            case "update_device_token":
                if (s == null) return msg(220, "Session expired");
                if (has(q, "device_token") && !"null".equals(q.get("device_token"))) s.token = q.get("device_token");
                if (has(q, "notification_status")) s.notif = q.get("notification_status");
                return msg(200, "Saved").set("result", o("device_token", s.token, "notification_status", s.notif));
            case "validate_number": return validateNumber(s, q);
            case "url": return s == null ? msg(220, "Session expired") : url(q);
            case "recommend": return recommend(q);
            case "tvshow": return page(shows(q), q);
            case "season": return seasons(q);
            case "live_tv_channel": case "": return channelList(q);
            case "browse_all_channel": return browseAll(q);
            case "category": return categories(q);
            case "live_tv_tabs": return tabs(q);
            case "live_tv_epg": return epg(s, q);
            case "genre": return o("error_code", 200, "error_message", "", "result", data.get("genres"));
            case "language": return o("error_code", 200, "error_message", "", "result", data.get("languages"));
            case "reminder": return reminder(s, q);
            case "playlist": return playlist(s, q);
            case "getvideourl": return videoUrl(s, q);
            case "subscribe_pack": return subscriptions(s);
            case "unsubscribe": return unsubscribe(s, q);
            case "getpacks": return packs(s, q);
            case "purchase_url": return purchaseUrl(s, q);
            case "coupon_url": return coupon(s, q);
            case "activation_code": return s == null ? msg(220, "Session expired") : msg(406, "This activation code is not valid");
            case "allvouchers": return vouchers(q);
            case "addvouchers": return addVouchers(q);
            case "myvouchers": {
                List<ObjectNode> mine = new ArrayList<>(vouchersTaken.getOrDefault(q.getOrDefault("device_id", "").replaceAll("_DEN$", ""), Map.of()).values());
                return msg(200, mine.isEmpty() ? "You have no vouchers yet" : "Your vouchers").put("allowed_vouchers", data.get("allowed_vouchers").asInt()).put("used_vouchers", mine.size()).set("result", M.valueToTree(mine));
            }
            case "brand_detail": {
                for (JsonNode v : data.get("vouchers")) if (v.get("_id").asText().equals(q.get("id"))) return msg(200, "").set("result", M.createArrayNode().add(voucher(v, "")));
                return msg(404, "Brand not found").set("result", M.createArrayNode());
            }
            default: return msg(404, "Unknown endpoint /" + ep);
        }
    }

    // ---- registration, linking, devices ----
    private JsonNode register(Map<String, String> q) {
        String dev = q.getOrDefault("device_id", "").trim();
        if (dev.isEmpty()) return msg(214, "device_id is required");
        Session s = byDevice.get(dev);
        if (s == null || "true".equalsIgnoreCase(q.get("refresh"))) {
            Session old = s;
            s = new Session();
            if (old != null) { sessions.remove(old.sid); s.acc = old.acc; s.family = old.family; s.pendAcc = old.pendAcc; s.pendFamily = old.pendFamily; s.own = old.own; s.pendDetails = old.pendDetails; s.token = old.token; s.notif = old.notif; }
            s.sid = randomHex(24);
            s.deviceId = dev;
            if (old == null)
                for (ObjectNode a : accounts.values()) {
                    ArrayNode devs = (ArrayNode) a.get("devices");
                    for (int i = 0; i < devs.size(); i++)
                        if (devs.get(i).get("device_id").asText().equals(dev)) { s.acc = a.get("id").asText(); s.family = devs.get(i).path("family").asText(i == 0 ? "parent" : "child"); }
                }
            sessions.put(s.sid, s);
            byDevice.put(dev, s);
        }
        if (has(q, "device_model")) s.model = q.get("device_model");
        if (has(q, "device_token") && !"null".equals(q.get("device_token"))) s.token = q.get("device_token");
        if (has(q, "app_version")) s.appVersion = q.get("app_version");
        return profileReply(s, "212", "Device registered", "");
    }

    private JsonNode check(Session s, String type, String id) {
        if (s == null) return msg(201, "Session expired, please start again");
        ObjectNode a = findAccount(id);
        if (a == null || !type.equals(a.get("denusertype").asText()))
            return msg("0201", "cable".equals(type) ? "Invalid VC number" : "Invalid broadband user id");
        if (s.acc != null && !s.acc.equals(a.get("id").asText())) {
            ArrayNode old = (ArrayNode) accounts.get(s.acc).get("devices");
            for (int i = old.size() - 1; i >= 0; i--) if (old.get(i).get("device_id").asText().equals(s.deviceId)) old.remove(i);
            s.acc = null; s.family = "";
        }
        s.pendAcc = a.get("id").asText();
        if (a.get("mobile").asText().isEmpty()) {
            s.pendFamily = "parent";
            return msg("cable".equals(type) ? "200" : "0100", "Please enter your details to register");
        }
        s.pendFamily = "child";
        ArrayNode devs = (ArrayNode) a.get("devices");
        boolean known = false;
        for (JsonNode d : devs) known |= d.get("device_id").asText().equals(s.deviceId);
        String sms = issueOtp(a, null);
        int limit = a.has("device_limit") ? a.get("device_limit").asInt() : data.get("device_limit").asInt();
        if (!known && devs.size() >= limit) {
            ObjectNode r = msg("2121", "You have reached the limit of " + limit + " devices. Remove a device to continue.");
            r.put("msg_string", sms);
            r.set("result", devs.deepCopy());
            r.set("device_list", devs.deepCopy());
            r.set("profile", o("error_code", 200, "error_string", "", "msg_string", "", "result", profile(s)));
            return r;
        }
        return profileReply(s, "202", "OTP sent", sms);
    }

    private JsonNode details(Session s, String type, String id, Map<String, String> q) {
        if (s == null) return msg(201, "Session expired, please start again");
        ObjectNode a = findAccount(id);
        if (a == null || !type.equals(a.get("denusertype").asText())) return msg("0201", "cable".equals(type) ? "Invalid VC number" : "Invalid broadband user id");
        if (!a.get("mobile").asText().isEmpty()) return msg(200, "This id is already registered. Check it again to sign in.");
        String mobile = q.getOrDefault("mobile", "").trim();
        if (!mobile.matches("\\d{10}")) return msg(214, "Please enter a valid 10 digit mobile number");
        if ("cable".equals(type) && q.getOrDefault("first_name", "").trim().isEmpty()) return msg(214, "Please enter your name");
        s.pendDetails = M.createObjectNode();
        for (String f : List.of("first_name", "address", "pin", "email", "mobile")) if (q.containsKey(f)) s.pendDetails.put(f, q.get(f).trim());
        s.pendAcc = a.get("id").asText();
        s.pendFamily = "parent";
        return profileReply(s, "210", "OTP sent", issueOtp(a, mobile));
    }

    private JsonNode verifyLink(Session s, String type, String id, String otp) {
        if (s == null) return msg(201, "Session expired, please start again");
        ObjectNode a = findAccount(id);
        if (a == null || !type.equals(a.get("denusertype").asText())) return msg("0201", "cable".equals(type) ? "Invalid VC number" : "Invalid broadband user id");
        if (!a.get("id").asText().equals(s.pendAcc)) return msg(214, "Please check your id again to get an OTP");
        if (!checkOtp(a, otp)) return msg(214, "Invalid OTP, please try again");
        if (s.pendDetails != null && "parent".equals(s.pendFamily)) s.pendDetails.fields().forEachRemaining(e -> a.set(e.getKey(), e.getValue()));
        addDevice(a, s);
        return profileReply(s, "200", "Your account is now active on this device", "");
    }

    private JsonNode deviceDelete(Session s, Map<String, String> q) {
        if (s == null) return msg(201, "Session expired, please start again");
        ObjectNode a = s.pendAcc == null ? null : accounts.get(s.pendAcc);
        if (a == null) return msg("0201", "Please check your id first");
        if (!checkOtp(a, q.get("otp"))) return msg(303, "Invalid OTP, please try again");
        ArrayNode devs = (ArrayNode) a.get("devices");
        String model = null;
        for (int i = 0; i < devs.size(); i++)
            if (devs.get(i).get("userid").asText().equals(q.getOrDefault("removeuserid", ""))) { model = devs.get(i).get("device_model").asText(); devs.remove(i); break; }
        if (model == null) return msg(404, "Device not found");
        s.pendFamily = "child";
        if (has(q, "device_model")) s.model = q.get("device_model");
        addDevice(a, s);
        String idText = a.get("cable".equals(a.get("denusertype").asText()) ? "vcnumber" : "broadbanduserid").asText();
        return profileReply(s, "200", "Device removed", "|" + model + "! has been removed. Account <" + idText + "> is now active on this device.");
    }

    private void addDevice(ObjectNode a, Session s) {
        ArrayNode devs = (ArrayNode) a.get("devices");
        boolean known = false;
        for (JsonNode d : devs) known |= d.get("device_id").asText().equals(s.deviceId);
        if (!known) devs.add(o("userid", "dev_" + randomHex(6), "device_id", s.deviceId, "device_model", s.model, "plateform", "Android", "added_on", LocalDate.now().toString(), "family", s.pendFamily.isEmpty() ? "child" : s.pendFamily));
        s.acc = a.get("id").asText();
        s.family = s.pendFamily.isEmpty() ? "child" : s.pendFamily;
        s.pendAcc = null; s.pendDetails = null;
    }

    private String issueOtp(ObjectNode a, String mobile) {
        String otp = String.format("%06d", RND.nextInt(1_000_000));
        String to = mobile != null ? mobile : a.get("mobile").asText();
        for (String k : new String[]{a.get("vcnumber").asText(), a.get("broadbanduserid").asText(), to, a.get("id").asText()})
            if (!k.isEmpty()) { lastOtp.put(k, otp); }
        validOtp.put(a.get("id").asText(), otp);
        System.out.println("[SMS to " + to + "] Your NexGTV OTP is " + otp);
        return "Please enter the OTP sent to your mobile number " + mask(to);
    }

    private boolean checkOtp(ObjectNode a, String otp) {
        String want = validOtp.get(a.get("id").asText());
        if (want == null || otp == null || !want.equals(otp.trim())) return false;
        validOtp.remove(a.get("id").asText());
        return true;
    }

    // ---- profile ----
    private ObjectNode profile(Session s) {
        ObjectNode acc = s.acc != null ? accounts.get(s.acc) : null, pend = s.pendAcc != null ? accounts.get(s.pendAcc) : null, idAcc = acc != null ? acc : pend;
        ObjectNode r = o("sessionId", s.sid);
        for (String f : PROFILE_FIELDS) r.put(f, (acc != null ? acc : s.own).path(f).asText(""));
        if (acc == null && s.pendDetails != null) s.pendDetails.fields().forEachRemaining(e -> r.set(e.getKey(), e.getValue()));
        r.put("vcnumber", idAcc == null ? "" : idAcc.get("vcnumber").asText());
        r.put("broadbanduserid", idAcc == null ? "" : idAcc.get("broadbanduserid").asText());
        r.put("denusertype", idAcc == null ? "cable" : idAcc.get("denusertype").asText());
        r.put("den_family", acc != null ? s.family : s.pendFamily);
        r.put("isdenuseractive", acc != null ? "1" : pend != null ? "0" : "");
        String m = idAcc == null ? "" : idAcc.get("mobile").asText();
        r.put("child_otp", "Please enter the OTP sent to the mobile number registered with your account" + (m.isEmpty() ? "" : " " + mask(m)));
        r.put("parent_otp", "Please enter the OTP sent to the mobile number you entered");
        r.put("device_model", s.model);
        r.set("_id", o("$id", acc != null ? s.acc : "u_" + Integer.toHexString(s.deviceId.hashCode())));
        return r;
    }

    private ObjectNode profileReply(Session s, String code, String text, String msgString) {
        ObjectNode r = msg(code, text);
        r.put("msg_string", msgString);
        r.set("result", profile(s));
        return r;
    }

    private JsonNode updateProfile(Session s, Map<String, String> q, byte[] file, boolean withOtp) {
        if (s == null) return msg(220, "Session expired");
        ObjectNode ch = M.createObjectNode();
        for (String f : List.of("first_name", "last_name", "dob", "email", "pin", "address", "mobile")) if (q.containsKey(f) && q.get(f) != null) ch.put(f, q.get(f).trim());
        if (has(q, "social_image_url")) ch.put("user_image", q.get("social_image_url"));
        if ("1".equals(q.get("isRemoveImage"))) ch.put("user_image", "");
        if (file != null && file.length > 0) { String id = randomHex(8) + ".jpg"; photos.put(id, file); ch.put("user_image", base + "/photo/" + id); }
        ObjectNode target = s.acc != null ? accounts.get(s.acc) : s.own;
        if (withOtp) {
            if (s.pendProfile == null) return msg(303, "No change is waiting for an OTP");
            String otp = q.getOrDefault("updt_otp_profile", q.get("otp"));
            if (otp == null || !otp.trim().equals(validOtp.get("profile:" + s.sid))) return msg(303, "Invalid OTP, please try again");
            validOtp.remove("profile:" + s.sid);
            s.pendProfile.setAll(ch);
            target.setAll(s.pendProfile);
            s.pendProfile = null;
            return profileReply(s, "200", "Profile updated", "");
        }
        String cur = target.path("mobile").asText(""), mob = ch.path("mobile").asText("");
        if (!mob.isEmpty() && !mob.equals(cur)) {
            if (!mob.matches("\\d{10}")) return msg(214, "Please enter a valid 10 digit mobile number");
            if (!cur.isEmpty()) {
                s.pendProfile = ch;
                String otp = String.format("%06d", RND.nextInt(1_000_000));
                validOtp.put("profile:" + s.sid, otp);
                lastOtp.put(mob, otp); lastOtp.put(s.sid, otp);
                System.out.println("[SMS to " + mob + "] Your NexGTV OTP is " + otp);
                return profileReply(s, "0210", "OTP sent", "Please enter the OTP sent to " + mask(mob));
            }
        }
        target.setAll(ch);
        return profileReply(s, "200", "Profile updated", "");
    }

    private JsonNode validateNumber(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        String mob = q.getOrDefault("mobile", "").trim();
        if (!mob.matches("\\d{10}")) return msg(214, "Please enter a valid 10 digit mobile number");
        ObjectNode target = s.acc != null ? accounts.get(s.acc) : s.own;
        target.put("mobile", mob);
        if (has(q, "operator")) target.put("operator", q.get("operator"));
        return profileReply(s, "200", "Number saved", "");
    }

    // ---- content lists ----
    private JsonNode url(Map<String, String> q) {
        String type = q.getOrDefault("type", "").toLowerCase(Locale.ROOT);
        List<ObjectNode> out = new ArrayList<>();
        if ("1".equals(q.get("home"))) {
            for (JsonNode c : data.get("channels")) if (c.path("home").asBoolean() && matches(c, q)) out.add(nowShow(c));
            for (JsonNode i : data.get("items")) if (i.path("home").asBoolean() && matches(i, q)) out.add(item(i));
            for (JsonNode t : data.get("shows")) if (out.size() < 14 && matches(t, q)) out.add(item(firstEpisode(t.get("_id").asText())));
        } else if (type.equals("livetv")) {
            for (JsonNode c : data.get("channels")) if (matches(c, q) || (has(q, "search_text") && nowShow(c).get("title").asText().toLowerCase().contains(q.get("search_text").toLowerCase()))) out.add(nowShow(c));
        } else if (type.equals("episode")) {
            for (JsonNode e : data.get("episodes")) if (episodeMatches(e, q)) out.add(item(e));
        } else {
            for (JsonNode i : data.get("items")) if ((type.isEmpty() || i.get("type").asText().equals(type)) && matches(i, q)) out.add(item(i));
        }
        return page(out, q);
    }

    private boolean episodeMatches(JsonNode e, Map<String, String> q) {
        if (has(q, "show_id") && !e.get("show").asText().equals(q.get("show_id"))) return false;
        if (has(q, "season_id") && !e.get("season").asText().equals(q.get("season_id"))) return false;
        if (has(q, "season_no") && !e.get("season_no").asText().equals(q.get("season_no").trim())) return false;
        if (has(q, "episode_no") && !e.get("no").asText().equals(q.get("episode_no").trim())) return false;
        if (has(q, "broadcast_date") && !sameDate(e.get("broadcast_date").asText(), q.get("broadcast_date"))) return false;
        if ("1".equals(q.get("popular")) && !e.path("popular").asBoolean()) return false;
        return !has(q, "search_text") || e.get("name").asText().toLowerCase().contains(q.get("search_text").trim().toLowerCase());
    }

    private static boolean sameDate(String iso, String asked) {
        String a = asked.trim();
        for (String f : List.of("yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "d MMMM yyyy", "dd MMMM yyyy", "yyyy M d"))
            try { return LocalDate.parse(a, DateTimeFormatter.ofPattern(f, Locale.US)).toString().equals(iso); } catch (Exception ignored) { }
        return iso.equals(a);
    }

    private boolean matches(JsonNode n, Map<String, String> q) {
        if (!anyOf(n.get("genre"), q.get("genre")) || !anyOf(n.get("language"), q.get("language"))) return false;
        String hf = q.getOrDefault("header_tab_filter", "").trim().toLowerCase(Locale.ROOT);
        if (!hf.isEmpty() && !contains(n.get("tabs"), hf) && !hf.equals(n.path("content_type").asText()) && !contains(n.get("genre"), hf) && !contains(n.get("category"), hf.toUpperCase())) return false;
        if (has(q, "category_code") && !contains(n.get("category"), q.get("category_code").trim())) return false;
        if (has(q, "channel_id") && n.has("channel") && !n.get("channel").asText().equals(q.get("channel_id"))) return false;
        if (has(q, "search_text")) {
            String t = q.get("search_text").trim().toLowerCase(), name = (n.path("name").asText() + " " + n.path("tvshow_name").asText() + " " + n.path("channel_name").asText()).toLowerCase();
            return name.contains(t);
        }
        return true;
    }

    private static boolean anyOf(JsonNode arr, String csv) {
        if (csv == null || csv.trim().isEmpty()) return true;
        for (String id : csv.split(",")) if (contains(arr, id.trim())) return true;
        return false;
    }

    private static boolean contains(JsonNode arr, String v) {
        if (arr != null) for (JsonNode x : arr) if (x.asText().equalsIgnoreCase(v)) return true;
        return false;
    }

    private ObjectNode page(List<ObjectNode> all, Map<String, String> q) {
        int limit = Math.max(1, !has(q, "limit") && !has(q, "page_no") ? all.size() : intOr(q.get("limit"), 10)), pg = Math.max(1, intOr(q.get("page_no"), 1));
        ArrayNode res = M.createArrayNode();
        all.stream().skip((long) (pg - 1) * limit).limit(limit).forEach(res::add);
        return o("error_code", 200, "error_message", "", "error_string", "", "last_updated_time", LocalDateTime.now().toString(), "count", all.size(), "result", res);
    }

    private ObjectNode item(JsonNode src) {
        ObjectNode i = src.deepCopy();
        String pid = i.has("image_public_id") ? i.get("image_public_id").asText() : i.path("type").asText("episode") + "/" + i.get("_id").asText();
        i.put("image_public_id", pid);
        i.put("image", img(320, 180, pid));
        i.put("title", i.path("name").asText());
        if (!i.has("type")) i.put("type", "episode");
        if (!i.has("content_type")) i.put("content_type", "all");
        if (!i.has("trailor")) i.put("trailor", "");
        if (!i.has("is_adult")) i.put("is_adult", "no");
        if (!i.has("rating")) i.put("rating", "4");
        if (!i.has("synopsis")) i.put("synopsis", i.get("name").asText());
        i.put("content_id", i.get("_id").asText());
        i.put("url", base + "/stream/" + i.get("code").asText() + ".mp4");
        if (i.has("show")) {
            JsonNode sh = byId.get(i.get("show").asText()), ch = byId.get(sh.get("channel").asText());
            i.put("channel_name", ch.get("channel_name").asText());
            i.put("channel_logo", img(60, 80, ch.get("image_public_id").asText()));
            i.put("broadcast_time", i.get("broadcast_date").asText());
        }
        i.remove(List.of("kind", "home", "popular"));
        return i;
    }

    private JsonNode firstEpisode(String showId) {
        for (JsonNode e : data.get("episodes")) if (e.get("show").asText().equals(showId)) return e;
        return null;
    }

    private JsonNode recommend(Map<String, String> q) {
        JsonNode me = byCode.get(q.getOrDefault("charge_code", ""));
        if (me == null) me = byId.get(q.getOrDefault("asset_id", ""));
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode i : data.get("items"))
            if (me == null ? i.get("type").asText().equals(q.getOrDefault("type", "movie")) : i != me && i.get("type").asText().equals(me.path("type").asText()) && anyOf(i.get("genre"), join(me.get("genre"))))
                out.add(item(i));
        return page(out, q);
    }

    private List<ObjectNode> shows(Map<String, String> q) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode t : data.get("shows")) {
            if (!matches(t, q)) continue;
            ObjectNode r = t.deepCopy();
            JsonNode ch = byId.get(t.get("channel").asText());
            long eps = data.get("episodes").findValues("show").stream().filter(x -> x.asText().equals(t.get("_id").asText())).count();
            r.put("image_public_id", "tvshow/" + t.get("_id").asText());
            r.put("tvshow_image", img(320, 180, "tvshow/" + t.get("_id").asText()));
            r.put("total_episode", String.valueOf(eps));
            r.put("total_season", String.valueOf(t.get("seasons").size()));
            r.put("channel_logo", img(60, 80, ch.get("image_public_id").asText()));
            r.put("channel_public_image_id", ch.get("image_public_id").asText());
            r.put("tvshow_content_id", t.get("_id").asText());
            r.put("content_id", t.get("_id").asText());
            r.remove(List.of("seasons", "kind"));
            out.add(r);
        }
        return out;
    }

    private JsonNode seasons(Map<String, String> q) {
        JsonNode t = byId.get(q.getOrDefault("show_id", ""));
        ArrayNode res = M.createArrayNode();
        if (t != null && t.has("seasons"))
            for (JsonNode se : t.get("seasons")) {
                long n = data.get("episodes").findValues("season").stream().filter(x -> x.asText().equals(se.get("_id").asText())).count();
                res.add(((ObjectNode) se.deepCopy()).put("season_episode", String.valueOf(n)).put("season_image", img(320, 180, "season/" + se.get("_id").asText())));
            }
        return o("error_code", t == null ? 404 : 200, "error_message", t == null ? "Show not found" : "", "count", res.size(), "result", res);
    }

    // ---- channels, guide, categories, tabs ----
    private ObjectNode channel(JsonNode c) {
        return o("_id", o("$id", c.get("id").asText()), "channel_name", c.get("channel_name").asText(), "channel_code", c.get("channel_code").asText(),
                "epg_id", c.get("epg_id").asText(), "code", c.get("code").asText(), "pack", c.get("pack"), "image_public_id", c.get("image_public_id").asText(),
                "livetv_content_availability", c.get("content_availability").asText(), "livetv_type", "live", "channel_image", img(60, 80, c.get("image_public_id").asText()));
    }

    private JsonNode channelList(Map<String, String> q) {
        boolean withShows = "tvshows".equalsIgnoreCase(q.get("type"));
        List<ObjectNode> res = new ArrayList<>();
        for (JsonNode c : data.get("channels"))
            if (matches(c, q) && (!withShows || data.get("shows").findValues("channel").stream().anyMatch(x -> x.asText().equals(c.get("id").asText())))) res.add(channel(c));
        return o("error_code", 200, "error_message", "", "count", res.size(), "result", M.valueToTree(res));
    }

    private JsonNode browseAll(Map<String, String> q) {
        ArrayNode res = M.createArrayNode();
        for (JsonNode c : data.get("channels")) {
            if (!matches(c, q)) continue;
            List<ObjectNode> progs = programmes(c, LocalDate.now(), true);
            progs.addAll(programmes(c, LocalDate.now().plusDays(1), false));
            ArrayNode row = res.addArray();
            progs.stream().limit(3).forEach(row::add);
        }
        return o("error_code", 200, "error_message", "", "count", res.size(), "result", res);
    }

    private List<ObjectNode> programmes(JsonNode c, LocalDate day, boolean fromNow) {
        JsonNode t = data.get("schedules").get(c.get("schedule").asText());
        int n = t.size(), k = (int) ((day.toEpochDay() + c.get("id").asText().hashCode()) % n + n) % n, min = 0, nowMin = LocalTime.now().getHour() * 60 + LocalTime.now().getMinute();
        List<ObjectNode> out = new ArrayList<>();
        for (int i = 0; min < 1440; i++) {
            JsonNode e = t.get((k + i) % n);
            int dur = Math.min(e.get(1).asInt(), 1440 - min);
            if (!fromNow || min + dur > nowMin) out.add(show(c, day, min, dur, e.get(0).asText()));
            min += dur;
        }
        return out;
    }

    private ObjectNode show(JsonNode c, LocalDate day, int start, int dur, String title) {
        String time = String.format("%02d:%02d", start / 60, start % 60), pid = "epg/" + title.toLowerCase().replace(' ', '_');
        String logo = img(60, 80, c.get("image_public_id").asText());
        return o("_id", c.get("epg_id").asText() + "_" + day.format(DC) + "_" + time.replace(":", ""), "title", title, "name", title,
                "progdate", day.format(D), "progtime", time, "duration", String.valueOf(dur), "hours", String.valueOf(dur / 60), "min", String.valueOf(dur % 60), "sec", "00",
                "end_timestamp", String.valueOf(day.atStartOfDay().plusMinutes(start + dur).atZone(java.time.ZoneId.systemDefault()).toEpochSecond()),
                "epg_id", c.get("epg_id").asText(), "epgid", c.get("epg_id").asText(), "channel_id", c.get("id").asText(), "channel", c.get("channel_name").asText(),
                "channel_name", c.get("channel_name").asText(), "channel_code", c.get("channel_code").asText(), "code", c.get("code").asText(), "livetv_code", c.get("code").asText(),
                "content_type", c.get("content_type").asText(), "content_availability", c.get("content_availability").asText(), "livetv_type", "live", "type", "livetv",
                "image_public_id", pid, "epg_image_public_id", pid, "image", img(320, 180, pid), "channel_logo_id", c.get("image_public_id").asText(),
                "channel_image_public_id", c.get("image_public_id").asText(), "channel_logo", logo, "channel_logo_epg", logo, "logo", logo, "logo_epg", logo, "channel_image", logo,
                "synopsis", title + " on " + c.get("channel_name").asText(), "isReminded", "0", "rating", "4", "pack", c.get("pack"), "trailor", "",
                "url", base + "/stream/" + c.get("code").asText() + ".mp4", "content_id", c.get("id").asText());
    }

    private ObjectNode nowShow(JsonNode c) {
        List<ObjectNode> p = programmes(c, LocalDate.now(), true);
        ObjectNode now = p.get(0);
        now.put("nextTitle", p.size() > 1 ? p.get(1).get("title").asText() : "");
        return now;
    }

    private JsonNode epg(Session s, Map<String, String> q) {
        JsonNode c = null;
        for (JsonNode x : data.get("channels"))
            if (x.get("channel_code").asText().equals(q.get("channel_code")) || (c == null && x.get("epg_id").asText().equals(q.get("epg_id")))) c = x;
        if (c == null) return o("error_code", 404, "error_message", "Channel not found", "result", M.createArrayNode());
        LocalDate from = LocalDate.now();
        try { if (has(q, "from_date")) from = LocalDate.parse(q.get("from_date").trim()); } catch (Exception ignored) { }
        int days = Math.max(1, intOr(q.get("no_of_days"), 1));
        Map<String, ObjectNode> mine = s == null ? Map.of() : reminders.getOrDefault(owner(s), Map.of());
        ArrayNode res = M.createArrayNode();
        for (int d = 0; d < days; d++)
            for (ObjectNode p : programmes(c, from.plusDays(d), from.plusDays(d).equals(LocalDate.now())))
                res.add(p.put("isReminded", mine.containsKey(p.get("_id").asText()) ? "1" : "0"));
        return o("error_code", 200, "error_message", "", "last_updated_time", LocalDateTime.now().toString(), "count", res.size(), "result", res);
    }

    private JsonNode categories(Map<String, String> q) {
        String type = q.getOrDefault("type", "livetv").toLowerCase(Locale.ROOT), parent = q.getOrDefault("category_code", "").trim();
        ArrayNode res = M.createArrayNode();
        for (JsonNode c : data.get("categories")) {
            if (!c.get("type").asText().equals(type) || !c.get("parent").asText().equals(parent)) continue;
            String code = c.get("category_code").asText();
            long subs = data.get("categories").findValues("parent").stream().filter(x -> x.asText().equals(code)).count();
            long videos = 0;
            for (JsonNode i : data.get(type.equals("livetv") ? "channels" : "items"))
                if ((type.equals("livetv") || i.get("type").asText().equals(type)) && contains(i.get("category"), code)) videos++;
            res.add(o("category_code", code, "category_name", c.get("category_name").asText(), "image_public_id", "category/" + code.toLowerCase(),
                    "subcategory_count", String.valueOf(subs), "videoCount", String.valueOf(videos)));
        }
        return o("error_code", 200, "error_message", "", "count", res.size(), "result", res);
    }

    private JsonNode tabs(Map<String, String> q) {
        String key = has(q, "content_type") ? q.get("content_type") : q.getOrDefault("type", "");
        key = key.toLowerCase(Locale.ROOT).replace(" ", "");
        if (key.equals("mobisodes")) key = "mobisode";
        if (key.equals("movies")) key = "movie";
        if (key.equals("tvshow")) key = "tvshows";
        JsonNode m = data.get("menus").get(key);
        return m == null ? o("error_code", 404, "error_message", "No menu for " + key, "result", M.createArrayNode()) : o("error_code", 200, "error_message", "", "result", m);
    }

    // ---- reminders, playlists ----
    private JsonNode reminder(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        Map<String, ObjectNode> mine = reminders.computeIfAbsent(owner(s), k -> new LinkedHashMap<>());
        String action = q.getOrDefault("action", "").toLowerCase(Locale.ROOT), id = q.getOrDefault("epg_id", "");
        if (action.equals("list") || (action.isEmpty() && id.isEmpty())) {
            List<ObjectNode> l = mine.values().stream().sorted(Comparator.comparing(r -> r.get("progdate").asText() + r.get("progtime").asText())).collect(Collectors.toList());
            return o("error_code", 200, "error_message", "", "count", l.size(), "result", M.valueToTree(l));
        }
        if (action.equals("delete")) return mine.remove(id) == null ? msg(404, "No reminder for this programme") : msg(200, "Reminder removed");
        ObjectNode p = findProgramme(id, q);
        if (p == null) return msg(404, "Programme not found");
        ObjectNode r = o("_id", p.get("_id").asText(), "epg_id", p.get("_id").asText(), "title", p.get("title").asText(), "progdate", p.get("progdate").asText(),
                "progtime", p.get("progtime").asText(), "logo", p.get("logo").asText(), "channel_name", p.get("channel_name").asText(), "channel_code", p.get("channel_code").asText());
        mine.put(p.get("_id").asText(), r);
        return msg(200, "Reminder set").set("result", r);
    }

    private ObjectNode findProgramme(String id, Map<String, String> q) {
        String[] parts = id.split("_");
        try {
            JsonNode c = parts.length == 3 ? byId.get(parts[0]) : null;
            LocalDate day = parts.length == 3 ? LocalDate.parse(parts[1], DC) : LocalDate.parse(q.getOrDefault("date", "").trim());
            if (c == null) for (JsonNode x : data.get("channels")) if (x.get("channel_code").asText().equals(q.get("channel_code"))) c = x;
            if (c == null) return null;
            String time = parts.length == 3 ? parts[2].substring(0, 2) + ":" + parts[2].substring(2) : q.getOrDefault("time", "").trim();
            for (ObjectNode p : programmes(c, day, false)) if (p.get("progtime").asText().equals(time)) return p;
        } catch (Exception ignored) { }
        return null;
    }

    private JsonNode playlist(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        Map<String, ObjectNode> mine = playlists.computeIfAbsent(owner(s), k -> {
            Map<String, ObjectNode> m = new LinkedHashMap<>();
            for (JsonNode p : data.get("playlists")) m.put(p.get("playlistid").asText(), p.deepCopy());
            return m;
        });
        String action = q.getOrDefault("action", "getplaylist").toLowerCase(Locale.ROOT);
        String pid = q.getOrDefault("playlistid", q.getOrDefault("playlist_id", "")), asset = q.getOrDefault("asset_id", q.getOrDefault("content_id", ""));
        String name = q.getOrDefault("playlist_name", q.getOrDefault("name", "")).trim();
        if ((action.equals("addtoplaylist") || action.equals("createplaylist")) && pid.isEmpty() && !name.isEmpty()) {
            pid = "pl_" + randomHex(6);
            mine.put(pid, o("playlistid", pid, "name", name, "items", M.createArrayNode()));
            if (action.equals("createplaylist")) return msg(200, "Playlist created").set("result", o("playlistid", pid, "name", name));
        }
        ObjectNode pl = mine.get(pid);
        switch (action) {
            case "getplaylist": {
                ArrayNode res = M.createArrayNode();
                mine.values().forEach(p -> res.add(o("playlistid", p.get("playlistid").asText(), "name", p.get("name").asText(), "count", String.valueOf(p.get("items").size()))));
                return o("error_code", 200, "error_message", "", "count", res.size(), "result", res);
            }
            case "addtoplaylist": {
                if (pl == null) return msg(404, "Playlist not found");
                JsonNode a = asset(asset);
                if (a == null) return msg(404, "Content not found");
                String aid = a.has("id") ? a.get("id").asText() : a.get("_id").asText();
                if (contains(pl.get("items"), aid)) return msg(200, "Already in " + pl.get("name").asText());
                ((ArrayNode) pl.get("items")).add(aid);
                return msg(200, "Added to " + pl.get("name").asText());
            }
            case "deletefromplaylist": {
                if (pl == null) return msg(404, "Playlist not found");
                JsonNode a = asset(asset);
                String aid = a == null ? asset : a.has("id") ? a.get("id").asText() : a.get("_id").asText();
                ArrayNode items = (ArrayNode) pl.get("items");
                for (int i = 0; i < items.size(); i++) if (items.get(i).asText().equals(aid)) { items.remove(i); return msg(200, "Removed from " + pl.get("name").asText()); }
                return msg(404, "Not in this playlist");
            }
            case "deleteplaylist":
                if (pl == null) return msg(404, "Playlist not found");
                if (pid.equals("default")) return msg(403, "The default playlist can't be deleted");
                mine.remove(pid);
                return msg(200, "Playlist deleted");
            case "getplaylistcontent": case "playlistcontent": case "getplaylistitems": {
                if (pl == null) return msg(404, "Playlist not found");
                List<ObjectNode> out = new ArrayList<>();
                for (JsonNode id : pl.get("items")) { JsonNode a = asset(id.asText()); if (a != null) out.add(project(a)); }
                return page(out, q);
            }
            default: return msg(400, "Unknown playlist action " + action);
        }
    }

    private JsonNode asset(String idOrCode) {
        JsonNode a = byId.get(idOrCode);
        if (a == null) a = byCode.get(idOrCode);
        if (a == null && idOrCode.contains("_")) a = byId.get(idOrCode.substring(0, idOrCode.indexOf('_')));
        return a;
    }

    private ObjectNode project(JsonNode a) {
        String kind = a.path("kind").asText();
        if (kind.equals("channels")) return nowShow(a);
        if (kind.equals("shows")) return item(firstEpisode(a.get("_id").asText()));
        return item(a);
    }

    // ---- playback and payment ----
    private JsonNode videoUrl(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        String code = q.getOrDefault("charge_code", "").trim();
        JsonNode src = byCode.get(code);
        boolean trailer = false;
        if (src == null && code.startsWith("TRL_")) { src = byCode.get(code.substring(4)); trailer = src != null && code.equals(src.path("trailor").asText()); if (!trailer) src = null; }
        if (src == null) return msg(404, "Content not found");
        ObjectNode a = project(src);
        ObjectNode asset = o("_id", a.get("_id").asText(), "name", a.path("name").asText(), "title", a.path("title").asText(), "content_id", a.path("content_id").asText(),
                "synopsis", a.path("synopsis").asText(), "noOfView", a.path("noOfView").asText("0"), "contentType", a.path("content_type").asText(), "type", a.path("type").asText(),
                "hours", a.path("hours").asText("0"), "min", a.path("min").asText("0"), "sec", a.path("sec").asText("00"), "code", code, "charge_code", code,
                "image", a.path("image").asText(), "image_public_id", a.path("image_public_id").asText(), "url", base + "/stream/" + code + ".mp4",
                "trailor", a.path("trailor").asText(""), "advertisement_url", "", "bnr_status", "0", "nextTitle", a.path("nextTitle").asText(""), "ad_status", "0",
                "languages", names(src.get("language")), "release_date", a.path("release_date").asText(""), "banner_url", "");
        ObjectNode r = o("mobile", profile(s).get("mobile").asText(), "isVerify", "1", "operator", data.get("operators"), "last_updated_time", LocalDateTime.now().toString(),
                "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "last_video_play_id", a.get("_id").asText(), "selected_operator", "", "selected_operator_name", "",
                "activePack", M.valueToTree(paid.getOrDefault(owner(s), Map.of()).keySet()), "assetData", asset);
        if (!trailer && !unlocked(s, src) && profile(s).get("mobile").asText().isEmpty()) {
            r.put("error_code", 214).put("error_message", "Please verify your mobile number").put("error_string", "Please verify your mobile number").put("result", "");
            return r;
        }
        if (!trailer && !unlocked(s, src)) {
            r.put("error_code", 219).put("error_message", "Subscribe to a pack to watch this").put("error_string", "Subscribe to a pack to watch this").put("result", "");
            return r;
        }
        return r.put("error_code", 200).put("error_message", "").put("error_string", "").put("result", base + "/stream/" + code + ".mp4");
    }

    private boolean unlocked(Session s, JsonNode asset) {
        String av = asset.path("content_availability").asText("free");
        if (av.equalsIgnoreCase("free")) return true;
        for (String code : paid.getOrDefault(owner(s), Map.of()).keySet()) if (unlocks(pack(code), asset)) return true;
        return false;
    }

    /** A pack unlocks the assets of the packs it names under "unlocks", else those of its own charge code. */
    private static boolean unlocks(JsonNode p, JsonNode asset) {
        JsonNode codes = p.has("unlocks") ? p.get("unlocks") : M.createArrayNode().add(p.get("PM_CHARGECODE").asText());
        for (JsonNode u : codes) if (contains(asset.get("pack"), u.asText())) return true;
        return false;
    }

    /** A Google Play subscription is held under the Google pack id, any other pack under its charge code. */
    private static String heldAs(String code, JsonNode p) {
        return GOOGLE_PACK.equals(code) ? GOOGLE_PACK : p.get("PM_CHARGECODE").asText();
    }

    private ObjectNode pack(String code) {
        if (code == null) return null;
        for (JsonNode p : data.get("packs")) {
            if (p.get("PM_CHARGECODE").asText().equals(code)) return (ObjectNode) p;
            for (JsonNode t : p.get("pack_type_charge")) if (t.get("packid").asText().equals(code)) return (ObjectNode) p;
        }
        return null;
    }

    /**
     * In India each group's records start with the group's head entry (dropped by the app) and the
     * entry the app's activation-code tile stands over, then the packs. Abroad the groups are the
     * payment modes (Google Play, and Junotel for Junotel users), each record a pack.
     */
    private JsonNode packs(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        JsonNode asset = byCode.get(q.getOrDefault("code", ""));
        Predicate<JsonNode> fits = p -> asset == null || unlocks(p, asset);
        String[] where = countries.getOrDefault(owner(s), new String[]{"IN", "0"});
        boolean india = where[0].equals("IN");
        ArrayNode groups = M.createArrayNode(), all = M.createArrayNode(), sku = M.createArrayNode(), google = M.createArrayNode(), junotel = M.createArrayNode();
        Set<String> skus = new LinkedHashSet<>();
        for (JsonNode g : data.get("pack_groups")) {
            String gd = g.get("GROUP_DESCRIPTION").asText();
            ArrayNode rec = M.createArrayNode();
            for (JsonNode p : data.get("packs"))
                if (p.get("group").asText().equals(g.get("id").asText()) && fits.test(p)) {
                    ObjectNode pm = ((ObjectNode) p.deepCopy()).put("GROUP_DESCRIPTION", gd).put("pack_type", p.get("pack_type_charge").get(0).get("pack_type").asText()).put("isJunotelUser", "0").put("isSelect", false);
                    pm.remove(List.of("group", "unlocks"));
                    rec.add(pm); all.add(pm);
                    for (JsonNode t : p.get("pack_type_charge")) if (skus.add(t.get("SKUID").asText())) sku.add(o("skuid", t.get("SKUID").asText(), "validity", p.get("PM_VALIDITY").asText()));
                    google.add(pm.deepCopy().put("PM_CHARGECODE", GOOGLE_PACK).put("PCH_PUR_MODE_DESC", "Google Play").put("GROUP_DESCRIPTION", "Pay with your Google Play account"));
                    junotel.add(pm.deepCopy().put("PCH_PUR_MODE_DESC", "Junotel").put("GROUP_DESCRIPTION", "Pay with Junotel").put("isJunotelUser", "1"));
                }
            if (rec.size() > 0) {
                rec.insert(0, o("PM_CHARGECODE", "", "PM_DESCRIPTION", gd, "GROUP_DESCRIPTION", gd, "PCH_PUR_MODE_DESC", "", "isJunotelUser", "0", "pack_type_charge", M.createArrayNode()));
                rec.insert(1, o("PM_CHARGECODE", "", "PM_DESCRIPTION", "Activation Code", "GROUP_DESCRIPTION", gd, "PCH_PUR_MODE_DESC", "Activation code", "isJunotelUser", "0", "pack_type_charge", M.createArrayNode()));
                groups.add(o("GROUP_DESCRIPTION", gd, "record", rec));
            }
        }
        if (all.size() == 0) return msg(213, "No packs are available for this content");
        if (!india) {
            groups = M.createArrayNode().add(o("GROUP_DESCRIPTION", "Google Play", "record", google));
            if (where[1].equals("1")) groups.add(o("GROUP_DESCRIPTION", "Junotel", "record", junotel));
        }
        return o("error_code", 200, "error_message", "", "error_string", "", "last_updated_time", LocalDateTime.now().toString(), "country_code", where[0],
                "extra_string", data.get("pack_offer").asText(), "isJunotelUser", where[1], "SKUID", sku, "groupPack", groups, "result", all);
    }

    private JsonNode purchaseUrl(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        ObjectNode p = pack(q.getOrDefault("pack_code", ""));
        if (p == null) return msg(404, "Unknown pack");
        StringBuilder u = new StringBuilder(base + "/purchase?");
        for (String k : List.of("pack_code", "charge_code", "amount", "validity", "coupen_name", "currency"))
            if (has(q, k)) u.append(k).append('=').append(URLEncoder.encode(q.get(k), StandardCharsets.UTF_8)).append('&');
        return msg(200, "").put("result", u.append("session=").append(s.sid).toString());
    }

    private JsonNode coupon(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        String code = q.getOrDefault("coupen", "").trim();
        Integer pct = coupons.get(code);
        if (pct == null) return msg("0201", "Invalid coupon code");
        if (pack(q.getOrDefault("pack_code", "")) == null) return msg("0201", "This coupon is not valid for the selected pack");
        return msg(200, "Coupon applied").set("result", o("discount", String.valueOf(pct), "coupen_id", "cpn_" + Integer.toHexString(code.hashCode())));
    }

    private JsonNode subscriptions(Session s) {
        if (s == null) return msg(220, "Session expired");
        String mobile = profile(s).get("mobile").asText();
        ObjectNode r = msg(mobile.isEmpty() ? 214 : 200, mobile.isEmpty() ? "Please verify your mobile number" : "");
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode p : paid.getOrDefault(owner(s), Map.of()).values()) mine.add(p.deepCopy().put("mobile", mobile));
        r.put("mobile", mobile).put("selected_operator", "").put("selected_operator_name", "").put("parent_or_child", "child".equals(s.family) ? "child" : "parent")
                .put("last_updated_time", LocalDateTime.now().toString());
        r.set("operator", data.get("operators"));
        r.set("result", M.valueToTree(mine));
        r.set("activePack", M.valueToTree(paid.getOrDefault(owner(s), Map.of()).keySet()));
        return r;
    }

    private JsonNode unsubscribe(Session s, Map<String, String> q) {
        if (s == null) return msg(220, "Session expired");
        String id = q.getOrDefault("packId", q.getOrDefault("pack_id", q.getOrDefault("packid", "")));
        ObjectNode p = pack(id);
        Map<String, ObjectNode> mine = paid.getOrDefault(owner(s), new HashMap<>());
        if (p == null || mine.remove(heldAs(id, p)) == null) return msg(404, "You are not subscribed to this pack");
        return msg(200, "Unsubscribed from " + p.get("PM_DESCRIPTION").asText());
    }

    private JsonNode vouchers(Map<String, String> q) {
        String dev = q.getOrDefault("device_id", "").replaceAll("_DEN$", "");
        Map<String, ObjectNode> taken = vouchersTaken.getOrDefault(dev, Map.of());
        int allowed = data.get("allowed_vouchers").asInt();
        ArrayNode res = M.createArrayNode();
        for (JsonNode v : data.get("vouchers")) res.add(voucher(v, "").put("isTaken", taken.containsKey(v.get("_id").asText())));
        ObjectNode r = msg(taken.size() >= allowed ? 222 : 200, taken.size() >= allowed ? "You have picked all your vouchers" : "You can pick " + (allowed - taken.size()) + " more voucher(s)");
        return r.put("allowed_vouchers", allowed).put("used_vouchers", taken.size()).set("result", res);
    }

    private JsonNode addVouchers(Map<String, String> q) {
        String dev = q.getOrDefault("device_id", "").replaceAll("_DEN$", "");
        if (dev.isEmpty()) return msg(218, "device_id is required");
        List<String> ids = Arrays.stream(q.getOrDefault("voucherIds", "").split(",")).map(String::trim).filter(x -> !x.isEmpty()).distinct().collect(Collectors.toList());
        Map<String, ObjectNode> taken = vouchersTaken.computeIfAbsent(dev, k -> new LinkedHashMap<>());
        ArrayNode res = M.createArrayNode();
        for (String id : ids) {
            JsonNode v = null;
            for (JsonNode x : data.get("vouchers")) if (x.get("_id").asText().equals(id)) v = x;
            if (v == null) return msg(218, "Unknown voucher " + id);
            if (taken.containsKey(id)) return msg(218, "Voucher already picked: " + v.get("brand_name").asText());
            res.add(voucher(v, randomHex(8).toUpperCase()));
        }
        if (ids.isEmpty()) return msg(218, "Please select at least one voucher");
        if (taken.size() + ids.size() > data.get("allowed_vouchers").asInt()) return msg(218, "You can pick only " + (data.get("allowed_vouchers").asInt() - taken.size()) + " more voucher(s)");
        for (JsonNode v : res) taken.put(v.at("/_id/$id").asText(), (ObjectNode) v);
        return msg(200, "Vouchers added").set("result", res);
    }

    private ObjectNode voucher(JsonNode v, String code) {
        return o("_id", o("$id", v.get("_id").asText()), "brand_name", v.get("brand_name").asText(), "deal_summary", v.get("deal_summary").asText(),
                "brand_description", v.get("brand_description").asText(), "voucher_image", img(200, 120, "voucher/" + v.get("_id").asText()), "voucher_code", code,
                "validity_date", LocalDate.now().plusDays(v.get("validity_days").asInt()).toString());
    }

    // ---- images and pages ----
    private String img(int w, int h, String publicId) { return base + "/image/" + w + "x" + h + "/" + publicId; }

    private byte[] image(String name) throws IOException {
        byte[] b = images.get(name);
        if (b != null) return b;
        int w = 48, h = 48;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(\\d+)x(\\d+)").matcher(name);
        if (m.find()) {
            double W = Math.max(1, Integer.parseInt(m.group(1))), H = Math.max(1, Integer.parseInt(m.group(2))), k = Math.min(1, 64 / Math.max(W, H));
            w = (int) Math.max(1, Math.round(W * k)); h = (int) Math.max(1, Math.round(H * k));
        }
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.8f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        String title, text;
        if (path.equals("/purchase")) {
            title = "Payment";
            text = "Pack " + esc(q.getOrDefault("pack_code", "")) + " for " + esc(q.getOrDefault("amount", "")) + ".</p><p>Payment not completed: this stand-in takes no payments, so nothing has been bought.</p>"
                    + "<p><a href=\"/purchase?closed=1\" onclick=\"if(window.submitB){submitB.performClick();}\">Return to the app</a>";
        } else {
            String n = path.substring(6).replaceAll("\\.html?$", "");
            JsonNode t = data.get("pages").get(n);
            if (t == null) { send(ex, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8)); return; }
            title = esc(t.get(0).asText());
            text = esc(t.get(1).asText());
        }
        send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- small helpers ----
    private String owner(Session s) { return s.acc != null ? s.acc : "dev:" + s.deviceId; }

    private String ownerOf(String key) {
        if (sessions.containsKey(key)) return owner(sessions.get(key));
        if (accounts.containsKey(key)) return key;
        ObjectNode a = findAccount(key);
        if (a != null) return a.get("id").asText();
        for (ObjectNode x : accounts.values()) if (x.get("mobile").asText().equals(key)) return x.get("id").asText();
        if (byDevice.containsKey(key)) return owner(byDevice.get(key));
        return null;
    }

    private ObjectNode findAccount(String id) {
        if (id == null || id.trim().isEmpty()) return null;
        for (ObjectNode a : accounts.values())
            if (a.get("vcnumber").asText().equalsIgnoreCase(id.trim()) || a.get("broadbanduserid").asText().equalsIgnoreCase(id.trim())) return a;
        return null;
    }

    private String names(JsonNode ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) for (JsonNode l : data.get("languages")) if (contains(ids, l.get("language_id").asText())) out.add(l.get("language_name").asText());
        return String.join(", ", out);
    }

    private static String join(JsonNode arr) {
        List<String> l = new ArrayList<>();
        if (arr != null) arr.forEach(x -> l.add(x.asText()));
        return String.join(",", l);
    }

    private static ObjectNode msg(Object code, String text) {
        if (code instanceof String && !((String) code).startsWith("0")) code = Integer.parseInt((String) code);
        return o("error_code", code, "error_string", text, "error_message", text, "msg_string", "");
    }

    private static ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], kv[i + 1] instanceof JsonNode ? (JsonNode) kv[i + 1] : M.valueToTree(kv[i + 1]));
        return n;
    }

    private static boolean has(Map<String, String> q, String k) { return q.get(k) != null && !q.get(k).trim().isEmpty(); }

    private static int intOr(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; } }

    private static String randomHex(int n) { StringBuilder b = new StringBuilder(); while (b.length() < n) b.append(Integer.toHexString(RND.nextInt(16))); return b.toString(); }

    private static String mask(String m) { return m.length() > 4 ? "XXXXXX" + m.substring(m.length() - 4) : m; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
