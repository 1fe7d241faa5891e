/*
 * Checks the session and points rules by calling ReplacementServer.answer directly, without a
 * screen or network. setUp gives each test a new server and alice with 250 points. ask adds token
 * t1 unless the request carries its own, and the tests read alice's row, which the server edits in
 * place.
 */
package replacement.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The session rules of the replacement server: log in, sign in once a day, points to VIP. */
public class SessionApiTest {

    private ReplacementServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, kept in a folder under the JVM temp dir.
        server = new ReplacementServer(new java.io.File(System.getProperty("java.io.tmpdir"), "session-api-test"));
        user = server.store.insert("users", new JSONObject().put("Account", "alice").put("Pass", "secret1")
                .put("Token", "t1").put("Point", 250).put("VIP", ""));
    }

    private JSONObject ask(JSONObject request) throws Exception {
        // optString keeps a Token already in the request, so a test can send a different one.
        return server.answer(request.put("Token", request.optString("Token", "t1")), null);
    }

    @Test
    public void loginChecksThePasswordAndIssuesANewToken() throws Exception {
        // A wrong password is refused with the fixed account-or-password message.
        JSONObject wrong = ask(new JSONObject().put("Type", 2001).put("Account", "alice").put("Pass", "nope"));
        assertFalse(wrong.getBoolean("result"));
        assertEquals("账号或密码错误", wrong.getString("msg"));
        JSONObject ok = ask(new JSONObject().put("Type", 2001).put("Account", "alice").put("Pass", "secret1"));
        assertTrue(ok.getBoolean("result"));
        // The login's new token is written to the row, and the old t1 then fails a Type 2004
        // request.
        assertEquals(ok.getString("Token"), user.getString("Token"));
        assertFalse(ask(new JSONObject().put("Type", 2004).put("Token", "t1")).getBoolean("result"));
    }

    @Test
    public void signInCountsOnceADay() throws Exception {
        assertTrue(ask(new JSONObject().put("Type", 2059)).getBoolean("result"));
        JSONObject again = ask(new JSONObject().put("Type", 2059));
        assertFalse(again.getBoolean("result"));
        // One sign-in adds 10 points, taking 250 to 260; the second sign-in on the same day adds
        // nothing.
        assertEquals(260, user.getInt("Point"));
        // SignDay holds today's date as SessionApi.today formats it.
        assertEquals(SessionApi.today(), ask(new JSONObject().put("Type", 2004)).getString("SignDay"));
    }

    @Test
    public void pointsBuyWholeVipDaysFromTheLaterOfTodayAndTheVipDate() throws Exception {
        // A day costs 100 points: 3 days need 300 of the 250 and are refused, 0 days are refused
        // too, and the points stay at 250.
        assertFalse(ask(new JSONObject().put("Type", 2069).put("Day", 3)).getBoolean("result"));
        assertFalse(ask(new JSONObject().put("Type", 2069).put("Day", 0)).getBoolean("result"));
        assertEquals(250, user.getInt("Point"));
        assertTrue(ask(new JSONObject().put("Type", 2069).put("Day", 2)).getBoolean("result"));
        // 2 days cost 200, leaving 50.
        assertEquals(50, user.getInt("Point"));
        // The expected date is computed with AccountApi.addDays from the row's starting VIP value
        // and 2 days.
        assertEquals(AccountApi.addDays("", 2), user.getString("VIP"));
        user.put("VIP", "2999-01-01");
        user.put("Point", 100);
        // A VIP date later than today is extended from itself: 2999-01-01 plus 1 day is
        // 2999-01-02, and the 100 points cover that one day.
        ask(new JSONObject().put("Type", 2069).put("Day", 1));
        assertEquals("2999-01-02", user.getString("VIP"));
    }
}
