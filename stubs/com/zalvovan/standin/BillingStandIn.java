// Stand-in for the billing servers, which can't be had here: the billing gateway (/v1/regist, /v1/verify), the
// fraud/refund web page (GMC2 "fraudFrontUrl") and the product (SKU) server. The client always calls the SKU
// server as https://<net.zalvovan.m.billing.raven.sku.host>, so that one is an HTTPS server of its own on
// loopback, with a certificate made when a test first asks for it; only that test's own setup trusts it.
// It answers from what it was sent: it sells the products it holds and keeps the transactions it registered.
package com.zalvovan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingStandIn {
    private static volatile BillingStandIn current;

    /** Products by product code: productCode, marketProductCode, productName, amount, currencyCode,
     *  currencySymbol, productTypeCd and, optionally, limitCount (purchases one player may make). */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    /** Registered transactions by id: what regist was sent, plus productId and "verified". */
    public final Map<Long, JSONObject> transactions = new ConcurrentHashMap<>();
    /** When set, /v1/verify answers with this HTTP status (the gateway is down). */
    public volatile int verifyFailStatus;

    private final SecureRandom random = new SecureRandom();
    private final StandInServer server;
    private HttpsServer sku;
    private X509Certificate certificate;

    private BillingStandIn(StandInServer server) throws Exception {
        this.server = server;
        addProduct("gem_100", "com.zalvovan.teraorigin.gem100", "100 Gems", 1200, null);
        addProduct("gem_500", "com.zalvovan.teraorigin.gem500", "500 Gems", 5500, 1);

        server.serve("fraudFrontUrl", "/fraud");
        server.route("/fraud", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, "text/html; charset=utf-8", fraudPage(request).getBytes("UTF-8"));
            }
        });
        server.route("/v1/regist", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, regist(request.params).toString());
            }
        });
        server.route("/v1/verify", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                if (verifyFailStatus != 0) {
                    request.send(verifyFailStatus, "{}");
                    return;
                }
                request.send(200, verify(request.params).toString());
            }
        });
    }

    /** The SKU server, started the first time a test asks for it (making its key takes a moment). */
    private synchronized HttpsServer sku() throws Exception {
        if (sku != null) {
            return sku;
        }
        KeyStore keyStore = makeKeyStore();
        certificate = (X509Certificate) keyStore.getCertificate("standin");
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);

        sku = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sku.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sku.setExecutor(Executors.newCachedThreadPool());
        for (final String list : new String[] {"select", "custom", "custom_ids"}) {
            sku.createContext("/product/product_list_" + list, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    try {
                        StandInServer.Request request = new StandInServer.Request(exchange);
                        server.requests.add(exchange.getRequestURI().getPath());
                        request.send(200, skuList(list, request.params).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        exchange.close();
                    }
                }
            });
        }
        sku.start();
        return sku;
    }

    static void register(StandInServer server) throws java.io.IOException {
        try {
            current = new BillingStandIn(server);
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    /** The billing stand-in of the running StandInServer. */
    public static BillingStandIn get() {
        return current;
    }

    /** The value for the net.zalvovan.m.billing.raven.sku.host setting (host:port, no scheme). */
    public String skuHost() throws Exception {
        return "127.0.0.1:" + sku().getAddress().getPort();
    }

    /** The SKU server's self-signed certificate, for the test's trust store. */
    public X509Certificate certificate() throws Exception {
        sku();
        return certificate;
    }

    public void addProduct(String code, String marketCode, String name, int amount, Integer limitCount) throws Exception {
        JSONObject product = new JSONObject().put("productCode", code).put("marketProductCode", marketCode)
                .put("productName", name).put("amount", amount).put("currencyCode", "KRW")
                .put("currencySymbol", "\u20a9").put("productTypeCd", "CON");
        if (limitCount != null) {
            product.put("limitCount", limitCount);
        }
        products.put(code, product);
    }

    private static JSONObject answer(int resCode, String resMsg) throws Exception {
        return new JSONObject().put("resCode", resCode).put("resMsg", resMsg);
    }

    /** Registers a purchase of one product for one player, unless the product is unknown or over its limit. */
    private JSONObject regist(Map<String, String> params) throws Exception {
        String userKey = params.get("userKey");
        JSONObject product = params.get("itemId") != null ? products.get(params.get("itemId")) : null;
        if (product == null || isEmpty(userKey) || isEmpty(params.get("gameCode")) || isEmpty(params.get("storeType"))) {
            return answer(1, "invalid request");
        }
        int bought = 0;
        for (JSONObject transaction : transactions.values()) {
            if (userKey.equals(transaction.optString("userKey"))
                    && product.getString("productCode").equals(transaction.optString("itemId"))
                    && transaction.optBoolean("verified")) {
                bought++;
            }
        }
        if (product.has("limitCount") && bought >= product.getInt("limitCount")) {
            return answer(98, "max number of purchases");
        }

        // The first digit tells the flow: 6 deep link, 5 refund (fraud) page, 1 the game's own.
        String mode = params.get("modeFlag");
        StringBuilder id = new StringBuilder("DL".equals(mode) ? "6" : "FR".equals(mode) ? "5" : "1");
        while (id.length() < 19) {
            id.append(random.nextInt(10));
        }
        JSONObject transaction = new JSONObject(params).put("transactionId", id.toString())
                .put("productId", product.getString("marketProductCode")).put("verified", false);
        transactions.put(Long.parseLong(id.toString()), transaction);

        return answer(0, "OK").put("transactionId", id.toString())
                .put("applicationId", "com.zalvovan." + params.get("gameCode"))
                .put("productId", product.getString("marketProductCode"))
                .put("amount", product.getInt("amount")).put("currencyUnit", product.getString("currencyCode"))
                .put("applicationKey", "").put("urlInfo", "").put("productTypeCd", product.getString("productTypeCd"))
                .put("provideTypeCd", "")
                .put("Etc01", new JSONObject().put("token", randomToken()).put("amount", product.getInt("amount")));
    }

    /** Checks each purchase against the registered transactions: 0 verified now, 2 verified before,
     *  1 unknown (not registered, another player's, another product, or no receipt). */
    private JSONObject verify(Map<String, String> params) throws Exception {
        JSONArray purchases = new JSONArray(params.get("purchaseData"));
        JSONArray results = new JSONArray();
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject purchase = purchases.getJSONObject(i);
            JSONObject transaction = transactions.get(purchase.getLong("transactionId"));
            int result;
            if (transaction == null || !transaction.optString("userKey").equals(params.get("userKey"))
                    || !transaction.getString("productId").equals(purchase.optString("productId"))
                    || isEmpty(purchase.optString("receiptData"))) {
                result = 1;
            } else if (transaction.getBoolean("verified")) {
                result = 2;
            } else {
                transaction.put("verified", true);
                result = 0;
            }
            results.put(new JSONObject().put("transactionId", purchase.getString("transactionId")).put("result", result));
        }
        return answer(0, "OK").put("results", results);
    }

    /** The product list in the shape of each endpoint. */
    private JSONObject skuList(String list, Map<String, String> params) throws Exception {
        JSONObject query = new JSONObject(params.get("param"));
        if (isEmpty(query.optString("gameCode")) || isEmpty(query.optString("storeCd"))) {
            return answer(1, "invalid request");
        }
        JSONArray result = new JSONArray();
        for (JSONObject product : products.values()) {
            JSONObject sku;
            if ("select".equals(list)) {
                sku = new JSONObject().put("PRODUCT_NO", product.get("productCode"))
                        .put("STORE_PRODUCT_NO", product.get("marketProductCode"))
                        .put("PRODUCT_NAME", product.get("productName")).put("AMOUNT", product.get("amount"))
                        .put("CURRENCY_CD", product.get("currencyCode"))
                        .put("CURRENCY_SYMBOL", product.get("currencySymbol"))
                        .put("PRODUCT_TYPE_CD", product.get("productTypeCd"));
            } else if ("custom".equals(list)) {
                sku = new JSONObject(product.toString());
                sku.put("productTypeCode", sku.remove("productTypeCd"));
            } else {
                sku = new JSONObject().put("PRODUCT_CODE", product.get("productCode"));
            }
            result.put(sku);
        }
        return answer(0, "OK").put("result", result);
    }

    /** The refund page: a button per product that asks the app to pay (IAP.requestPay) and a close button. */
    private String fraudPage(StandInServer.Request request) throws Exception {
        String fraudTid = Long.toString(1000000000L + random.nextInt(1000000000));
        StringBuilder buttons = new StringBuilder();
        for (JSONObject product : products.values()) {
            buttons.append("<button onclick=\"IAP.requestPay('").append(product.getString("productCode"))
                    .append("','").append(fraudTid).append("')\">").append(product.getString("productName"))
                    .append("</button>\n");
        }
        return "<html><body><p>Refund for " + request.params.get("userAccount") + " (" + request.params.get("gameCd")
                + ")</p>\n" + buttons + "<button onclick=\"IAP.closeView()\">Close</button>\n<p id=\"msg\"></p>\n"
                + "<script>function responsePay(msg, tid) { document.getElementById('msg').innerText = msg; }\n"
                + "function showMessage(msg) { document.getElementById('msg').innerText = msg; }</script>"
                + "</body></html>";
    }

    private String randomToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** A fresh self-signed key for 127.0.0.1, made with the JDK's keytool. */
    private static KeyStore makeKeyStore() throws Exception {
        File file = File.createTempFile("billing-standin", ".p12");
        file.delete();
        file.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC",
                "-groupname", "secp256r1", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "standin", "-keypass", "standin")
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, "standin".toCharArray());
        }
        file.delete();
        return keyStore;
    }
}
