/*
 * Stand-in for the vendor's HTTP API (the real one can't be had here): a small working server on
 * 127.0.0.1 that answers MobileApi's paths and the two CMCC URLs from a JSON data file.
 *
 * Data file: {"aesKey": key shared with AesUtils.key, "apps": {appId: appSecret},
 *   "tokens": [upload tokens], "devices": [{"sn", "cmccCode", "diffAccountId", "qx": QxAsAk}],
 *   "users": [{"sn", "info": FarmInfo}], "stations": [BaseStation], "version": VersionInfo,
 *   "apn": AliCardInfoData, "notice": string}.
 * Paths (see the README): GET api/station, api/qx_sdk?sn (SN or QX code), api/cmcc_sdk?sn,
 * api/version, api/apn_detail, api/notice; POST api/cmcc_sync, api/user_info, api/flow_data (AES
 * "data" form field, AES "data" in the reply), api/upload?api_token (multipart),
 * api/get_diff_account and api/diff_status (appId / timestamp / sign headers, JSON PostInfo).
 * The data plan is a billing answer: every plan is expired unless setPaid(uid, true) is called.
 *
 * By hand: java com.welronex.stubs.VendorApiServer <port> <data file>
 */
package com.welronex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VendorApiServer implements Closeable {
    private static final long DAY_MS = 24L * 3600 * 1000;

    /** A file received by api/upload. */
    public static class Upload {
        public final String field;
        public final String contentType;
        public final byte[] bytes;

        Upload(String field, String contentType, byte[] bytes) {
            this.field = field;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final int port;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final List<String> statusReports = new ArrayList<>();
    private HttpServer server;

    public VendorApiServer(int port, File dataFile) throws IOException {
        this.port = port;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public VendorApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-api");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/", the base URL for ApiManager. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Marks a user's data plan paid (valid for a year) or unpaid (expired yesterday). */
    public void setPaid(String uid, boolean isPaid) {
        if (isPaid) paid.add(uid);
        else paid.remove(uid);
    }

    /** Files received by api/upload, by file name. */
    public Map<String, Upload> uploads() {
        return new HashMap<>(uploads);
    }

    /** Status reports received (api/cmcc_sync as "sn:code", api/diff_status as its JSON body). */
    public List<String> statusReports() {
        synchronized (statusReports) {
            return new ArrayList<>(statusReports);
        }
    }

    @Override
    public void close() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex);
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/api/station":
                    reply(ex, 200, data.get("stations"));
                    break;
                case "/api/qx_sdk": {
                    JsonObject device = qxDevice(query.get("sn"));
                    if (device == null) reply(ex, 404, JsonNull.INSTANCE);
                    else reply(ex, 200, device.get("qx"));
                    break;
                }
                case "/api/cmcc_sdk": {
                    JsonObject device = device(query.get("sn"));
                    JsonObject code = new JsonObject();
                    code.addProperty("CmccCode", device != null && device.has("cmccCode")
                            ? device.get("cmccCode").getAsString() : "NoAvailable");
                    reply(ex, 200, code);
                    break;
                }
                case "/api/cmcc_sync": {
                    Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                    report(form.get("sn") + ":" + form.get("code"));
                    reply(ex, 200, null);
                    break;
                }
                case "/api/get_diff_account":
                case "/api/diff_status":
                    cmcc(ex, path, body);
                    break;
                case "/api/user_info":
                case "/api/flow_data":
                    encrypted(ex, path, body);
                    break;
                case "/api/upload":
                    upload(ex, query.get("api_token"), body);
                    break;
                case "/api/version":
                    reply(ex, 200, data.get("version"));
                    break;
                case "/api/apn_detail":
                    reply(ex, 200, data.get("apn"));
                    break;
                case "/api/notice":
                    reply(ex, 200, data.get("notice"));
                    break;
                default:
                    reply(ex, 404, JsonNull.INSTANCE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, JsonNull.INSTANCE);
        } finally {
            ex.close();
        }
    }

    /** The CMCC account by receiver SN, and its status reports, both signed by an app. */
    private void cmcc(HttpExchange ex, String path, byte[] body) throws Exception {
        JsonObject answer = new JsonObject();
        String appId = ex.getRequestHeaders().getFirst("appId");
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String sign = ex.getRequestHeaders().getFirst("sign");
        JsonObject apps = data.getAsJsonObject("apps");
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + path;
        if (appId == null || sign == null || apps == null || !apps.has(appId)
                || !sign.equals(sign(appId + timestamp + "POST" + url, apps.get(appId).getAsString()))) {
            answer.addProperty("code", 10011);
            answer.addProperty("message", "Sign Invalid");
            reply(ex, 200, answer);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (path.equals("/api/diff_status")) {
            report(text);
            answer.addProperty("code", 10000);
            answer.addProperty("message", "success");
            reply(ex, 200, answer);
            return;
        }
        JsonObject post = JsonParser.parseString(text).getAsJsonObject();
        JsonObject device = device(post.has("receiver_sn") ? post.get("receiver_sn").getAsString() : null);
        if (device == null || !device.has("cmccCode")) {
            answer.addProperty("code", 10003);
            answer.addProperty("message", "NoAvailable");
            answer.add("data", JsonNull.INSTANCE);
        } else {
            JsonObject info = new JsonObject();
            info.addProperty("device_id", device.get("cmccCode").getAsString());
            info.addProperty("diff_account_id", device.has("diffAccountId") ? device.get("diffAccountId").getAsInt() : 0);
            answer.addProperty("code", 10000);
            answer.addProperty("message", "success");
            answer.add("data", info);
        }
        reply(ex, 200, answer);
    }

    /** User information by SN and the data plan by uid; request and reply "data" are AES text. */
    private void encrypted(HttpExchange ex, String path, byte[] body) throws Exception {
        JsonObject result = new JsonObject();
        String plain = aes(Cipher.DECRYPT_MODE, parseForm(new String(body, StandardCharsets.UTF_8)).get("data"));
        if (plain == null) {
            result.addProperty("code", 1001);
            result.addProperty("msg", "参数错误");
            reply(ex, 200, result);
            return;
        }
        JsonObject request = JsonParser.parseString(plain).getAsJsonObject();
        JsonElement answer = null;
        for (JsonElement e : array("users")) {
            JsonObject user = e.getAsJsonObject();
            JsonObject info = user.getAsJsonObject("info");
            if (path.equals("/api/user_info") && request.has("sn")
                    && user.get("sn").getAsString().equals(request.get("sn").getAsString())) {
                answer = info;
            } else if (path.equals("/api/flow_data") && request.has("uid")
                    && info.get("uid").getAsString().equals(request.get("uid").getAsString())) {
                String uid = info.get("uid").getAsString();
                long now = System.currentTimeMillis();
                JsonObject plan = new JsonObject();
                plan.addProperty("sn", user.get("sn").getAsString());
                plan.addProperty("expired_at", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                        .format(new Date(paid.contains(uid) ? now + 365 * DAY_MS : now - DAY_MS)));
                plan.addProperty("time_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(now)));
                answer = plan;
            }
        }
        if (answer == null) {
            result.addProperty("code", 1002);
            result.addProperty("msg", "数据不存在");
        } else {
            result.addProperty("code", 1000);
            result.addProperty("msg", "success");
            result.addProperty("data", aes(Cipher.ENCRYPT_MODE, gson.toJson(answer)));
        }
        reply(ex, 200, result);
    }

    /** A multipart upload: each part with a file name is kept under that name. */
    private void upload(HttpExchange ex, String token, byte[] body) throws IOException {
        JsonArray tokens = array("tokens");
        if (token == null || !tokens.contains(gson.toJsonTree(token))) {
            reply(ex, 401, JsonNull.INSTANCE);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            reply(ex, 400, JsonNull.INSTANCE);
            return;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JsonArray files = new JsonArray();
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = headerParam(head, "filename");
            if (name != null) {
                String contentType = null;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) contentType = line.substring(13).trim();
                }
                uploads.put(name, new Upload(headerParam(head, "name"), contentType, content));
                JsonObject file = new JsonObject();
                file.addProperty("name", name);
                file.addProperty("size", content.length);
                file.addProperty("type", contentType);
                files.add(file);
            }
            pos = next;
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", 1000);
        result.addProperty("msg", "success");
        result.add("data", files);
        reply(ex, 200, result);
    }

    private JsonObject device(String sn) {
        for (JsonElement e : array("devices")) {
            if (e.getAsJsonObject().get("sn").getAsString().equals(sn)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A device with a QX account, by its SN or by its QX code (QxSDK takes the code as its id). */
    private JsonObject qxDevice(String id) {
        for (JsonElement e : array("devices")) {
            JsonObject device = e.getAsJsonObject();
            if (device.has("qx") && (device.get("sn").getAsString().equals(id)
                    || device.getAsJsonObject("qx").get("code").getAsString().equals(id))) return device;
        }
        return null;
    }

    private JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private void report(String text) {
        synchronized (statusReports) {
            statusReports.add(text);
        }
    }

    /** AES/ECB/PKCS5 with Base64 text and the data file's key, as AesUtils does; null when it fails. */
    private String aes(int mode, String text) {
        if (text == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(data.get("aesKey").getAsString().getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 of the lower-case hex HMAC-SHA256, the CMCC request signature. */
    private static String sign(String text, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", x));
        return Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void reply(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String headerParam(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: VendorApiServer <port> <data file>");
            System.exit(2);
        }
        VendorApiServer server = new VendorApiServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("VendorApiServer listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
