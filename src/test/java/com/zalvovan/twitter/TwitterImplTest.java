package com.zalvovan.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.StandIn;
import com.zalvovan.Twitter;
import com.zalvovan.core.ChannelManagerTest;
import com.zalvovan.standin.StandInServer;
import com.zalvovan.twitter.uiview.TwitterDialog;
import com.zalvovan.unity.NMGTwitterUnity;
import com.zalvovan.util.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Twitter as a channel: OAuth 1.0a in the web view dialog, against the stand-in's Twitter. */
@RunWith(RobolectricTestRunner.class)
public class TwitterImplTest {

    /** Starts connecting to Twitter and waits for the dialog with Twitter's authorize page. */
    static WebView openDialog(ChannelManagerTest.Reply reply) throws Exception {
        // A one-element array lets the anonymous Callable hand the dialog it found back out,
        // because captured locals must be effectively final.
        final Dialog[] dialog = new Dialog[1];
        Session.getInstance().connectToChannel(Twitter.CHANNEL_NAME, reply);
        // Connecting shows the dialog asynchronously. The poll waits until the latest dialog is a
        // showing TwitterDialog, so a dialog left over from earlier is not picked.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = ShadowDialog.getLatestDialog();
                return dialog[0] instanceof TwitterDialog && dialog[0].isShowing();
            }
        });
        // The frame is looked up by resource name, and the web view is its first child rather than
        // the frame itself.
        ViewGroup frame = dialog[0].findViewById(Utils.getViewId(dialog[0].getContext(), "nm_twitter_webview_webview"));
        return (WebView) frame.getChildAt(0);
    }

    /** The player signs in on Twitter's authorize page and authorizes the game: where Twitter sends the web view. */
    static String authorize(String authorizeUrl, String screenName) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are not followed, so the 302 itself and its Location header, the app-scheme
        // callback, come back to the test.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        // 12 is the length of "oauth_token=", so the token is the rest of the URL:
        // "...?oauth_token=abc" gives "abc". This relies on oauth_token being the last query
        // parameter.
        String token = authorizeUrl.substring(authorizeUrl.indexOf("oauth_token=") + 12);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("oauth_token=" + token + "&screen_name=" + screenName).getBytes("UTF-8"));
        }
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    @Test
    public void connectsThroughTheDialogsOAuthCallbackThenReadsTheProfileAndSignsInAgain() throws Exception {
        StandInServer server = StandIn.server();
        Session session = ChannelManagerTest.newPlayer();
        // An 8-character random suffix gives each run its own screen name.
        String screenName = "tw" + UUID.randomUUID().toString().substring(0, 8);

        ChannelManagerTest.Reply connect = new ChannelManagerTest.Reply();
        WebView webView = openDialog(connect);
        String location = authorize(shadowOf(webView).getLastLoadedUrl(), screenName);
        assertTrue(location, location.startsWith("nmteraorigin://nmwebview/twittercallback?"));
        // This plays the web view's navigation to the callback. True means the dialog's client
        // took the URL instead of loading it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        assertTrue(connect.await().toString(), connect.result.isSuccess());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        String twitterId = session.getChannelID(Twitter.CHANNEL_NAME);
        // The channel ID the session keeps must be the Twitter key the server stored for this
        // player.
        assertEquals(twitterId, server.players.get(session.getPlayerID()).getString("twitterKey"));

        final Twitter.TwitterProfile[] profile = new Twitter.TwitterProfile[1];
        Twitter.requestMyProfile(new Twitter.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, Twitter.TwitterProfile p) {
                assertTrue(result.toString(), result.isSuccess());
                profile[0] = p;
            }
        });
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile[0] != null;
            }
        });
        assertEquals(twitterId, profile[0].getTwitterID());
        assertEquals("@" + screenName, profile[0].getFormattedScreenName());
        assertEquals(session.getPlayerID(), profile[0].getPlayerID());

        // the next session sign-in signs in to Twitter again with the saved token
        ChannelManagerTest.Reply autoSignIn = new ChannelManagerTest.Reply();
        session.setChannelSignInListener(autoSignIn);
        ChannelManagerTest.signIn();
        assertTrue(autoSignIn.await().toString(), autoSignIn.result.isSuccess());
        assertEquals(Twitter.CHANNEL_NAME, autoSignIn.channelName);
        // Cleared so this reply does not receive later sign-ins.
        session.setChannelSignInListener(null);

        // "none" names no value, and it comes back as "NotFound".
        JSONObject values = new JSONObject(NMGTwitterUnity.nmg_twitter_getValues("[\"consumerKey\",\"userId\",\"screen_name\",\"none\"]"));
        assertEquals("TWITTER_CONSUMER_KEY", values.getString("consumerKey"));
        assertEquals(twitterId, values.getString("userId"));
        assertEquals(screenName, values.getString("screen_name"));
        assertEquals("NotFound", values.getString("none"));
    }

    @Test
    public void closingTheDialogCancelsAndTheProfileNeedsTheChannel() throws Exception {
        Session session = ChannelManagerTest.newPlayer();
        ChannelManagerTest.Reply connect = new ChannelManagerTest.Reply();
        openDialog(connect);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(Utils.getViewId(dialog.getContext(), "nm_twitter_webview_close")).performClick();
        assertEquals(-901106, connect.await().getDetailCode());
        assertFalse(dialog.isShowing());

        // the profile through the Unity bridge: not connected to Twitter, then not signed in
        final int sent = UnityPlayer.messages.size();
        // Handler number 7 is asked while signed in but not connected to Twitter, and 8 after the
        // session is reset.
        NMGTwitterUnity.nmg_twitter_requestMyProfile(7);
        session.resetSession();
        NMGTwitterUnity.nmg_twitter_requestMyProfile(8);
        final List<JSONObject> replies = new ArrayList<>();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll rescans the whole slice after the earlier count, so the list restarts
                // empty.
                replies.clear();
                for (String[] message : UnityPlayer.messages.subList(sent, UnityPlayer.messages.size())) {
                    if ("Callback".equals(message[1])) {
                        replies.add(new JSONObject(message[2]));
                    }
                }
                // Only "Callback" messages count, and exactly one is expected per request.
                return replies.size() == 2;
            }
        });
        JSONObject first = replies.get(0);
        JSONObject second = replies.get(1);
        // Replies come in request order, so the first one carries handler 7.
        assertEquals(7, first.getInt("handlerNum"));
        assertEquals(196609, first.getJSONObject("result").getInt("code"));
        assertEquals(-903001, second.getJSONObject("result").getInt("detailCode"));
    }
}
