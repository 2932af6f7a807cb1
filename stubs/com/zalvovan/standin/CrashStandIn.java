// Stand-in for the Crash Report SDK's servers, which can't be had here: its GMC2 settings (serviceCode
// "crashReport") and the endpoints its gzip reports are uploaded to. It keeps each report it receives.
package com.zalvovan.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrashStandIn {
    /** The crash settings served besides API and domain (domain is this server); a test may change them. */
    public static final Map<String, String> constants = new ConcurrentHashMap<>();
    /** Every report received, decompressed, by path ("/crash/report", "/crash/appload", "/crash/latency"). */
    public static final Map<String, List<JSONObject>> reports = new ConcurrentHashMap<>();
    /** When set, the uploads answer with this HTTP status. */
    public static volatile int failStatus;

    private CrashStandIn() {
    }

    static void register(final StandInServer server) {
        constants.put("API", "1");
        for (String key : new String[] {"report", "appload", "latency"}) {
            constants.put(key + "_url", "/crash/" + key);
            reports.put("/crash/" + key, new CopyOnWriteArrayList<JSONObject>());
        }

        server.gmc2Services.put("crashReport", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                JSONArray result = new JSONArray().put(new JSONObject().put("key", "domain").put("value", server.url()));
                for (Map.Entry<String, String> entry : constants.entrySet()) {
                    result.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue()));
                }
                request.send(200, new JSONObject().put("resCode", 0).put("geoLocation", "KR")
                        .put("clientIp", "127.0.0.1").put("result", result).toString());
            }
        });
        server.route("/crash", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String path = request.exchange.getRequestURI().getPath();
                if (failStatus == 0 && reports.containsKey(path)) {
                    reports.get(path).add(new JSONObject(gunzip(request.bytes)));
                }
                request.send(failStatus != 0 ? failStatus : reports.containsKey(path) ? 200 : 404, "{}");
            }
        });
    }

    private static String gunzip(byte[] bytes) throws java.io.IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
