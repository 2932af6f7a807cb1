package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JA1Test {
    /**
     * Fifteen characters, accepted; five and nine are rejected below.
     */
    private static final String PASSWORD = "secret-password";

    /**
     * Registers a code and blocks until the listener reports.
     */
    private static Result regist(String code, String password) throws Exception {
        final Result[] r = new Result[1];
        JA1.registCode(code, password, result -> r[0] = result);
        StandIn.await(() -> r[0] != null);
        return r[0];
    }

    /**
     * Returns {result, json}; json is stored before result because the wait polls only r[0].
     */
    private static Object[] verify(String code, String password) throws Exception {
        final Object[] r = new Object[2];
        JA1.verifyCode(code, password, (result, json) -> {
            r[1] = json;
            r[0] = result;
        });
        StandIn.await(() -> r[0] != null);
        return r;
    }

    @Test
    public void registeredCodeIsGivenBack() throws Exception {
        StandIn.signIn();
        String code = JA1.generateCode();
        // Generated codes are eight characters of A-Z and 0-9.
        assertTrue(code, code.matches("[A-Z0-9]{8}"));
        Result set = regist(code, PASSWORD);
        assertTrue(set.toString(), set.isSuccess());

        final Object[] got = new Object[2];
        JA1.requestRegisteredCode((result, registered) -> {
            got[1] = registered;
            got[0] = result;
        });
        StandIn.await(() -> got[0] != null);
        assertTrue(got[0].toString(), ((Result) got[0]).isSuccess());
        assertEquals(code, got[1]);
    }

    @Test
    public void verifiedCodeLoadsTheOtherPlayer() throws Exception {
        StandIn.signIn();
        String owner = Session.getInstance().getPlayerID();
        String code = JA1.generateCode();
        assertTrue(regist(code, PASSWORD).isSuccess());

        // another device: a new player
        Session.getInstance().resetSession();
        StandIn.signIn();
        // A wrong password reports NOT_FOUND_CODE.
        assertEquals(JA1.NOT_FOUND_CODE, ((Result) verify(code, "wrong-password")[0]).getCode());
        Object[] verified = verify(code, PASSWORD);
        assertTrue(verified[0].toString(), ((Result) verified[0]).isSuccess());
        JSONObject json = (JSONObject) verified[1];
        assertEquals(owner, json.getString("targetPID"));

        final Result[] loaded = new Result[1];
        // seq must come from the verify response for the same code.
        JA1.loadPlayerID(JA1.LOAD_TYPE_MOVE, code, json.getLong("seq"), result -> loaded[0] = result);
        StandIn.await(() -> loaded[0] != null);
        assertTrue(loaded[0].toString(), loaded[0].isSuccess());
        assertEquals(owner, Session.getInstance().getPlayerID());
        // Loading switches to the owner's player ID and clears the game token, so a new sign-in
        // follows.
        assertNull(Session.getInstance().getGameToken());
        StandIn.signIn(); // the session signs in as the loaded player
        assertEquals(owner, Session.getInstance().getPlayerID());
    }

    @Test
    public void codesAndPasswordsFollowTheRules() throws Exception {
        StandIn.signIn();
        String code = JA1.generateCode();
        assertEquals(JA1.INVALID_CODE_PARAM, regist("", PASSWORD).getCode());
        // ABC123 has six characters, not eight; abcd-123 has eight but uses lowercase and '-'.
        assertEquals(JA1.INVALID_CODE_LENGTH, regist("ABC123", PASSWORD).getCode());
        assertEquals(JA1.INVALID_CODE_UNUSABLE_CHAR, regist("abcd-123", PASSWORD).getCode());
        assertEquals(JA1.INVALID_PASSWORD_PARAM, regist(code, null).getCode());
        // Nine characters fails the length rule, and verify checks it as well.
        assertEquals(JA1.INVALID_PASSWORD_LENGTH, regist(code, "123456789").getCode());
        assertEquals(JA1.INVALID_PASSWORD_LENGTH, ((Result) verify(code, "short")[0]).getCode());

        // a code another player holds is refused
        assertTrue(regist(code, PASSWORD).isSuccess());
        Session.getInstance().resetSession();
        StandIn.signIn();
        // A code held by another player is DUPLICATE_CODE, and the new player has no code of its
        // own.
        assertEquals(JA1.DUPLICATE_CODE, regist(code, PASSWORD).getCode());
        final Result[] none = new Result[1];
        JA1.requestRegisteredCode((result, registered) -> none[0] = result);
        StandIn.await(() -> none[0] != null);
        assertEquals(JA1.NOT_FOUND_CODE, none[0].getCode());
    }
}
