// Stand-in for the servers behind the UI screens (notice, coupon, customer support, pop-up / promotion, exit
// pop-up, terms of service and game review servers), which can't be had here: the notice count, the pop-up lists
// and their images, the exit pop-up, a file upload endpoint, the location-terms agreements, COPPA states and
// buy-limit levels, the review campaign and its rewards, and small pages for the web views, on the loopback
// StandInServer.
package com.zalvovan.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIViewStandIn {
    /** The notices the notice server holds (their count is what the notice kit asks for). */
    public static final List<String> notices = new CopyOnWriteArrayList<>();
    /** The pop-ups the pop-up server holds, each with its location ("webViewLoc"). */
    public static final List<JSONObject> popups = new CopyOnWriteArrayList<>();
    /** The files the customer support upload endpoint received: "name:size". */
    public static final List<String> uploads = new CopyOnWriteArrayList<>();
    /** When set, the pop-up server answers a location's pop-ups with this HTTP status. */
    public static volatile int popupFailStatus;
    /** The players who agreed to the location terms (the LBS agreement server). */
    public static final Set<String> lbsAgreements = ConcurrentHashMap.newKeySet();
    /** COPPA state by player as the parent's answer to the e-mail leaves it (4 agreed, 5 cancelled); none: adult. */
    public static final Map<String, Integer> coppaStates = new ConcurrentHashMap<>();
    /** Buy-limit level by player as the buy-limit page's age check leaves it; none: the page must be shown. */
    public static final Map<String, Integer> buyLimitLevels = new ConcurrentHashMap<>();
    /** When set, the agreement, COPPA and buy-limit servers answer with this HTTP status. */
    public static volatile int termsFailStatus;
    /** The review campaign the review server holds, and the players it rewarded for their review. */
    public static final JSONObject review = new JSONObject();
    public static final Set<String> reviewRewards = ConcurrentHashMap.newKeySet();
    /** When set, the review server answers with this HTTP status. */
    public static volatile int reviewFailStatus;

    static void register(final StandInServer server) {
        server.serve("popupInfoUrl", "/popupInfo");
        server.serve("termsOfServiceURL", "/uiview/page/terms");
        server.serve("privacyPolicyURL", "/uiview/page/privacy");
        server.serve("termsOfLBSURL", "/uiview/page/lbs");
        server.serve("agreementUrl", "/agreement");
        server.serve("coppaUrl", "/regulation");
        server.serve("buyLimitUrl", "/regulation");
        server.serve("reviewConsultUrl", "/consult");
        // COPPA asks the age in these countries (country code: adult age); the buy limit applies in these
        server.constants.put("coppaCountries", "{\"KR\":14}");
        server.constants.put("buyLimitCountries", "KR");
        server.constants.put("useCoppa", "false");
        server.constants.put("useBuyLimit", "false");
        final String base = server.url();
        notices.clear();
        popups.clear();
        notices.add("Server maintenance");
        notices.add("New season");
        try {
            // v1 promotion (locations 1..1000): a web page and an image pop-up
            popups.add(popup(101, 1, "1", base + "/uiview/page/promotion-101", 1));
            popups.add(popup(102, 2, "0", base + "/uiview/popup/promotion-102.html", 1));
            // v2 promotion (EVENT 2002, ETC 2003): a web page and a cross promotion of another game
            popups.add(popup(201, 2002, "1", base + "/uiview/page/promotion-201", 1));
            popups.add(popup(202, 2003, "1", base + "/uiview/page/promotion-202", 0)
                    .put("adKey", 7).put("targetGameCode", "othergame"));
            registerReview(server);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        registerTerms(server);

        // notice count: POST {webviewUrl}/mobileNotice/{gameCode}/getNoticeCount
        server.route("/webview", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String path = request.exchange.getRequestURI().getPath();
                if (!path.endsWith("/getNoticeCount") || request.params.get("marketType") == null) {
                    request.send(404, "{}");
                    return;
                }
                request.send(200, new JSONObject().put("totalCount", notices.size()).put("rtnCode", 0).toString());
            }
        });
        // the notice list page: {noticeUrl}/{gameCode}/list
        server.route("/notice", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                StringBuilder body = new StringBuilder();
                for (String notice : notices) {
                    body.append("<p>").append(notice).append("</p>");
                }
                sendPage(request, "Notice", body.toString());
            }
        });
        // the web pages of coupon, customer support and the pop-ups
        StandInServer.Route page = new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String path = request.exchange.getRequestURI().getPath();
                sendPage(request, path.substring(path.lastIndexOf('/') + 1), request.params.toString());
            }
        };
        server.route("/coupon", page);
        server.route("/regulation", page);
        server.route("/consult", page);
        server.route("/uiview/page", page);
        // customer support's photo upload (multipart/form-data from CustomerSupportFileUploader)
        server.route("/consult/upload", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String body = new String(request.bytes, "ISO-8859-1");
                int name = body.indexOf("filename=\"");
                if (name < 0) {
                    request.send(400, "{\"resultCode\":400}");
                    return;
                }
                String fileName = body.substring(name + 10, body.indexOf('"', name + 10));
                int start = body.indexOf("\r\n\r\n", name) + 4;
                int end = body.lastIndexOf("\r\n--");
                uploads.add(fileName + ":" + (end - start));
                request.send(200, new JSONObject().put("resultCode", 200).put("fileName", fileName).toString());
            }
        });
        // an image pop-up: a page of images, which the promotion kits download and show themselves
        server.route("/uiview/popup", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String path = request.exchange.getRequestURI().getPath();
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
                sendPage(request, name, "<a href=\"" + base + "/uiview/page/" + name + "-detail\"><img src=\""
                        + base + "/uiview/img/" + name + ".png\"></a>");
            }
        });
        server.route("/uiview/img", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                request.send(200, "image/png", png(60, 40));
            }
        });
        // the pop-up list and the exit pop-up, fetched at sign-in: GET {marblePopUrl}?gameCode&version&market&userId
        server.route("/marblePop", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                if (request.params.get("gameCode") == null || request.params.get("userId") == null) {
                    request.send(400, "{\"resCode\":400}");
                    return;
                }
                JSONObject game = new JSONObject().put("seq", 301).put("imgUrl", base + "/uiview/img/exit-301.png")
                        .put("link", "market://details?id=com.zalvovan.othergame");
                request.send(200, new JSONObject().put("resCode", 0).put("webView", webView(-1))
                        .put("exitView", new JSONObject().put("game", game)).toString());
            }
        });
        // the pop-ups of one location: POST {popupInfoUrl}/v5/marblePop {"location":..,"userId":..,"exposureData":..}
        server.route("/popupInfo/v5/marblePop", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String location = request.params.get("location");
                if (popupFailStatus != 0) {
                    request.send(popupFailStatus, "{}");
                    return;
                }
                if (location == null || request.params.get("userId") == null) {
                    request.send(400, "{\"resCode\":400}");
                    return;
                }
                request.send(200, new JSONObject().put("resCode", 0)
                        .put("webView", webView(Integer.parseInt(location))).toString());
            }
        });
    }

    /** The terms of service kit's servers: location-terms agreements, COPPA states, buy-limit levels. */
    private static void registerTerms(final StandInServer server) {
        // GET {agreementUrl}/lbs?playerId&gameCode: errorCode 0 agreed, 30001 not yet; POST registers the agreement
        server.route("/agreement/lbs", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                if (termsFailStatus != 0 || !server.isSignedIn(request)) {
                    request.send(termsFailStatus != 0 ? termsFailStatus : 401, "{\"errorCode\":401}");
                    return;
                }
                String playerId = request.get("playerId");
                if ("POST".equals(request.exchange.getRequestMethod())) {
                    lbsAgreements.add(playerId);
                }
                request.send(200, new JSONObject().put("errorCode", lbsAgreements.contains(playerId) ? 0 : 30001).toString());
            }
        });
        // GET {coppaUrl}/coppa/status?playerId&gameCode: resultCode 200 with the state, 1000 for an adult
        server.route("/regulation/coppa/status", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                Integer state = coppaStates.get(String.valueOf(request.get("playerId")));
                sendRegulation(request, state == null ? null : new JSONObject().put("state", state));
            }
        });
        // GET {buyLimitUrl}/buylimit/level?playerId&gameCode: resultCode 200 with the level, 1000 to show the page
        server.route("/regulation/buylimit/level", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                Integer level = buyLimitLevels.get(String.valueOf(request.get("playerId")));
                sendRegulation(request, level == null ? null : new JSONObject().put("userLevel", level)
                        .put("expiration", System.currentTimeMillis() + 24L * 60 * 60 * 1000));
            }
        });
    }

    private static void sendRegulation(StandInServer.Request request, JSONObject data) throws Exception {
        if (termsFailStatus != 0) {
            request.send(termsFailStatus, "{}");
        } else if (data == null) {
            request.send(200, "{\"resultCode\":1000}");
        } else {
            request.send(200, StandInServer.result(200, data).toString());
        }
    }

    /** The game review server: GET {reviewInfoUrl}/v2/goodReview answers the campaign, POST rewards the player once. */
    private static void registerReview(final StandInServer server) throws JSONException {
        review.put("errorCode", 0).put("open", true).put("accessCount", 3).put("version", 1).put("locale", "en_US")
                .put("title", "Enjoying Tera Origin?").put("description", "Tell us what you think.")
                .put("buttonMarket", "Rate us").put("buttonOpinion", "Send an opinion").put("buttonLater1", "Later")
                .put("rewardTitle", "Thank you!").put("rewardDesc", "Your reward is in the mailbox.").put("buttonClose", "OK")
                .put("marketUrl", new JSONObject().put("googlePackage", "com.zalvovan.teraorigin"))
                .put("bgImgUrl", server.url() + "/uiview/img/review-bg.png");
        server.route("/reviewInfo/v2/goodReview", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Request request) throws Exception {
                String userKey = request.get("userKey");
                JSONObject player = userKey == null ? null : server.players.get(userKey);
                if (reviewFailStatus != 0 || player == null || !player.optString("gameToken").equals(request.get("gameToken"))) {
                    request.send(reviewFailStatus != 0 ? reviewFailStatus : 401, "{\"errorCode\":401}");
                } else if (!"POST".equals(request.exchange.getRequestMethod())) {
                    request.send(200, review.toString());
                } else if (reviewRewards.add(userKey)) {
                    request.send(200, "{\"errorCode\":0}");
                } else {
                    request.send(200, "{\"errorCode\":1,\"errorMessage\":\"already rewarded\"}");
                }
            }
        });
    }

    private static JSONObject popup(int seq, int location, String type, String fileUrl, int priority) throws JSONException {
        return new JSONObject().put("seq", seq).put("webViewLoc", location).put("webViewTypeCd", type)
                .put("fileUrl", fileUrl).put("priority", priority).put("todayEnableFlag", "Y")
                .put("protectedResources", new JSONArray())
                .put("endDate", System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000);
    }

    /** {"webViews":[the pop-ups of the location, or all for -1], "exposedDate":now}. */
    private static JSONObject webView(int location) throws JSONException {
        JSONArray webViews = new JSONArray();
        for (JSONObject popup : popups) {
            if (location == -1 || popup.getInt("webViewLoc") == location) {
                webViews.put(popup);
            }
        }
        return new JSONObject().put("webViews", webViews).put("exposedDate", System.currentTimeMillis());
    }

    private static void sendPage(StandInServer.Request request, String title, String body) throws IOException {
        String html = "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
        request.send(200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
