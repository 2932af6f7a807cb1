// Stand-in for the SDK's remote servers (GMC2 constants, auth, OTP, logs, attribution, the TCP session
// server), which can't be had here. It listens on loopback only and answers from what clients sent it.
// The GMC2 constants it serves point every URL at itself; the client reaches it through the
// Configuration.setGMC2Url / <gmc2Url> setting.
package com.zalvovan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    /** The GMC2 keys that every URL constant is served under: key -> path on this server. */
    private final Map<String, String> urls = new LinkedHashMap<>();
    /** Other constants (flags, numbers) the kits read through SessionImpl.getUrl. */
    public final Map<String, String> constants = new ConcurrentHashMap<>();
    /** Players by id: {"gameToken", "gameRegion", "deviceKey", ...}. */
    public final Map<String, JSONObject> players = new ConcurrentHashMap<>();
    /** Every log the log endpoint received. */
    public final List<JSONObject> logs = new CopyOnWriteArrayList<>();
    /** Every request path this server received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, the GMC2 call answers with this HTTP status. */
    public volatile int gmc2FailStatus;
    /** The GMC2 answers of the kits that ask for their own serviceCode; the core's constants answer the rest. */
    public final Map<String, Route> gmc2Services = new ConcurrentHashMap<>();

    private final Map<String, Otp> otps = new ConcurrentHashMap<>();
    private final Map<String, Integer> otpFailures = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final HttpServer latency;
    public final TcpSessionServer tcp;

    private static class Otp {
        final String playerId;
        final List<JSONObject> histories = new CopyOnWriteArrayList<>();

        Otp(String playerId) {
            this.playerId = playerId;
        }
    }

    public StandInServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        // latencyUrl must not share a host:port with any other URL, so it is named "localhost".
        latency = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        tcp = new TcpSessionServer(this);

        for (String key : new String[] {"attributionUrl", "applicationSignUrl", "authUrl", "consultUrl", "couponUrl",
                "gameInfoUrl", "loginUrl", "marblePopUrl", "noticeUrl", "pushUrl", "reviewInfoUrl", "reviewUrl",
                "webviewUrl", "cafeUrl", "columbusPushUrl", "eventCalendarUrl", "tcpSessionUrl"}) {
            urls.put(key, "/" + key.replace("Url", ""));
        }
        urls.put("logUrl", "/gamelog");

        route("/gmc2", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                if (gmc2FailStatus != 0) {
                    request.send(gmc2FailStatus, "{}");
                    return;
                }
                Route service = gmc2Services.get(String.valueOf(request.params.get("serviceCode")));
                if (service != null) {
                    service.handle(request);
                    return;
                }
                request.send(200, constantsJson());
            }
        });
        route("/auth/signin", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                request.send(200, signIn(request.params.get("playerId"), request.params.get("deviceKey")).toString());
            }
        });
        route("/auth/refresh", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                request.send(200, result(isSignedIn(request) ? 200 : 401, null).toString());
            }
        });
        route("/auth/otp/issue", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                request.send(200, issueOtp(request).toString());
            }
        });
        route("/auth/otp/verify", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                request.send(200, findOtp(request, true).toString());
            }
        });
        route("/auth/otp", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                request.send(200, findOtp(request, false).toString());
            }
        });
        route("/gamelog", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                logs.add(new JSONObject(request.body));
                request.send(200, "{\"errorCode\":0}");
            }
        });
        route("/attribution", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                request.send(200, "{\"errorCode\":0}");
            }
        });
        route("/tcpSession/sessions", new Route() {
            @Override
            public void handle(Request request) throws Exception {
                boolean signedIn = isSignedIn(request);
                JSONObject json = new JSONObject();
                json.put("host", "127.0.0.1");
                json.put("port", tcp.getPort());
                request.send(signedIn ? 200 : 401, signedIn ? json.toString() : "{}");
            }
        });
        // The kits' stand-ins register their URLs and routes here.
        NotificationStandIn.register(this);
        FeaturesStandIn.register(this);
        CrashStandIn.register(this);
        BillingStandIn.register(this);
        TalkStandIn.register(this);
        ChannelStandIn.register(this);
        UIViewStandIn.register(this);

        latency.createContext("/latency", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                new Request(exchange).send(200, "{\"serverIp\":\"127.0.0.1\"}");
            }
        });
    }

    /** Handles the requests to one path (and the paths under it that have no route of their own). */
    public interface Route {
        void handle(Request request) throws Exception;
    }

    /** Serves a GMC2 URL constant that points at a path of this server. */
    public void serve(String key, String path) {
        urls.put(key, path);
    }

    public void route(String path, final Route route) {
        http.createContext(path, new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Request request = new Request(exchange);
                requests.add(exchange.getRequestURI().getPath());
                try {
                    route.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    request.send(500, "{\"error\":\"" + e + "\"}");
                }
            }
        });
    }

    public StandInServer start() {
        http.start();
        latency.start();
        tcp.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        latency.stop(0);
        tcp.stop();
    }

    /** http://127.0.0.1:port of the HTTP side. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The URL to give Configuration.setGMC2Url. */
    public String gmc2Url() {
        return url() + "/gmc2";
    }

    /** The URL served for a GMC2 key. */
    public String url(String key) {
        return url() + urls.get(key);
    }

    private String constantsJson() throws JSONException {
        JSONArray result = new JSONArray();
        for (Map.Entry<String, String> entry : urls.entrySet()) {
            result.put(new JSONObject().put("key", entry.getKey()).put("value", url() + entry.getValue()));
        }
        result.put(new JSONObject().put("key", "latencyUrl")
                .put("value", "http://localhost:" + latency.getAddress().getPort() + "/latency"));
        for (Map.Entry<String, String> entry : constants.entrySet()) {
            result.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue()));
        }
        // parseResult keeps the text after "result": as the saved constants, so "result" must come last.
        return "{\"resCode\":0,\"geoLocation\":\"KR\",\"clientIp\":\"127.0.0.1\","
                + "\"geoIPs\":[{\"type\":1,\"isoCity\":\"Seoul\"}],\"result\":" + result + "}";
    }

    /** Signs a player in, creating the player on first sign-in. */
    private JSONObject signIn(String playerId, String deviceKey) throws JSONException {
        if (playerId == null || playerId.isEmpty()) {
            return result(400, null);
        }
        JSONObject player = players.get(playerId);
        if (player == null) {
            player = new JSONObject().put("playerId", playerId).put("gameRegion", "KR").put("joinedCountryCode", "KR");
            players.put(playerId, player);
        }
        player.put("deviceKey", deviceKey);
        player.put("gameToken", randomText(32));

        JSONArray keyInfos = new JSONArray()
                .put(new JSONObject().put("cipherType", "RC4_40").put("secretKey", randomText(5)).put("aesInitVec", ""))
                .put(new JSONObject().put("cipherType", "AES_128_CBC").put("secretKey", randomText(16))
                        .put("aesInitVec", randomText(16)));
        JSONObject resultData = new JSONObject().put("gameToken", player.getString("gameToken"))
                .put("cipherKeyList", new JSONObject().put("keyInfos", keyInfos))
                .put("hmacInfoList", new JSONObject());

        JSONObject playerJson = new JSONObject(player.toString());
        playerJson.remove("gameToken");
        playerJson.remove("deviceKey");
        return result(200, resultData).put("player", playerJson);
    }

    /** True when the request carries the game token the player got at sign-in (as a parameter or a header). */
    public boolean isSignedIn(Request request) {
        String playerId = request.params.containsKey("playerId") ? request.get("playerId") : request.get("NMPlayerID");
        JSONObject player = playerId != null ? players.get(playerId) : null;
        return player != null && player.optString("gameToken").equals(request.get("gameToken"));
    }

    private JSONObject issueOtp(Request request) throws JSONException {
        Map<String, String> params = request.params;
        if (!isSignedIn(request)) {
            return result(401, null);
        }
        int length = Integer.parseInt(params.get("otpLength"));
        String code = randomText(length);
        Otp otp = new Otp(params.get("playerId"));
        otps.put(code, otp);

        JSONArray histories = new JSONArray();
        for (Otp issued : otps.values()) {
            if (issued.playerId.equals(otp.playerId)) {
                for (JSONObject history : issued.histories) {
                    histories.put(history);
                }
            }
        }
        return result(200, new JSONObject().put("otpCode", code).put("otpAuthenticationHistories", histories));
    }

    /** Looks an OTP up for OTP info (verify false) or to copy its player (verify true). */
    private JSONObject findOtp(Request request, boolean verify) throws JSONException {
        Map<String, String> params = request.params;
        if (!isSignedIn(request)) {
            return result(401, null);
        }
        String requester = params.get("playerId");
        Integer failures = otpFailures.get(requester);
        if (failures != null && failures >= 5) {
            String retry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis() + 10 * 60 * 1000));
            return result(2001, new JSONObject().put("otpAuthenticationFailCount", failures).put("retryDatetime", retry));
        }

        Otp otp = otps.get(params.get("otpCode"));
        if (otp == null) {
            otpFailures.put(requester, failures == null ? 1 : failures + 1);
            return result(1001, null);
        }
        otpFailures.remove(requester);

        JSONObject owner = players.get(otp.playerId);
        if (verify) {
            otp.histories.add(new JSONObject().put("gameCode", params.get("gameCode")).put("otpAuthPlayerId", requester)
                    .put("creationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        }
        JSONArray histories = new JSONArray();
        for (JSONObject history : otp.histories) {
            histories.put(history);
        }
        return result(200, new JSONObject().put("playerId", otp.playerId)
                .put("gameRegion", owner != null ? owner.optString("gameRegion") : "")
                .put("otpAuthenticationHistories", histories));
    }

    /** {"resultCode":code,"resultMessage":...,"resultData":data}, the auth server's answer shape. */
    public static JSONObject result(int code, Object data) throws JSONException {
        JSONObject json = new JSONObject().put("resultCode", code).put("resultMessage", code == 200 ? "OK" : "FAIL");
        if (data != null) {
            json.put("resultData", data);
        }
        return json;
    }

    public String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** One HTTP request: its query, form or JSON parameters in `params`, its raw body in `body`. */
    public static class Request {
        public final HttpExchange exchange;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;
        public final byte[] bytes;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            bytes = readAll(exchange);
            body = new String(bytes, "UTF-8");
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("json")) {
                try {
                    JSONObject json = new JSONObject(body);
                    for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, json.get(key).toString());
                    }
                } catch (JSONException e) {
                    // not an object
                }
            } else if (type != null && type.contains("x-www-form-urlencoded")) {
                parse(body);
            }
        }

        /** A parameter, or else the header of that name. */
        public String get(String name) {
            String value = params.get(name);
            return value != null ? value : exchange.getRequestHeaders().getFirst(name);
        }

        private void parse(String query) throws IOException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                String key = java.net.URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8");
                String value = index < 0 ? "" : java.net.URLDecoder.decode(pair.substring(index + 1), "UTF-8");
                params.put(key, value);
            }
        }

        private static byte[] readAll(HttpExchange exchange) throws IOException {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = exchange.getRequestBody().read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        public void send(int status, String text) throws IOException {
            send(status, "application/json; charset=utf-8", text.getBytes("UTF-8"));
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                exchange.getResponseBody().write(data);
            }
            exchange.close();
        }
    }
}
