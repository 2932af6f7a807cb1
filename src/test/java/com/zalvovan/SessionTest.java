package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.zalvovan.standin.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test signs in again through StandIn, and the server behind it is one static instance shared
 * by every test in the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /** Waits for the one value a listener hands back. */
    static class Reply<T> implements Callable<Boolean> {
        /**
         * The fields are volatile so a value set by a listener on another thread is seen by the
         * test thread polling call().
         */
        volatile T value;
        volatile Object[] extra;

        /**
         * Only a non-null value ends the wait. A listener that hands back null makes await fail
         * after StandIn's 10 s limit.
         */
        void set(T value, Object... extra) {
            this.value = value;
            this.extra = extra;
        }

        @Override
        public Boolean call() {
            return value != null;
        }

        /**
         * Polls through StandIn.await, which idles the main looper between checks so listener
         * callbacks posted there get to run.
         */
        T await() throws Exception {
            StandIn.await(this);
            return value;
        }
    }

    @Test
    public void signInGivesThePlayerItsTokenRegionAndCiphers() throws Exception {
        StandIn.signIn();
        Session session = Session.getInstance();
        JSONObject player = StandIn.server().players.get(session.getPlayerID());

        assertEquals(player.getString("gameToken"), session.getGameToken());
        assertEquals("KR", session.getCountryCode());
        assertEquals("KR", session.getJoinedCountryCode());
        assertEquals("KR", session.getRegion());
        assertEquals("127.0.0.1", session.getIPAddress());
        assertEquals("{}", session.getConnectedChannelsByAuthServer());

        for (CipherType type : CipherType.values()) {
            Cipher cipher = session.getCipherData(type);
            String encrypted = cipher.encrypt("attack at dawn");
            assertNotEquals("attack at dawn", encrypted);
            assertEquals("attack at dawn", cipher.decrypt(encrypted));
        }
    }

    @Test
    public void worldIsKeptLowerCaseAndRemoved() throws Exception {
        StandIn.signIn();
        Session session = Session.getInstance();

        // setWorld stores the name lower-cased. A name that is too long is refused and the
        // previous world stays.
        session.setWorld("World1");
        assertEquals("world1", session.getWorld());
        session.setWorld("a-world-name-too-long");
        assertEquals("world1", session.getWorld());
        session.removeWorld();
        assertNull(session.getWorld());
    }

    @Test
    public void resetSessionMakesANewPlayerAndFixedPlayerIDIsStable() throws Exception {
        StandIn.signIn();
        Session session = Session.getInstance();
        String oldPlayer = session.getPlayerID();

        session.resetSession();
        assertNotEquals(oldPlayer, session.getPlayerID());
        assertNull(session.getGameToken());

        // The fixed-ID flag is static Configuration state. It is set back to false at the end of
        // this test.
        Configuration.setUseFixedPlayerID(true);
        // The first reset with the flag on gives the fixed ID, and the next reset must give the
        // same one.
        session.resetSession();
        String fixed = session.getPlayerID();
        session.resetSession();
        assertEquals(fixed, session.getPlayerID());
        Configuration.setUseFixedPlayerID(false);
    }

    @Test
    public void otpCopiesTheIssuingPlayerAndRejectsWrongOtps() throws Exception {
        StandIn.signIn();
        Session session = Session.getInstance();
        final String owner = session.getPlayerID();

        final Reply<String> issued = new Reply<>();
        session.issueOTP(new Session.IssueOTPListener() {
            @Override
            public void onIssue(Result result, String otp, List<Session.OTPAuthenticationHistory> histories) {
                // A failure is handed back as a non-null string so await still ends, and the
                // length check then fails.
                issued.set(result.isSuccess() ? otp : "failed " + result);
            }
        });
        String otp = issued.await();
        assertEquals(Session.OTP_LENGTH, otp.length());

        // Another player looks the OTP up, then copies the owner's player ID with it.
        session.resetSession();
        // resetSession clears the game token, so the second player signs in before it uses the
        // OTP.
        StandIn.signIn();
        final Reply<Session.OTPInfo> info = new Reply<>();
        session.requestOTPInfo(otp, new Session.RequestOTPInfoListener() {
            @Override
            public void onReceived(Result result, Session.OTPInfo otpInfo, Session.RestrictOTPInput restrict) {
                info.set(otpInfo, result);
            }
        });
        assertEquals(owner, info.await().getPlayerID());

        assertTrue(copy(session, otp).value.isSuccess());
        assertEquals(owner, session.getPlayerID());

        // A wrong OTP: checked locally first, then by the server, which restricts input after five failures.
        StandIn.signIn();
        // This local refusal is told apart by its detail code. The server refusals below are told
        // apart by getCode.
        assertEquals(-108101, copy(session, "SHORT").value.getDetailCode());
        // Five wrong OTPs get the plain failure code. The sixth gets the restricted code, with the
        // fail count in the listener's RestrictOTPInput.
        for (int i = 0; i < 5; i++) {
            assertEquals(393217, copy(session, "WRONGOTP" + i).value.getCode());
        }
        Reply<Result> restricted = copy(session, "WRONGOTP5");
        assertEquals(393219, restricted.value.getCode());
        // extra[0] is the RestrictOTPInput that onCopy passed along with the result.
        assertEquals(5, ((Session.RestrictOTPInput) restricted.extra[0]).getFailCount());
    }

    /**
     * Returns the whole Reply so callers can read both the Result (value) and the RestrictOTPInput
     * (extra[0]).
     */
    private static Reply<Result> copy(Session session, String otp) throws Exception {
        final Reply<Result> copied = new Reply<>();
        session.copyPlayerIDWithOTP(otp, new Session.CopyPlayerIDWithOTPListener() {
            @Override
            public void onCopy(Result result, Session.RestrictOTPInput restrict) {
                copied.set(result, restrict);
            }
        });
        copied.await();
        return copied;
    }

    @Test
    public void lifecycleRefreshesTheTokenAndDispatchesDeepLinks() throws Exception {
        StandIn.signIn();
        final StandInServer server = StandIn.server();

        // onPause makes the SDK request /auth/refresh. The wait ends once the server has logged
        // that path.
        Session.getInstance().onPause();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("/auth/refresh");
            }
        });

        final Reply<Uri> link = new Reply<>();
        AppEvents.setDeepLinkListener(new AppEvents.DeepLinkListener() {
            @Override
            public void onDeepLink(Uri uri) {
                link.set(uri);
            }
        });
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("nmteraorigin://app.event.manager/event?id=7"));
        Session.getInstance().onNewIntent(intent);
        // The listener gets the intent's URI as it was sent, so its query parameter can be read
        // back.
        assertEquals("7", link.await().getQueryParameter("id"));
    }

    @Test
    public void gameLogsReachTheLogServerAndUtilReadsTheDevice() throws Exception {
        StandIn.signIn();
        final StandInServer server = StandIn.server();

        // Log id 101 and the "item" field are what the wait below matches on. The log must also
        // carry the current player ID and a non-empty log key.
        Log.sendGameLog(101, 2, "7", Collections.<String, Object>singletonMap("item", "sword"));
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JSONObject log : server.logs) {
                    if (log.optInt("I_LogId") == 101 && "sword".equals(log.getJSONObject("I_LogDes").optString("item"))) {
                        return Session.getInstance().getPlayerID().equals(log.getString("I_PID"))
                                && !log.getString("I_LogKey").isEmpty();
                    }
                }
                return false;
            }
        });

        assertFalse(Util.getTimeZone().isEmpty());
        // The device key is the ANDROID_ID that StandIn.launch writes into secure settings.
        assertEquals(Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID), Util.getNMDeviceKey());

        Configuration.setLanguage(Configuration.Language.JAPANESE);
        assertEquals(Configuration.Language.JAPANESE, Configuration.getLanguage());
        // Setting the language also changes the JVM's default locale.
        assertEquals(Locale.JAPAN, Locale.getDefault());
        assertNotNull(Configuration.getSDKVersion());
    }
}
