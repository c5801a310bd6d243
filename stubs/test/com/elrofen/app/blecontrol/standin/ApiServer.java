package com.elrofen.app.blecontrol.standin;

import com.elrofen.app.blecontrol.network.ApiAddress;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server (network/apiService/ApiRequest; the app finds it through the
 * setting ApiAddress.SERVER_SETTING). A JDK HTTP server on 127.0.0.1 whose in-memory state does the
 * work of every endpoint: SMS codes (logged, and readable at GET /stub/sms?mobile=...), accounts
 * and tokens, profiles, devices with their binding, pairing and authorised users, NFC keys,
 * fingerprints, self-checks, batteries, rides, uploaded and published files (GET /files/NAME, with
 * Range), app and firmware releases, H5 pages (GET /h5/NAME) and the urgent-contact SMS. Replies
 * come in the app's envelope {code, msg, data}, code 200 being success (ResponseTransformer).
 * Start: main [port] [files...]; a file app-CODE-NAME.apk is published as an app release,
 * fw-MODEL-TYPE-VERSION.bin/.zip as firmware, any other file as a plain download (e.g. a check
 * or guide video, found by its name with or without the extension: okaiNewBoyEn.mp4).
 */
public class ApiServer {

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
        Pattern app = Pattern.compile("app-(\\d+)-(.+)\\.apk");
        Pattern fw = Pattern.compile("fw-(.+)-([012])-(.+)\\.(bin|zip)");
        for (int i = 1; i < args.length; i++) {
            File f = new File(args[i]);
            byte[] data = Files.readAllBytes(f.toPath());
            Matcher a = app.matcher(f.getName());
            Matcher w = fw.matcher(f.getName());
            if (a.matches()) {
                server.publishApp(Integer.parseInt(a.group(1)), a.group(2), f.getName(), false, data);
            } else if (w.matches()) {
                server.publishFirmware(w.group(1), w.group(2), w.group(3), w.group(3), f.getName(), false, data);
            } else {
                server.publishFile(f.getName(), data);
            }
        }
        System.out.println("API stand-in at " + server.baseUrl() + " (run the app with -Dblecontrol.server=" + server.baseUrl() + ")");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private static ApiServer shared;

