package com.zalvovan.notification;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.zalvovan.Configuration;
import com.zalvovan.Notification;
import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.core.TCPSessionManager;
import com.zalvovan.core.TransferManager;
import com.zalvovan.notification.nano.FilterValues;
import com.zalvovan.notification.nano.NotificationItem;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.plugin.Transfer.TransferMessage;
import com.zalvovan.standin.NotificationStandIn;
import com.zalvovan.standin.StandInServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player stays the same across tests, so each test uses its own service code. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * In seconds, like startDate and endDate. Computed once per class load, so every item in a run
     * shares it.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    @Test
    public void fetchesWhatTheServerHoldsOnTcpSignIn() throws Exception {
        StandInServer server = signIn();
        // Disconnected before adding, so these items are fetched on the next connect rather than
        // pushed.
        TCPSessionManager.getInstance().disconnect();
        add(server, item("fetch", "k1", NOW - 60, NOW + 3600));
        add(server, item("fetch", "k2", NOW - 60, NOW + 3600));
        assertEquals(0, Notification.getNewNotificationCount("fetch"));

        TCPSessionManager.getInstance().connect(null);
        StandIn.await(() -> Notification.getNewNotificationCount("fetch") == 2);
        assertEquals(Arrays.asList("k1", "k2"), keys("fetch"));
    }

    @Test
    public void pushedNotificationUpdatesCountAndDeletedOneRemovesIt() throws Exception {
        StandInServer server = signIn();
        add(server, item("push", "k1", NOW - 60, NOW + 3600));
        StandIn.await(() -> Notification.getNewNotificationCount("push") == 1);
        assertEquals(Collections.singletonList("k1"), keys("push"));

        NotificationItem deleted = item("push", "k1", NOW - 60, NOW + 3600);
        // The same key sent again with deleted set removes the stored one.
        deleted.deleted = true;
        add(server, deleted);
        StandIn.await(() -> keys("push").isEmpty());
        assertEquals(0, Notification.getNewNotificationCount("push"));
    }

    @Test
    public void transferAnswersCountDetailsAndRead() throws Exception {
        StandInServer server = signIn();
        add(server, item("transfer", "k1", NOW - 60, NOW + 3600));
        add(server, item("transfer", "k2", NOW - 60, NOW + 3600));
        StandIn.await(() -> Notification.getNewNotificationCount("transfer") == 2);

        assertEquals(2, request("notification/count", 0, params("transfer")).resultData.getInt("count"));
        assertEquals(Arrays.asList("k1", "k2"), details("transfer"));

        Bundle read = params("transfer");
        // An uppercase key still marks k1 read.
        read.putStringArrayList("serviceDataKeys", new ArrayList<>(Collections.singletonList("K1")));
        assertEquals(0, request("notification/read", 0, read).resultCode);
        assertEquals(1, Notification.getNewNotificationCount("transfer"));
        assertEquals(Collections.singletonList("k2"), details("transfer"));

        // The server sends k1 again (updated): it replaces the stored one and stays read.
        add(server, item("transfer", "k1", NOW - 60, NOW + 7200));
        // Waits until the updated copy, ending at NOW + 7200, has been stored.
        StandIn.await(() -> {
            for (Notification.NotificationDetails details : Notification.getNotificatonDetailsList()) {
                if (details.endDate == NOW + 7200) {
                    return true;
                }
            }
            return false;
        });
        // The update replaced k1 rather than adding a second k1, and k1 stayed read.
        assertEquals(Arrays.asList("k1", "k2"), keys("transfer"));
        assertEquals(1, Notification.getNewNotificationCount("transfer"));
    }

    @Test
    public void onlyNotificationsInTimeAndMatchingTheFilterAreNew() throws Exception {
        StandInServer server = signIn();
        // Disconnected so every item arrives in the single fetch at connect.
        TCPSessionManager.getInstance().disconnect();
        add(server, item("filter", "android", NOW - 60, NOW + 3600, "NMPlatform", "Android"));
        add(server, item("filter", "all", NOW - 60, NOW + 3600, "NMPlatform", "all"));
        add(server, item("filter", "english", NOW - 60, NOW + 3600, "NMLanguage", "en_US"));
        add(server, item("filter", "korean", NOW - 60, NOW + 3600, "NMLanguage", "ko_KR"));
        add(server, item("filter", "korean+default", NOW - 60, NOW + 3600, "NMLanguage", "ko_KR",
                "NMDefaultLanguage", "en"));
        add(server, item("filter", "ios", NOW - 60, NOW + 3600, "NMPlatform", "iOS"));
        add(server, item("filter", "hidden", NOW - 60, NOW + 3600, "NMDisplay", "N"));
        add(server, item("filter", "unknown", NOW - 60, NOW + 3600, "NMNoSuchInfo", "x"));
        add(server, item("filter", "future", NOW + 3600, NOW + 7200));
        add(server, item("filter", "expired", NOW - 7200, NOW - 3600));
        TCPSessionManager.getInstance().connect(null);

        // Expired ones are dropped once fetched; the others are kept, new or not.
        StandIn.await(() -> keys("filter").size() == 9);
        assertEquals(Arrays.asList("all", "android", "english", "future", "hidden", "ios", "korean",
                "korean+default", "unknown"), keys("filter"));
        // New means in time and passing the filter. The future, hidden, iOS, Korean-only and
        // unknown-filter items are stored but not new.
        assertEquals(Arrays.asList("all", "android", "english", "korean+default"), details("filter"));
        assertEquals(4, Notification.getNewNotificationCount("filter"));
        // A service code with no notifications counts 0.
        assertEquals(0, Notification.getNewNotificationCount("other"));
    }

    @Test
    public void transferRefusesResponsesMissingServiceCodesAndUnknownActions() throws Exception {
        signIn();
        // The test expects type 1 to give 4, and a missing params bundle or missing serviceCode to
        // give 6. An unknown action gives 5 and lists the three known actions, while a count with
        // null params still answers 0.
        assertEquals(4, request("notification/count", 1, params("refuse")).resultCode);
        assertEquals(6, request("notification/read", 0, null).resultCode);
        assertEquals(6, request("notification/serviceDataKey/details", 0, new Bundle()).resultCode);
        TransferMessage unknown = request("notification/unknown", 0, params("refuse"));
        assertEquals(5, unknown.resultCode);
        assertEquals(3, unknown.resultData.getStringArray("actions").length);
        assertEquals(0, request("notification/count", 0, null).resultData.getInt("count"));
    }

    /** Signs the player in and waits for the TCP session (a previous test's session is closed first). */
    private static StandInServer signIn() throws Exception {
        StandInServer server = StandIn.server();
        TCPSessionManager.getInstance().disconnect();
        StandIn.signIn();
        StandIn.await(() -> TCPSessionManager.getInstance().getSessionState() == TCPSessionManager.STATE_SIGNED_IN);
        return server;
    }

    private static void add(StandInServer server, NotificationItem item) {
        // Stored under the game code and the current player; while TCP is signed in, the server
        // pushes it.
        NotificationStandIn.add(server, Configuration.getGameCode(), Session.getInstance().getPlayerID(), item);
    }

    /** A notification; filter: key, value, key, value... */
    private static NotificationItem item(String serviceCode, String key, long startDate, long endDate,
            String... filter) {
        NotificationItem item = new NotificationItem();
        item.serviceCode = serviceCode;
        item.serviceDataKey = key;
        item.startDate = startDate;
        item.endDate = endDate;
        item.filter = new HashMap<>();
        // Filter values come in key/value pairs, one value per key; an odd count throws on
        // filter[i + 1].
        for (int i = 0; i < filter.length; i += 2) {
            FilterValues values = new FilterValues();
            values.values = new String[] {filter[i + 1]};
            item.filter.put(filter[i], values);
        }
        return item;
    }

    private static Bundle params(String serviceCode) {
        Bundle bundle = new Bundle();
        bundle.putString("serviceCode", serviceCode);
        return bundle;
    }

    /** Sends a request to the kit as the kit "tester" would and returns the kit's answer to it. */
    private static TransferMessage request(String action, int type, Bundle params) throws Exception {
        final TransferMessage[] answer = new TransferMessage[1];
        // addTransfer is private, so reflection registers the "tester" kit whose answer is
        // captured.
        Method addTransfer = TransferManager.class.getDeclaredMethod("addTransfer", ITransfer.class);
        addTransfer.setAccessible(true);
        addTransfer.invoke(TransferManager.getInstance(), new ITransfer() {
            @Override
            public String getKitName() {
                return "tester";
            }

            @Override
            public void onReceived(TransferMessage message) {
                answer[0] = message;
            }
        });

        TransferMessage message = new TransferMessage();
        message.sender = "tester";
        message.receiver = "notification";
        message.action = action;
        message.requestCode = 7;
        message.type = type;
        message.requestParams = params;
        // The answer must arrive before send returns, echoing request code 7 and with type 1.
        assertEquals(0, Transfer.send(message));
        assertEquals(7, answer[0].requestCode);
        assertEquals(1, answer[0].type);
        return answer[0];
    }

    /** The new notifications' keys, as "notification/serviceDataKey/details" answers them. */
    private static List<String> details(String serviceCode) throws Exception {
        return sorted(request("notification/serviceDataKey/details", 0, params(serviceCode))
                .resultData.getStringArrayList("serviceDataKeys"));
    }

    /** The keys of the stored notifications of a service code. */
    private static List<String> keys(String serviceCode) {
        List<String> keys = new ArrayList<>();
        for (Notification.NotificationDetails details : Notification.getNotificatonDetailsList()) {
            if (serviceCode.equals(details.serviceCode)) {
                keys.add(details.serviceDataKey);
            }
        }
        return sorted(keys);
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list.
        Collections.sort(list);
        return list;
    }
}
