// Stand-in for the servers behind the channels, which can't be had here: the auth server's channel links
// ({authUrl}/channel/get, /channel/set, /profiles, /google/mapping), Twitter's OAuth 1.0a and profile
// endpoints (served under the "twitterUrl" constant), and the channels' own token checks. It keeps the
// links channel user id <-> player in the players of StandInServer (under the channel's key, e.g.
// "facebookKey", which the sign-in answer then carries) and answers from them.
package com.zalvovan.standin;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelStandIn {
    /** The auth server's player key of each channel code. */
    static final Map<String, String> ID_KEYS = new ConcurrentHashMap<>();
    /** Access tokens the channels issued: token -> channel user id (Twitter's are put by its OAuth below). */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Google Play Games ids mapped by {authUrl}/google/mapping: games id -> player id. */
    public static final Map<String, String> googleMappings = new ConcurrentHashMap<>();

    private static final Map<String, String[]> requestTokens = new ConcurrentHashMap<>(); // token -> secret, callback, verifier, screen name
    private static final Map<String, String> tokenSecrets = new ConcurrentHashMap<>();
    private static final Map<String, String> twitterUsers = new ConcurrentHashMap<>(); // screen name -> user id
    /** The apps registered with Twitter: consumer key -> consumer secret (the game's, as in its string resources). */
    public static final Map<String, String> twitterApps = new ConcurrentHashMap<>();

    static {
        ID_KEYS.put("1", "facebookKey");
        ID_KEYS.put("5", "googleKey");
        ID_KEYS.put("7", "twitterKey");
        twitterApps.put("TWITTER_CONSUMER_KEY", "TWITTER_CONSUMER_SECRET");
    }

    /** Facebook's login, as Unity's C# side gets it: a token the auth server's check will know for the user. */
    public static String facebookToken(String userId) {
        String token = "FB" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        tokens.put(token, userId);
        return token;
    }

    static void register(final StandInServer server) {
        server.route("/auth/channel/get", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                if (!server.isSignedIn(request)) {
                    request.send(200, StandInServer.result(401, null).put("errorCode", 401).toString());
                    return;
                }
                String idKey = ID_KEYS.get(request.get("channelCode"));
                JSONObject player = new JSONObject(server.players.get(request.get("playerId")).toString());
                player.remove("gameToken");
                player.remove("deviceKey");
                JSONArray data = new JSONArray().put(new JSONObject().put("type", "playerId").put("player", player));
                JSONObject owner = owner(server, idKey, request.get("channelUserKey"));
                if (owner != null) {
                    data.put(new JSONObject().put("type", "channel").put("player", new JSONObject()
                            .put("playerId", owner.getString("playerId")).put("gameRegion", owner.optString("gameRegion"))));
                }
                request.send(200, StandInServer.result(200, data).put("errorCode", 0).toString());
            }
        });
        server.route("/auth/channel/set", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String idKey = ID_KEYS.get(request.get("channelCode"));
                String userId = request.get("channelAccessToken") == null ? null : tokens.get(request.get("channelAccessToken"));
                JSONObject target = server.players.get(request.get("targetPlayerId"));
                int code = 200;
                if (!server.isSignedIn(request) || idKey == null || userId == null || target == null) {
                    code = 401;
                } else if (request.get("playerId").equals(request.get("targetPlayerId"))) {
                    // link the channel user to this player (and to no other)
                    JSONObject previous = owner(server, idKey, userId);
                    if (previous != null) {
                        previous.remove(idKey);
                    }
                    target.put(idKey, userId);
                } else if (!userId.equals(target.optString(idKey))) {
                    // load: the target must be the channel user's player
                    code = 403;
                }
                request.send(200, StandInServer.result(code, null).put("errorCode", code == 200 ? 0 : code).toString());
            }
        });
        server.route("/auth/profiles", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                if (!server.isSignedIn(request)) {
                    request.send(200, StandInServer.result(401, null).toString());
                    return;
                }
                String idKey = ID_KEYS.get(request.get("channelCode"));
                JSONArray players = new JSONArray();
                for (String key : request.get("channelKeys").split(",")) {
                    JSONObject owner = owner(server, idKey, key);
                    if (owner != null) {
                        players.put(new JSONObject().put("playerId", owner.getString("playerId")).put(idKey, key));
                    }
                }
                request.send(200, StandInServer.result(200, new JSONObject().put("players", players)).toString());
            }
        });
        server.route("/auth/google/mapping", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String playerId = null;
                for (JSONObject player : server.players.values()) {
                    if (player.optString("gameToken").equals(request.get("gameToken"))) {
                        playerId = player.getString("playerId");
                    }
                }
                String gamesId = request.get("playerId");
                boolean ok = playerId != null && gamesId != null && request.get("gameScopeKey") != null;
                if (ok) {
                    googleMappings.put(gamesId, playerId);
                }
                request.send(200, StandInServer.result(ok ? 200 : 401, null).toString());
            }
        });

        server.serve("twitterUrl", "/twitter");
        server.route("/twitter/oauth/request_token", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                Map<String, String> oauth = oauth(request);
                if (!signed(server, request, oauth, null) || oauth.get("oauth_callback") == null) {
                    request.send(401, "text/html", "Bad request token request".getBytes("UTF-8"));
                    return;
                }
                String token = server.randomText(24);
                String secret = server.randomText(32);
                requestTokens.put(token, new String[] {secret, oauth.get("oauth_callback"), null, null});
                send(request, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            }
        });
        server.route("/twitter/oauth/authorize", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String token = request.get("oauth_token");
                String[] pending = token == null ? null : requestTokens.get(token);
                if (pending == null) {
                    send(request, 401, "Invalid request token.");
                } else if ("GET".equals(request.exchange.getRequestMethod())) {
                    send(request, 200, "<html><body><form method=\"post\"><input type=\"hidden\" name=\"oauth_token\" value=\""
                            + token + "\"><input name=\"screen_name\"><input type=\"submit\" value=\"Authorize app\">"
                            + "</form></body></html>");
                } else {
                    // the user signed in and authorized the app: back to the app's callback
                    pending[2] = server.randomText(16);
                    pending[3] = request.get("screen_name");
                    String location = pending[1] + (pending[1].contains("?") ? "&" : "?") + "oauth_token=" + token
                            + "&oauth_verifier=" + pending[2];
                    request.exchange.getResponseHeaders().set("Location", location);
                    send(request, 302, "");
                }
            }
        });
        server.route("/twitter/oauth/access_token", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                Map<String, String> oauth = oauth(request);
                String[] pending = oauth.get("oauth_token") == null ? null : requestTokens.get(oauth.get("oauth_token"));
                String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : request.get("oauth_verifier");
                if (pending == null || pending[2] == null || !pending[2].equals(verifier) || !signed(server, request, oauth, pending[0])) {
                    send(request, 401, "Invalid request token.");
                    return;
                }
                requestTokens.remove(oauth.get("oauth_token"));
                String userId = twitterUsers.get(pending[3]);
                if (userId == null) {
                    userId = String.valueOf(1000000000L + twitterUsers.size());
                    twitterUsers.put(pending[3], userId);
                }
                String token = userId + "-" + server.randomText(24);
                String secret = server.randomText(32);
                tokens.put(token, userId);
                tokenSecrets.put(token, secret);
                send(request, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + userId
                        + "&screen_name=" + URLEncoder.encode(pending[3], "UTF-8"));
            }
        });
        server.route("/twitter/1.1/account/verify_credentials.json", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                Map<String, String> oauth = oauth(request);
                String token = oauth.get("oauth_token");
                String userId = token == null || !signed(server, request, oauth, tokenSecrets.get(token)) ? null : tokens.get(token);
                String screenName = null;
                for (Map.Entry<String, String> user : twitterUsers.entrySet()) {
                    if (user.getValue().equals(userId)) {
                        screenName = user.getKey();
                    }
                }
                if (screenName == null) {
                    request.send(401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                    return;
                }
                request.send(200, new JSONObject().put("id_str", userId).put("name", screenName).put("screen_name", screenName)
                        .put("profile_image_url_https", server.url() + "/twitter/profile_images/" + userId + ".png").toString());
            }
        });
    }

    /** The player that the channel user is linked to, or null. */
    private static JSONObject owner(StandInServer server, String idKey, String userId) {
        for (JSONObject player : server.players.values()) {
            if (idKey != null && userId != null && userId.equals(player.optString(idKey))) {
                return player;
            }
        }
        return null;
    }

    /** The parameters of an "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> oauth(StandInServer.Request request) throws Exception {
        Map<String, String> params = new ConcurrentHashMap<>();
        String header = request.exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
                }
            }
        }
        return params;
    }

    /** Twitter's check of an OAuth 1.0a HMAC-SHA1 signature, made with the app's consumer secret and the token's secret. */
    private static boolean signed(StandInServer server, StandInServer.Request request, Map<String, String> oauth,
            String tokenSecret) throws Exception {
        String consumerSecret = oauth.get("oauth_consumer_key") == null ? null : twitterApps.get(oauth.get("oauth_consumer_key"));
        if (consumerSecret == null || oauth.get("oauth_signature") == null) {
            return false;
        }
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            if (!entry.getKey().equals("oauth_signature")) {
                params.put(encode(entry.getKey()), encode(entry.getValue()));
            }
        }
        for (Map.Entry<String, String> entry : request.params.entrySet()) {
            params.put(encode(entry.getKey()), encode(entry.getValue()));
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            joined.append(joined.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue());
        }
        String base = request.exchange.getRequestMethod() + "&" + encode(server.url() + request.exchange.getRequestURI().getPath())
                + "&" + encode(joined.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret == null ? "" : tokenSecret))
                .getBytes("UTF-8"), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(oauth.get("oauth_signature"));
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static void send(StandInServer.Request request, int status, String text) throws Exception {
        request.send(status, "text/html; charset=utf-8", text.getBytes("UTF-8"));
    }
}