    /**
     * The one server of a test run, on a free port, with the app's setting pointed at it; call it
     * before the app's first request (RetrofitManager keeps the address it first used).
     */
    public static synchronized ApiServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty(ApiAddress.SERVER_SETTING, shared.baseUrl());
        }
        return shared;
    }

    private static final int OK = 200;
    private static final long CODE_LIFE = 5 * 60 * 1000L;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private int nextId = 1;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final Map<String, String> pushIds = new HashMap<>();
    private final List<JsonObject> sms = new ArrayList<>();
    private final List<JsonObject> appLogs = new ArrayList<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, String> pairs = new HashMap<>();
    private final Map<String, JsonObject> activations = new HashMap<>();
    private final Map<String, JsonObject> problems = new HashMap<>();
    private final Map<String, JsonObject> batteries = new HashMap<>();
    private final List<JsonObject> auths = new ArrayList<>();
    private final List<JsonObject> failures = new ArrayList<>();
    private final List<JsonObject> checks = new ArrayList<>();
    private final List<JsonObject> nfcs = new ArrayList<>();
    private final List<JsonObject> fingerprints = new ArrayList<>();
    private final List<JsonObject> tracks = new ArrayList<>();
    private final List<JsonObject> autoTracks = new ArrayList<>();
    private final List<JsonObject> apps = new ArrayList<>();
    private final List<JsonObject> firmwares = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private ApiServer(int port) throws IOException {
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ------------------------------------------------------------------ operator side (tests, main)

    /** Serves data at GET /files/NAME and returns that URL. */
    public String publishFile(String name, byte[] data) {
        files.put(name, data);
        return fileUrl(name);
    }

    public synchronized void publishApp(int versionCode, String versionName, String content, boolean must, byte[] apk) {
        String name = "app-" + versionCode + ".apk";
        apps.add(obj("versionCode", versionCode, "versionName", versionName, "loadUrl", publishFile(name, apk),
                "size", apk.length, "updateContent", content, "dateline", now(), "mustUpdate", must ? "Y" : "N"));
    }

    /** type: "0" BLE, "1" controller, "2" MCU. */
    public synchronized void publishFirmware(String deviceModel, String type, String versionCode, String versionName,
                                             String content, boolean force, byte[] data) {
        String name = "fw-" + deviceModel + "-" + type + "-" + versionCode + ".bin";
        firmwares.add(obj("deviceModel", deviceModel, "type", type, "versionCode", versionCode, "versionName", versionName,
                "content", content, "isForce", force ? "Y" : "N", "loadUrl", publishFile(name, data), "size", data.length));
    }

    /** Marks a vehicle whose bind code must be reported (getProblemDeviceInfo status 0). */
    public synchronized void markProblemDevice(String imei) {
        problems.put(imei, obj("imei", imei, "status", 0));
    }

    /** The last SMS sent to this number ({mobile, text, code?}), or null. */
    public synchronized JsonObject lastSms(String mobile) {
        JsonObject last = null;
        for (JsonObject m : sms) {
            if (m.get("mobile").getAsString().equals(mobile)) last = m;
        }
        return last;
    }

    /** The push id this user's phone registered last (GET /scu-app/app/userCid/upload/ID/), or null. */
    public synchronized String pushId(String userId) {
        return pushIds.get(userId);
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // account
        open("POST /scu-msg/sms/send/smsCode/", r -> {
            String mobile = need(r, "mobile");
            String domain = need(r, "domain");
            boolean known = byMobile(mobile) != null;
            // "mobile" is for a number to be bound; the signed-in user's own one is asked first to change it
            if (domain.equals("mobile") && known && byMobile(mobile) != r.user) throw new Fail(100203, "This number is already registered");
            if (!domain.equals("mobile") && !domain.equals("register") && !known) throw new Fail(100111, "No account for this number");
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            codes.put(mobile, obj("code", code, "domain", domain, "time", System.currentTimeMillis(), "verified", false));
            sendSms(mobile, "Your verification code is " + code, code);
            return true;
        });
        open("POST /scu-msg/sms/verify/smsCode/", r -> {
            code(need(r, "mobile"), need(r, "smsCode"), s(r.body, "domain")).addProperty("verified", true);
            return true;
        });
        open("POST /scu-user/api/user/register/", r -> {
            String mobile = need(r, "mobile");
            useCode(mobile, need(r, "smsCode"), null);
            JsonObject user = byMobile(mobile);
            String status = "login";
            if (user == null) {
                status = "register";
                user = obj("id", id(), "mobile", mobile, "region", or(s(r.body, "region"), "86"), "nickname", "", "avatar", "",
                        "birthday", "", "sex", "", "course", "N", "authOption", "N", "userExtra", obj("userName", "", "phone", "",
                                "email", "", "personalSign", "", "isCar", "", "useCar", "", "occupation", ""));
                users.put(user.get("id").getAsString(), user);
            }
            return obj("id", user.get("id").getAsString(), "token", login(user), "status", status);
        });
        open("POST /scu-user/api/user/login/", r -> {
            JsonObject user = known(need(r, "mobile"));
            String hash = passwords.get(user.get("id").getAsString());
            if (hash == null || !hash.equals(sha(need(r, "password")))) throw new Fail(100112, "Wrong password");
            return obj("id", user.get("id").getAsString(), "token", login(user));
        });
        open("POST /app/scu-user/api/user/login/", r -> {
            JsonObject user = known(need(r, "mobile"));
            useCode(need(r, "mobile"), need(r, "smsCode"), null);
            return obj("id", user.get("id").getAsString(), "token", login(user));
        });
        open("POST /scu-user/api/user/reset/password/", r -> {
            String password = need(r, "password");
            if (!password.equals(s(r.body, "passwordConfirm"))) throw new Fail(100113, "The passwords differ");
            JsonObject user = known(need(r, "mobile"));
            useCode(need(r, "mobile"), need(r, "code"), null);
            passwords.put(user.get("id").getAsString(), sha(password));
            return true;
        });
        auth("GET /scu-user/api/user/logout/", r -> {
            tokens.remove(r.token);
            return true;
        });
        auth("POST /scu-user/api/user/destroyUserInfo", r -> {
            verified(r.user.get("mobile").getAsString(), "destroy");
            String id = id(r.user);
            for (JsonObject d : new ArrayList<>(devices.values())) unbind(d, id);
            users.remove(id);
            tokens.values().removeIf(id::equals);
            return true;
        });
        auth("POST /scu-user/api/user/changeUserPhone/", r -> {
            String mobile = need(r, "mobile");
            if (byMobile(mobile) != null) throw new Fail(100203, "This number is already registered");
            code(mobile, need(r, "smsCode"), "mobile");
            verified(r.user.get("mobile").getAsString(), "mobile");
            codes.remove(mobile);
            r.user.addProperty("mobile", mobile);
            return true;
        });
        auth("POST /scu-user/api/user/alter/info/", r -> {
            if (r.body.size() == 0) throw new Fail(100101, "Nothing to change");
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                boolean top = e.getKey().matches("nickname|avatar|birthday|sex|region");
                (top ? r.user : r.user.getAsJsonObject("userExtra")).add(e.getKey(), e.getValue());
            }
            return true;
        });
        auth("GET /scu-user/api/user/course/*", r -> {
            r.user.addProperty("course", r.tail);
            return true;
        });
        auth("GET /scu-user/api/user/info/*", r -> {
            if (!r.tail.equals(id(r.user))) throw new Fail(100303, "Not your account");
            JsonObject info = r.user.deepCopy();
            long mileage = 0, time = 0;
            for (JsonObject t : tracks) {
                if (t.get("userId").getAsString().equals(id(r.user))) {
                    mileage += num(t, "mileage");
                    time += num(t, "timeConsum");
                }
            }
            // totals of the uploaded rides: ride time in s, mileage in 0.1 km
            info.getAsJsonObject("userExtra").addProperty("rideTime", String.valueOf(time));
            info.getAsJsonObject("userExtra").addProperty("totalMileage", String.valueOf(mileage / 100));
            return info;
        });
        auth("POST /scu-user/api/user/authButton/", r -> {
            String type = need(r, "type");
            if (!type.matches("[YN]")) throw new Fail(100101, "type is Y or N");
            r.user.addProperty("authOption", type);
            return true;
        });
        auth("GET /scu-user/api/user/del/urgentUser/", r -> {
            r.user.getAsJsonObject("userExtra").addProperty("phone", "");
            r.user.getAsJsonObject("userExtra").addProperty("userName", "");
            return true;
        });
        auth("POST /scu-msg/sms/send/sendUrgentUser", r -> {
            JsonObject extra = r.user.getAsJsonObject("userExtra");
            String phone = s(extra, "phone");
            if (phone == null || phone.isEmpty()) throw new Fail(100404, "No urgent contact");
            String at = r.body.has("latitude") && !r.body.get("latitude").isJsonNull()
                    ? " at " + s(r.body, "latitude") + "," + s(r.body, "longitude") : "";
            sendSms(phone, s(r.user, "mobile") + " may have fallen (" + s(r.body, "type") + " " + s(r.body, "bluetooth") + at + ")", null);
            return true;
        });
        // app
        auth("GET /scu-app/app/log/add/", r -> {
            JsonObject log = obj("userId", id(r.user), "time", now());
            for (String h : new String[]{"platformId", "deviceType", "language", "region", "imei", "appVersion", "osVersion", "deviceModel"}) {
                log.addProperty(h, r.exchange.getRequestHeaders().getFirst(h));
            }
            appLogs.add(log);
            return true;
        });
        open("POST /scu-app/app/version/get/latest/", r -> {
            int current = Integer.parseInt(need(r, "versionCode"));
            JsonObject newest = null;
            boolean must = false;
            for (JsonObject a : apps) {
                if (a.get("versionCode").getAsInt() <= current) continue;
                must |= a.get("mustUpdate").getAsString().equals("Y");
                if (newest == null || a.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) newest = a;
            }
            if (newest == null) throw new Fail(100401, "Already the latest version");
            JsonObject reply = newest.deepCopy();
            reply.addProperty("mustUpdate", must ? "Y" : "N");
            return reply;
        });
        auth("GET /scu-app/app/userCid/upload/*", r -> {
            pushIds.put(id(r.user), r.tail);
            return true;
        });
        open("POST /scu-app/app/config/get/h5/url/", r -> {
            String name = need(r, "name");
            return obj(name, baseUrl() + "/h5/" + enc(name));
        });
        // devices: binding, pairing, authorised users
        auth("POST /scu-device/device/checkUserParts/", r -> {
            JsonObject d = devices.get(need(r, "partsCode"));
            String owner = d == null ? null : s(d, "owner");
            if (owner == null) return 0;
            if (d.getAsJsonObject("users").has(id(r.user))) return 1;
            if (authorised(d, r.user)) return 2;
            throw new Fail(100301, "The device is bound to another user");
        });
        auth("POST /scu-device/device/boundUserParts/", r -> {
            JsonObject d = device(need(r, "partsCode"), need(r, "type"));
            if (d.has("owner") && !s(d, "owner").equals(id(r.user))) throw new Fail(100301, "The device is bound to another user");
            d.addProperty("owner", id(r.user));
            bind(d, r.user, "N");
            return true;
        });
        auth("POST /scu-device/device/authBindDevice/", r -> {
            JsonObject d = devices.get(need(r, "imei"));
            if ("N".equals(s(r.body, "bindOption"))) {
                if (d == null || !d.getAsJsonObject("users").has(id(r.user))) throw new Fail(100302, "The device is not bound to you");
                unbind(d, id(r.user));
                return true;
            }
            if (d == null || !d.has("owner")) throw new Fail(100302, "The device has no owner");
            if (!authorised(d, r.user)) throw new Fail(100303, "The owner has not authorised you");
            bind(d, r.user, "Y");
            return true;
        });
        auth("POST /scu-device/device/unbindUserParts/", r -> {
            JsonObject d = devices.get(need(r, "partsCode"));
            if (d == null || !d.getAsJsonObject("users").has(id(r.user))) throw new Fail(100302, "The device is not bound to you");
            unbind(d, id(r.user));
            return true;
        });
        auth("POST /scu-device/device/getUserPartsList/", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject d : devices.values()) {
                if (d.getAsJsonObject("users").has(id(r.user))) list.add(partBean(d, id(r.user)));
            }
            return list;
        });
        auth("POST /scu-device/device/getUserParts/", r -> partBean(mine(r, need(r, "partsCode")), id(r.user)));
        auth("POST /scu-device/device/checkDevicePair/", r -> {
            String car = pairs.get(need(r, "partsCode"));
            return car == null || car.equals(need(r, "deviceImei"));
        });
        auth("POST /scu-device/device/pairDevice/", r -> {
            String part = need(r, "partsCode");
            String car = pairs.get(part);
            if (car != null && !car.equals(need(r, "deviceImei"))) throw new Fail(100304, "The part is paired with another vehicle");
            mine(r, need(r, "deviceImei"));
            device(part, need(r, "type"));
            pairs.put(part, need(r, "deviceImei"));
            return true;
        });
        auth("POST /scu-device/device/unpairDevice/", r -> {
            if (!need(r, "deviceImei").equals(pairs.get(need(r, "partsCode")))) throw new Fail(100404, "Not paired");
            pairs.remove(need(r, "partsCode"));
            return true;
        });
        auth("GET /scu-device/deviceAuthList/", r -> {
            JsonArray list = new JsonArray();
            String imei = owned(r, r.query.get("imei"));
            for (JsonObject a : auths) if (a.get("imei").getAsString().equals(imei)) list.add(a);
            return list;
        });
        auth("POST /scu-device/addAuthRelation/", r -> {
            String imei = owned(r, need(r, "imei"));
            String phone = need(r, "authPhone");
            if (phone.equals(s(r.user, "mobile"))) throw new Fail(100101, "You own this device");
            auths.removeIf(a -> a.get("imei").getAsString().equals(imei) && a.get("authPhone").getAsString().equals(phone));
            auths.add(obj("authName", need(r, "authName"), "authPhone", phone, "imei", imei));
            return true;
        });
        auth("POST /scu-device/delAuthRelation/", r -> {
            String imei = owned(r, need(r, "imei"));
            String phone = need(r, "authPhone");
            if (!auths.removeIf(a -> a.get("imei").getAsString().equals(imei) && a.get("authPhone").getAsString().equals(phone))) {
                throw new Fail(100404, "No such authorised user");
            }
            JsonObject user = byMobile(phone);
            if (user != null) unbind(devices.get(imei), id(user));
            return true;
        });
        // devices: reported state
        auth("GET /scu-device/device/get/*", r -> {
            JsonObject d = devices.get(r.tail);
            if (d == null) throw new Fail(100404, "Unknown device");
            JsonObject info = d.getAsJsonObject("info");
            return obj("color", num(info, "color"), "latitude", info.get("latitude"), "longitude", info.get("longitude"),
                    "updateTime", s(info, "updateTime"));
        });
        auth("POST /scu-device/vehicle/setVehicleInfo/", r -> {
            JsonObject info = info(need(r, "imei"), "device", r.body);
            return s(info, "updateTime");
        });
        auth("POST /scu-device/device/updateDeviceLocation/", r -> {
            need(r, "latitude");
            need(r, "longitude");
            return s(info(need(r, "imei"), "device", r.body), "updateTime");
        });
        Handler failure = r -> {
            JsonObject f = r.body.deepCopy();
            f.addProperty("id", id());
            f.addProperty("time", now());
            failures.add(f);
            info(need(r, "imei"), "device", obj("isFailure", "Y"));
            return s(f, "id");
        };
        auth("POST /scu-device/deviceFailure/add/", failure);
        auth("POST /scu-device/user/device/editDeviceColor/", r -> {
            info(need(r, "imei"), "device", obj("color", Integer.parseInt(need(r, "color"))));
            return true;
        });
        auth("POST /scu-device/device/editPartsName/", r -> {
            JsonObject d = mine(r, need(r, "partsCode"));
            d.addProperty("partsName", need(r, "partsName"));
            // the device's record carries the name too (a knapsack's as its Bluetooth name)
            d.getAsJsonObject("info").addProperty(s(d, "type").equals("backpack") ? "bleName" : "name", need(r, "partsName"));
            return true;
        });
        auth("POST /scu-device/device/updateDeviceUnit/", r -> {
            info(need(r, "imei"), "device", obj("unit", need(r, "unit")));
            return true;
        });
        auth("GET /scu-device/device-active/get/*", r -> {
            JsonObject a = activations.get(r.tail);
            return a != null ? obj("activeStatus", "Y", "countryCode", s(a, "localCountryCode"))
                    : obj("activeStatus", "N", "countryCode", s(r.user, "region"));
        });
        auth("POST /scu-device/device-active/update/", r -> {
            if (!"Y".equals(need(r, "activeStatus"))) throw new Fail(100101, "activeStatus is Y");
            JsonObject a = r.body.deepCopy();
            a.addProperty("activeTime", now());
            activations.put(need(r, "imei"), a);
            info(need(r, "imei"), "device", obj("activeStatus", "Y", "activeTime", s(a, "activeTime")));
            return true;
        });
        auth("POST /scu-device/problem/device/getProblemDeviceInfo/", r -> {
            JsonObject p = problems.get(need(r, "imei"));
            return p == null ? "" : p;
        });
        auth("POST /scu-device/problem/device/updateProblemDevice/", r -> {
            JsonObject p = problems.get(need(r, "imei"));
            if (p == null) throw new Fail(100404, "Not a problem vehicle");
            p.addProperty("status", 1);
            return true;
        });
        // self-checks and batteries
        auth("POST /scu-device/check/add/", r -> {
            JsonObject result = JsonParser.parseString(need(r, "result")).getAsJsonObject();
            JsonObject c = obj("id", id(), "imei", need(r, "imei"), "score", Integer.parseInt(need(r, "score")),
                    "totalNum", s(r.body, "totalNum"), "panicNum", s(r.body, "panicNum"), "remark", s(r.body, "remark"),
                    "result", result, "dateline", now());
            checks.add(0, c);
            return s(c, "id");
        });
        auth("POST /scu-device/check/getCheck/", r -> {
            JsonArray records = new JsonArray();
            for (JsonObject c : find(checks, c -> c.get("imei").getAsString().equals(need(r, "imei")))) {
                if ("Y".equals(s(r.body, "isNew")) && records.size() == 1) break;
                records.add(obj("id", s(c, "id"), "score", c.get("score").getAsInt(), "dateline", s(c, "dateline")));
            }
            return obj("records", records);
        });
        auth("GET /scu-device/check/getCheckInfo/*", r -> {
            List<JsonObject> found = find(checks, c -> s(c, "id").equals(r.tail));
            if (found.isEmpty()) throw new Fail(100404, "No such check");
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonElement> g : found.get(0).getAsJsonObject("result").entrySet()) {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, JsonElement> i : g.getValue().getAsJsonObject().entrySet()) {
                    items.add(obj("name", i.getKey(), "result", i.getValue().getAsString()));
                }
                groups.add(obj("id", g.getKey(), "result", items));
            }
            return obj("carCheckInfo", groups);
        });
        auth("POST /scu-device/config/getDeviceVideoUrl", r -> {
            String name = need(r, "videoName");
            // a video is published under its name, with or without a file extension (okaiNewBoyEn.mp4)
            for (String file : files.keySet()) {
                if (file.equals(name) || file.startsWith(name + ".")) return obj(name, fileUrl(file));
            }
            throw new Fail(100404, "No such video");
        });
        auth("GET /scu-device/battery/get/*", r -> {
            JsonObject b = batteries.get(r.tail);
            if (b == null) throw new Fail(100404, "No data for this battery");
            return b;
        });
        auth("POST /scu-device/battery/add/", r -> {
            JsonObject b = batteries.computeIfAbsent(need(r, "snCode"), k -> new JsonObject());
            merge(b, r.body);
            if (r.body.has("imei")) info(s(r.body, "imei"), "device", obj("batteryDto", b));
            return true;
        });
        // helmets and knapsacks
        Handler helmet = r -> {
            info(need(r, "helmetCode"), "helmet", r.body);
            return true;
        };
        auth("POST /scu-device/helmet/setHelmetInfo/", helmet);
        Handler backpack = r -> {
            info(need(r, "backpackSn"), "backpack", r.body);
            return true;
        };
        auth("POST /scu-device/backpack/setBackpackInfo/", backpack);
        auth("POST /scu-device/fingerprint/list/", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : find(fingerprints, f -> s(f, "backpackSn").equals(need(r, "backpackSn")))) list.add(f);
            return list;
        });
        auth("POST /scu-device/fingerprint/add/", r -> {
            String sn = need(r, "backpackSn");
            int code = Integer.parseInt(need(r, "code"));
            fingerprints.removeIf(f -> s(f, "backpackSn").equals(sn) && f.get("code").getAsInt() == code);
            fingerprints.add(obj("id", id(), "userId", id(r.user), "backpackSn", sn, "code", code, "name", need(r, "name"),
                    "dateline", now()));
            return true;
        });
        // NFC keys
        auth("POST /scu-device/deviceNfc/addDeviceNfc/", r -> {
            String imei = need(r, "deviceImei");
            String no = need(r, "nfcNo");
            if (!find(nfcs, n -> s(n, "deviceImei").equals(imei) && s(n, "nfcNo").equals(no)).isEmpty()) {
                throw new Fail(100305, "This NFC key is already added");
            }
            nfcs.add(obj("id", id(), "name", need(r, "name"), "nfcNo", no, "userId", id(r.user), "deviceImei", imei,
                    "status", 1, "addTime", now(), "updateTime", now()));
            return true;
        });
        auth("POST /scu-device/deviceNfc/deviceNfcList/", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject n : find(nfcs, n -> s(n, "deviceImei").equals(need(r, "deviceImei")))) list.add(n);
            return list;
        });
        auth("POST /scu-device/deviceNfc/updateNfcName/", r -> {
            List<JsonObject> found = find(nfcs, n -> s(n, "id").equals(need(r, "id")));
            if (found.isEmpty()) throw new Fail(100404, "No such NFC key");
            found.get(0).addProperty("name", need(r, "name"));
            found.get(0).addProperty("updateTime", now());
            return true;
        });
        // firmware
        auth("POST /scu-device/codeVersion/queryNewCodeVersion/", r -> {
            JsonArray list = new JsonArray();
            String[] current = {s(r.body, "bleVersionCode"), s(r.body, "controlVersionCode"), s(r.body, "mcuVersionCode")};
            for (int type = 0; type < 3; type++) {
                JsonObject newest = newestFirmware(need(r, "deviceModel"), String.valueOf(type));
                if (newest != null && current[type] != null && compareVersions(s(newest, "versionCode"), current[type]) > 0) {
                    list.add(newest);
                }
            }
            return list;
        });
        auth("POST /scu-device/codeVersion/getLastCodeVersion/", r -> {
            JsonObject newest = newestFirmware(need(r, "deviceModel"), need(r, "type"));
            if (newest == null) throw new Fail(100404, "No firmware for this model");
            return newest;
        });
        // rides
        auth("POST /scu-device/deviceTrack/addDeviceTrack/", r -> {
            String imei = need(r, "deviceImei");
            String begin = need(r, "beginTime");
            // the same ride is reported again once each of its files is uploaded, the reports in
            // any order: a file already stored stays
            List<JsonObject> earlier = find(tracks, t -> s(t, "deviceImei").equals(imei) && s(t, "beginTime").equals(begin));
            tracks.removeAll(earlier);
            JsonObject t = new JsonObject();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                t.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
            for (JsonObject e : earlier) {
                for (String k : new String[]{"trackImg", "trackFile"}) {
                    if ("".equals(s(t, k)) || s(t, k) == null) t.addProperty(k, s(e, k));
                }
            }
            t.addProperty("id", id());
            t.addProperty("userId", id(r.user));
            tracks.add(t);
            return s(t, "id");
        });
        auth("POST /scu-device/deviceTrack/uploadFile/", r -> {
            byte[] data;
            try {
                data = Base64.getDecoder().decode(need(r, "content"));
            } catch (IllegalArgumentException e) {
                throw new Fail(100101, "content is not Base64");
            }
            return publishFile("u" + id() + "-" + need(r, "fileName").replaceAll("[^\\w.-]", "_"), data);
        });
        auth("POST /scu-device/deviceTrack/queryTrackById/", r -> {
            List<JsonObject> found = find(tracks, t -> s(t, "id").equals(need(r, "id")));
            if (found.isEmpty()) throw new Fail(100404, "No such ride");
            return found.get(0);
        });
        auth("POST /scu-device/deviceTrack/deviceTrackPageList/", r -> {
            List<JsonObject> all = find(tracks, t -> s(t, "deviceImei").equals(need(r, "imei")));
            all.sort((a, b) -> Long.compare(num(b, "beginTime"), num(a, "beginTime")));
            List<JsonObject> page = page(r, all);
            JsonArray days = new JsonArray();
            JsonObject day = null;
            for (JsonObject t : page) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(num(t, "beginTime"));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                String stamp = String.valueOf(c.getTimeInMillis());
                if (day == null || !s(day, "dayTimeStamp").equals(stamp)) {
                    day = obj("dayTimeStamp", stamp, "dayMileage", "0", "deviceTracks", new JsonArray());
                    days.add(day);
                }
                day.addProperty("dayMileage", String.valueOf(num(day, "dayMileage") + num(t, "mileage")));
                day.getAsJsonArray("deviceTracks").add(t);
            }
            return obj("dayDeviceTrackInfos", days, "refreshFlag", more(r, all));
        });
        auth("POST /scu-device/deviceAutoTrack/addDeviceAutoTrack/", r -> {
            String imei = need(r, "deviceImei");
            String number = need(r, "number");
            autoTracks.removeIf(t -> s(t, "deviceImei").equals(imei) && s(t, "number").equals(number));
            JsonObject t = obj("id", id(), "deviceImei", imei, "number", number, "mileage", s(r.body, "mileage"),
                    "carbonEmission", s(r.body, "carbonEmission"), "consumption", s(r.body, "consumption"),
                    "deviceTime", s(r.body, "deviceTime"));
            autoTracks.add(t);
            return s(t, "id");
        });
        auth("POST /scu-device/deviceAutoTrack/deviceAutoTrackPageList/", r -> {
            List<JsonObject> all = find(autoTracks, t -> s(t, "deviceImei").equals(need(r, "imei")));
            JsonArray list = new JsonArray();
            for (JsonObject t : page(r, all)) list.add(t);
            return obj("deviceAutoTrack", list, "refreshFlag", more(r, all));
        });
    }

    // ------------------------------------------------------------------ state helpers

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    private JsonObject byMobile(String mobile) {
        for (JsonObject u : users.values()) {
            if (u.get("mobile").getAsString().equals(mobile)) return u;
        }
        return null;
    }

    private JsonObject known(String mobile) {
        JsonObject user = byMobile(mobile);
        if (user == null) throw new Fail(100111, "No account for this number");
        return user;
    }

    private String login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id(user));
        return token;
    }

    private void sendSms(String mobile, String text, String code) {
        JsonObject m = obj("mobile", mobile, "text", text, "time", now());
        if (code != null) m.addProperty("code", code);
        sms.add(m);
        System.out.println("[api stand-in] SMS to " + mobile + ": " + text);
    }

    /** The code record if this code was sent to this number (for this domain) and is still fresh. */
    private JsonObject code(String mobile, String code, String domain) {
        JsonObject c = codes.get(mobile);
        if (c == null || !s(c, "code").equals(code) || (domain != null && !s(c, "domain").equals(domain))
                || System.currentTimeMillis() - c.get("time").getAsLong() > CODE_LIFE) {
            throw new Fail(100201, "Wrong or expired verification code");
        }
        return c;
    }

    private void useCode(String mobile, String code, String domain) {
        code(mobile, code, domain);
        codes.remove(mobile);
    }

    /** Takes this number's code for the domain once /verify/smsCode/ has passed it and it is fresh. */
    private void verified(String mobile, String domain) {
        JsonObject c = codes.get(mobile);
        if (c == null || !c.get("domain").getAsString().equals(domain) || !c.get("verified").getAsBoolean()
                || System.currentTimeMillis() - c.get("time").getAsLong() > CODE_LIFE) {
            throw new Fail(100201, "Verify the code first");
        }
        codes.remove(mobile);
    }

    private JsonObject device(String partsCode, String type) {
        JsonObject d = devices.get(partsCode);
        if (d == null) {
            d = obj("id", id(), "partsCode", partsCode, "type", type, "partsName", partsCode, "users", new JsonObject(), "info", new JsonObject());
            devices.put(partsCode, d);
        }
        return d;
    }

    /** Merges reported fields into a device's info; coordinates are kept as numbers. */
    private JsonObject info(String partsCode, String type, JsonObject fields) {
        JsonObject info = device(partsCode, type).getAsJsonObject("info");
        merge(info, fields);
        for (String k : new String[]{"latitude", "longitude"}) {
            if (fields.has(k)) {
                try {
                    info.addProperty(k, Double.parseDouble(fields.get(k).getAsString()));
                } catch (RuntimeException e) {
                    info.remove(k);
                }
            }
        }
        // the app reports the unit as its code (1 metric, 0 imperial) and reads it back by name
        if (fields.has("unit") && s(fields, "unit").matches("[01]")) {
            info.addProperty("unit", s(fields, "unit").equals("1") ? "km" : "mile");
        }
        info.addProperty("updateTime", now());
        return info;
    }

    /** The device if the caller has it bound. */
    private JsonObject mine(Req r, String partsCode) {
        JsonObject d = devices.get(partsCode);
        if (d == null || !d.getAsJsonObject("users").has(id(r.user))) throw new Fail(100302, "The device is not bound to you");
        return d;
    }

    private String owned(Req r, String imei) {
        if (imei == null || !id(r.user).equals(s(mine(r, imei), "owner"))) throw new Fail(100303, "Only the owner may do this");
        return imei;
    }

    private boolean authorised(JsonObject d, JsonObject user) {
        JsonObject owner = users.get(s(d, "owner"));
        return owner != null && "Y".equals(s(owner, "authOption")) && !find(auths, a -> s(a, "imei").equals(s(d, "partsCode"))
                && s(a, "authPhone").equals(s(user, "mobile"))).isEmpty();
    }

    /** Binds the device to the user and makes it the user's newest one. */
    private void bind(JsonObject d, JsonObject user, String authUser) {
        for (JsonObject other : devices.values()) {
            JsonObject u = other.getAsJsonObject("users").getAsJsonObject(id(user));
            if (u != null) u.addProperty("newest", 0);
        }
        d.getAsJsonObject("users").add(id(user), obj("authUser", authUser, "newest", 1));
    }

    /** The owner's unbinding frees the device for everyone; anyone else only drops their own binding. */
    private void unbind(JsonObject d, String userId) {
        if (userId.equals(s(d, "owner"))) {
            d.remove("owner");
            d.add("users", new JsonObject());
            auths.removeIf(a -> s(a, "imei").equals(s(d, "partsCode")));
        } else {
            d.getAsJsonObject("users").remove(userId);
        }
    }

    /** A device as the app's DeviceMessageBean. */
    private JsonObject partBean(JsonObject d, String userId) {
        JsonObject u = d.getAsJsonObject("users").getAsJsonObject(userId);
        String code = s(d, "partsCode");
        String type = s(d, "type");
        boolean pair = type.equals("device") ? pairs.containsValue(code) : pairs.containsKey(code);
        JsonObject bean = obj("id", s(d, "id"), "partsCode", code, "partsName", s(d, "partsName"), "type", type,
                "newest", u.get("newest").getAsInt(), "pair", pair, "userId", s(d, "owner"), "authUser", s(u, "authUser"));
        bean.add(recordKey(type), record(d));
        // A vehicle's entry carries the parts paired with it, a part's the vehicle it is paired with.
        for (Map.Entry<String, String> p : pairs.entrySet()) {
            if (p.getValue().equals(code)) bean.add(recordKey(s(devices.get(p.getKey()), "type")), record(devices.get(p.getKey())));
            if (p.getKey().equals(code)) bean.add("userDeviceInfoDto", record(devices.get(p.getValue())));
        }
        return bean;
    }

    private static String recordKey(String type) {
        return type.equals("device") ? "userDeviceInfoDto" : type.equals("helmet") ? "helmet" : "backpack";
    }

    /** A device's record as DeviceMessageBean has it, under its code. */
    private JsonObject record(JsonObject d) {
        String type = s(d, "type");
        JsonObject info = d.getAsJsonObject("info").deepCopy();
        // Like a database column, each numeric field of the record holds 0 until it is reported.
        for (String k : NUMERIC.getOrDefault(type, new String[0])) {
            if (!info.has(k) || info.get(k).isJsonNull()) info.addProperty(k, 0);
        }
        // and a helmet whose headset is not known has an empty headset address, as the app reads it
        if (type.equals("helmet") && !info.has("voiceMacAddress")) info.addProperty("voiceMacAddress", "");
        info.addProperty(type.equals("device") ? "imei" : type.equals("helmet") ? "helmetCode" : "backpackSn", s(d, "partsCode"));
        return info;
    }

    /** The numeric fields of the device records (DeviceMessageBean). */
    private static final Map<String, String[]> NUMERIC = Map.of(
            "device", new String[]{"color", "latitude", "longitude", "speed", "totalMileage"},
            "helmet", new String[]{"batteryCapacity", "color", "durationHour", "returnMode", "ridingMode", "steeringMode"},
            "backpack", new String[]{"ambientLightMode", "ambientLightState", "backpackState", "color", "disinfectionState",
                    "disinfectionTime", "fingerprintNum", "flashLightState", "lastDisinfectionTime", "powerBankBattery",
                    "wirelessChargeState"});

    private JsonObject newestFirmware(String model, String type) {
        JsonObject newest = null;
        for (JsonObject f : firmwares) {
            if (s(f, "deviceModel").equals(model) && s(f, "type").equals(type)
                    && (newest == null || compareVersions(s(f, "versionCode"), s(newest, "versionCode")) > 0)) {
                newest = f;
            }
        }
        return newest;
    }

    /** Compares dotted versions by their numbers ("V1.10" > "V1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private List<JsonObject> page(Req r, List<JsonObject> all) {
        int size = Math.max(1, Integer.parseInt(or(s(r.body, "pageSize"), "10")));
        int from = Math.max(0, Integer.parseInt(or(s(r.body, "pageNo"), "1")) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private boolean more(Req r, List<JsonObject> all) {
        int size = Math.max(1, Integer.parseInt(or(s(r.body, "pageSize"), "10")));
        return Integer.parseInt(or(s(r.body, "pageNo"), "1")) * size < all.size();
    }

    private static List<JsonObject> find(List<JsonObject> list, Predicate<JsonObject> p) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list) if (p.test(o)) found.add(o);
        return found;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    private String fileUrl(String name) {
        return baseUrl() + "/files/" + enc(name);
    }

    // ------------------------------------------------------------------ JSON helpers

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String k) {
        try {
            return (long) Double.parseDouble(s(o, k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String need(Req r, String k) {
        String v = s(r.body, k);
        if (v == null || v.isEmpty()) throw new Fail(100101, k + " is required");
        return v;
    }

    private static String or(String v, String dflt) {
        return v == null || v.isEmpty() ? dflt : v;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private interface Handler {
        Object on(Req r);
    }

    private static class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static class Req {
        HttpExchange exchange;
        JsonObject body;
        JsonObject user;
        String token;
        String tail;
        Map<String, String> query = new HashMap<>();
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void open(String route, Handler h) {
        routes.put(route, new Route(false, h));
    }

    private void auth(String route, Handler h) {
        routes.put(route, new Route(true, h));
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                file(ex, URLDecoder.decode(path.substring(7), "UTF-8"));
            } else if (path.startsWith("/stub/sms")) {
                Map<String, String> q = query(ex);
                JsonObject m = lastSms(q.get("mobile"));
                reply(ex, m == null ? 404 : 200, "application/json", String.valueOf(m).getBytes(StandardCharsets.UTF_8));
            } else if (!api(ex, path)) {
                // H5 pages (GET /h5/NAME) and any other page address of the app
                String title = path.startsWith("/h5/") ? path.substring(4) : path;
                String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>Page served by the API stand-in.</p></body></html>";
                reply(ex, ex.getRequestMethod().equals("GET") ? 200 : 404, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Runs an API route; false when the path is none. */
    private boolean api(HttpExchange ex, String path) throws IOException {
        String key = ex.getRequestMethod() + " " + path;
        Route route = routes.get(key);
        Req r = new Req();
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String k = e.getKey();
                if (k.endsWith("*") && key.startsWith(k.substring(0, k.length() - 1))) {
                    route = e.getValue();
                    r.tail = URLDecoder.decode(key.substring(k.length() - 1).replaceAll("/$", ""), "UTF-8");
                }
            }
        }
        if (route == null) return false;
        r.exchange = ex;
        r.query = query(ex);
        r.token = ex.getRequestHeaders().getFirst("token");
        JsonObject env = new JsonObject();
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            r.body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Object data;
            synchronized (this) {
                if (!"okai_c_app".equals(ex.getRequestHeaders().getFirst("platformId"))) throw new Fail(100102, "Unknown platform");
                String userId = r.token == null ? null : tokens.get(r.token);
                r.user = userId == null ? null : users.get(userId);
                if (route.auth && r.user == null) throw new Fail(100010, "Please log in again");
                data = route.handler.on(r);
            }
            env.addProperty("code", OK);
            env.addProperty("msg", "success");
            env.add("data", gson.toJsonTree(data));
        } catch (Fail f) {
            env.addProperty("code", f.code);
            env.addProperty("msg", f.getMessage());
        } catch (RuntimeException e) {
            env.addProperty("code", 100101);
            env.addProperty("msg", "Bad request: " + e.getMessage());
        }
        reply(ex, 200, "application/json;charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] data = files.get(name);
        if (data == null) {
            reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        int from = m != null && m.find() ? Integer.parseInt(m.group(1)) : 0;
        if (from >= data.length && from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            reply(ex, 416, "text/plain", new byte[0]);
            return;
        }
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        byte[] part = new byte[data.length - from];
        System.arraycopy(data, from, part, 0, part.length);
        reply(ex, from > 0 ? 206 : 200, "application/octet-stream", part);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
