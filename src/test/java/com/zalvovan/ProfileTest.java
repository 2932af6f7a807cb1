package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvovan.standin.FeaturesStandIn;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A null characterID uses the player-level overload.
     */
    private static Result setTag(String tag, String characterID) throws Exception {
        final Result[] r = new Result[1];
        if (characterID == null) {
            Profile.setTag(tag, result -> r[0] = result);
        } else {
            Profile.setTag(tag, characterID, result -> r[0] = result);
        }
        StandIn.await(() -> r[0] != null);
        return r[0];
    }

    private static List<String> requestMyTag(String characterID) throws Exception {
        final Object[] r = new Object[2];
        // Tags are stored before the result, since the wait polls only r[0].
        Profile.RequestMyTagListener listener = (result, tags) -> {
            r[1] = tags;
            r[0] = result;
        };
        if (characterID == null) {
            Profile.requestMyTag(listener);
        } else {
            Profile.requestMyTag(characterID, listener);
        }
        StandIn.await(() -> r[0] != null);
        assertTrue(r[0].toString(), ((Result) r[0]).isSuccess());
        @SuppressWarnings("unchecked")
        List<String> tags = (List<String>) r[1];
        return tags;
    }

    @Test
    public void tagsRoundTripForThePlayerAndForACharacter() throws Exception {
        StandIn.signIn();
        String tag = "vip-" + UUID.randomUUID();
        String characterTag = "lv10-" + UUID.randomUUID();
        String character = "char-" + UUID.randomUUID();
        assertTrue(setTag(tag, null).isSuccess());
        assertTrue(setTag(characterTag, character).isSuccess());

        assertTrue(requestMyTag(null).contains(tag));
        // Character tags are kept apart from player tags: only the one set for this character
        // comes back.
        assertEquals(Collections.singletonList(characterTag), requestMyTag(character));
        // An empty tag is refused with 196610.
        assertEquals(196610, setTag("", null).getCode());
    }

    @Test
    public void characterIDGoesWithEveryRequest() throws Exception {
        StandIn.signIn();
        FeaturesStandIn server = FeaturesStandIn.instance;
        // The character ID goes out as a header on every request until set back to null; the
        // finally keeps it from leaking into other tests.
        Profile.setCharacterID("hero-1");
        try {
            requestMyTag(null);
            assertEquals("hero-1", server.lastCharacterIDHeader);
        } finally {
            Profile.setCharacterID(null);
        }
        requestMyTag(null);
        assertNull(server.lastCharacterIDHeader);
    }
}
