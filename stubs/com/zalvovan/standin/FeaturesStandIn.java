// Stand-in for the push server (pushUrl, columbusPushUrl), the profile tag server (profilesUrl) and the JA1
// account transfer server (JAAuthUrl), which can't be had here. Paths and shapes follow PushNetwork's comment,
// ProfileNetwork and JA1Network; every answer comes from what clients sent before.
package com.zalvovan.standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturesStandIn {
    /** The stand-in of the running StandInServer. */
    public static volatile FeaturesStandIn instance;

    private final StandInServer server;
    /** Push devices by deviceKey: the fields last posted to /v3/devices. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Global allow flags by registrationId + "/" + userKey: {"allowNoticePush","allowGamePush","allowNightNoticePush"}. */
    public final Map<String, JSONObject> allowFlags = new ConcurrentHashMap<>();
    /** World allow codes by registrationId: {worldID: allowCode}. */
    public final Map<String, JSONObject> worldAllowCodes = new ConcurrentHashMap<>();
    /** In-game push messages: {"gameCode","from","to":[...],"message":{...}}. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** Profile tags by appCode + "/" + playerId + "/" + characterId. */
    public final Map<String, Set<String>> tags = new ConcurrentHashMap<>();
    /** NMCharacterID header of the last profile tag request (null when absent). */
    public volatile String lastCharacterIDHeader;
    /** JA1 transfer codes: code -> {"playerId","password"}. */
    public final Map<String, JSONObject> transferCodes = new ConcurrentHashMap<>();
    /** JA1 verified transfers by seq: {"code","requester","target"}. */
    private final Map<Long, JSONObject> verified = new ConcurrentHashMap<>();
    /** Device keys a player was moved away from, by playerId. */
    private final Map<String, Set<String>> movedFrom = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong(1000);

    private FeaturesStandIn(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        final FeaturesStandIn s = new FeaturesStandIn(server);
        instance = s;
        server.serve("profilesUrl", "/profiles");
        server.serve("JAAuthUrl", "/ja1");

        server.route("/push/v3/devices", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, s.devices(request).toString());
            }
        });
        server.route("/push/v3/allowPush", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, s.allowPush(request).toString());
            }
        });
        server.route("/push/v3/messages/inGame", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, s.message(request).toString());
            }
        });
        server.route("/columbusPush/v1/worlds/allowPush", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, s.worldsAllowPush(request).toString());
            }
        });
        server.route("/profiles/tag", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, s.tag(request).toString());
            }
        });
        server.route("/ja1/transfer", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, s.transfer(request).toString());
            }
        });
    }

    private boolean isPost(StandInServer.Request request) {
        return "POST".equals(request.exchange.getRequestMethod());
    }

    /** True when the gameToken (header or parameter) is the one the player got at sign-in. */
    private boolean hasToken(StandInServer.Request request, String playerId) {
        JSONObject player = playerId != null ? server.players.get(playerId) : null;
        return player != null && player.optString("gameToken").equals(request.get("gameToken"));
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("errorCode", code).put("errorMessage", message)
                .put("resultData", message);
    }

    private JSONObject devices(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params;
        if (!isPost(request)) {
            JSONObject device = devices.get(String.valueOf(p.get("deviceKey")));
            return device == null ? error(404, "device not found") : new JSONObject().put("errorCode", 0).put("device", device);
        }
        if (!hasToken(request, p.get("userKey"))) {
            return error(401, "invalid gameToken");
        }
        JSONObject device = new JSONObject(p);
        devices.put(p.get("deviceKey"), device);
        // a newly registered device starts with the allow flags of its allowCode
        String key = p.get("registrationId") + "/" + p.get("userKey");
        if (!allowFlags.containsKey(key)) {
            int code = Integer.parseInt(p.get("allowCode")) - 1000000;
            allowFlags.put(key, new JSONObject().put("allowNoticePush", code / 100 % 10 == 1)
                    .put("allowGamePush", code / 10 % 10 == 1).put("allowNightNoticePush", code % 10 == 1));
        }
        return new JSONObject().put("errorCode", 0);
    }

    private JSONObject allowPush(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params;
        String key = p.get("registrationId") + "/" + p.get("userKey");
        JSONObject flags = allowFlags.get(key);
        if (!isPost(request)) {
            return flags == null ? error(404, "device not registered")
                    : new JSONObject().put("success", true).put("resultData", flags);
        }
        if (!hasToken(request, p.get("userKey"))) {
            return error(401, "invalid gameToken");
        }
        if (flags == null) {
            return error(404, "device not registered");
        }
        for (String name : new String[] {"allowNoticePush", "allowGamePush", "allowNightNoticePush"}) {
            if (p.containsKey(name)) {
                flags.put(name, "1".equals(p.get(name)));
            }
        }
        return new JSONObject().put("success", true);
    }

    private JSONObject worldsAllowPush(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params;
        String registrationId = p.get("registrationId");
        if (registrationId == null || !isRegistered(registrationId)) {
            return error(404, "device not registered");
        }
        JSONObject worlds = worldAllowCodes.get(registrationId);
        if (!isPost(request)) {
            return new JSONObject().put("success", true).put("resultData", worlds != null ? worlds : new JSONObject());
        }
        if (worlds == null) {
            worlds = new JSONObject();
            worldAllowCodes.put(registrationId, worlds);
        }
        JSONObject allow = new JSONObject(p.get("allowPush"));
        for (java.util.Iterator<String> it = allow.keys(); it.hasNext(); ) {
            String worldID = it.next();
            worlds.put(worldID, allow.getInt(worldID));
        }
        return new JSONObject().put("success", true);
    }

    private boolean isRegistered(String registrationId) {
        for (JSONObject device : devices.values()) {
            if (registrationId.equals(device.optString("registrationId"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject message(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params;
        if (!hasToken(request, p.get("userKey"))) {
            return error(401, "invalid gameToken");
        }
        JSONArray to = new JSONArray();
        for (String playerId : p.get("to").split(",")) {
            if (!server.players.containsKey(playerId)) {
                return error(404, "unknown player " + playerId);
            }
            to.put(playerId);
        }
        messages.add(new JSONObject().put("gameCode", p.get("gameCode")).put("from", p.get("userKey")).put("to", to)
                .put("message", new JSONObject(p.get("message"))));
        return new JSONObject().put("errorCode", 0).put("errorMessage", "");
    }

    private JSONObject tag(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params;
        lastCharacterIDHeader = request.exchange.getRequestHeaders().getFirst("NMCharacterID");
        String key = p.get("appCode") + "/" + p.get("playerId") + "/" + p.get("characterId");
        String path = request.exchange.getRequestURI().getPath();
        if (path.endsWith("/tag/client/set")) {
            if (!hasToken(request, p.get("playerId"))) {
                return error(401, "invalid gameToken");
            }
            Set<String> set = tags.get(key);
            if (set == null) {
                set = ConcurrentHashMap.newKeySet();
                tags.put(key, set);
            }
            set.add(p.get("tagCode"));
            return new JSONObject().put("errorCode", 0);
        }
        if (!path.endsWith("/tag/get")) {
            return error(404, "no such path");
        }
        JSONArray resultData = new JSONArray();
        Set<String> set = tags.get(key);
        if (set != null) {
            for (String tag : set) {
                resultData.put(new JSONObject().put("tagCode", tag));
            }
        }
        return new JSONObject().put("errorCode", 0).put("resultData", resultData);
    }

    /** JA1: GET/POST /transfer/code, POST /transfer/verify, POST /transfer. Auth server shape (StandInServer.result). */
    private JSONObject transfer(StandInServer.Request request) throws JSONException {
        Map<String, String> p = request.params;
        String playerId = p.get("playerId");
        Set<String> moved = playerId != null ? movedFrom.get(playerId) : null;
        if (moved != null && moved.contains(p.get("deviceKey"))) {
            return StandInServer.result(410, null);
        }
        if (!hasToken(request, playerId)) {
            return StandInServer.result(401, null);
        }
        String path = request.exchange.getRequestURI().getPath();
        String code = p.get("transferCode");
        if (path.endsWith("/transfer/code") && !isPost(request)) {
            for (Map.Entry<String, JSONObject> entry : transferCodes.entrySet()) {
                if (playerId.equals(entry.getValue().getString("playerId"))) {
                    return StandInServer.result(200, new JSONObject().put("transferCode", entry.getKey()));
                }
            }
            return StandInServer.result(404, null);
        }
        if (path.endsWith("/transfer/code")) {
            JSONObject holder = transferCodes.get(code);
            if (holder != null && !playerId.equals(holder.getString("playerId"))) {
                return StandInServer.result(409, null);
            }
            // a player holds one code: a new one replaces the old
            for (Map.Entry<String, JSONObject> entry : transferCodes.entrySet()) {
                if (playerId.equals(entry.getValue().getString("playerId"))) {
                    transferCodes.remove(entry.getKey());
                }
            }
            transferCodes.put(code, new JSONObject().put("playerId", playerId).put("password", p.get("password")));
            return StandInServer.result(200, null);
        }
        if (path.endsWith("/transfer/verify")) {
            JSONObject holder = transferCodes.get(code);
            if (holder == null || !holder.getString("password").equals(p.get("password"))) {
                return StandInServer.result(404, null);
            }
            String target = holder.getString("playerId");
            long number = seq.incrementAndGet();
            verified.put(number, new JSONObject().put("code", code).put("requester", playerId).put("target", target));
            JSONObject owner = server.players.get(target);
            return StandInServer.result(200, new JSONObject().put("targetPID", target).put("seq", number)
                    .put("targetRegion", owner != null ? owner.optString("gameRegion") : ""));
        }
        if (path.endsWith("/transfer")) {
            String transferSeq = p.get("transferSeq");
            JSONObject transfer = transferSeq != null ? verified.get(Long.parseLong(transferSeq)) : null;
            if (transfer == null || !playerId.equals(transfer.getString("requester"))
                    || !transfer.getString("code").equals(p.get("transferId"))) {
                return StandInServer.result(404, null);
            }
            String type = p.get("transferType");
            if (!"1".equals(type) && !"2".equals(type)) {
                return StandInServer.result(400, null);
            }
            verified.remove(Long.parseLong(transferSeq));
            String target = transfer.getString("target");
            JSONObject owner = server.players.get(target);
            if ("1".equals(type) && owner != null) {
                // moved: the old device no longer holds the player
                Set<String> from = movedFrom.get(target);
                if (from == null) {
                    from = ConcurrentHashMap.newKeySet();
                    movedFrom.put(target, from);
                }
                from.add(owner.optString("deviceKey"));
                owner.remove("gameToken");
            }
            if (!"code_reuse".equals(p.get("codeType"))) {
                transferCodes.remove(transfer.getString("code"));
            }
            return StandInServer.result(200, new JSONObject().put("playerId", target));
        }
        return StandInServer.result(404, null);
    }
}
