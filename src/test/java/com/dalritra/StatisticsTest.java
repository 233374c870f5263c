/*
 * Follows one session and checks what the statistics server receives. The login report carries the
 * uid and token from the act 2 message. The pay report carries the trade number that act 9
 * returned. The logout report carries the session duration in seconds. one() waits for exactly one
 * hit on a path and returns its parameters, so each report is checked after the game message that
 * caused it.
 */
package com.dalritra;

import com.brarotra.CNTaiqiBridge;
import com.brarotra.CNTaiqiPayBridge;
import com.valmelor.sdk.plugin.pay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.*;

/** Login, pay report, trade number and logout duration reach the statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends Game {
    /**
     * await collects hits on the path for up to 10 s; anything but exactly one hit fails, with the
     * path as the message.
     */
    private static Map<String, String> one(String path) throws InterruptedException {
        List<StandInServer.Hit> hits = server.await(path, 1, 10000);
        assertEquals(path, 1, hits.size());
        return hits.get(0).params;
    }

    @Test
    public void loginPayAndLogoutAreReported() throws Exception {
        Device.grantPermissions(PERMISSIONS);
        start();
        CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage");
        runUntil(() -> count("\"act\":2,\"err\":1") == 1, 10000);
        // ext is a JSON string inside the message's JSON, hence the second parse.
        JSONObject ext = new JSONObject(message("\"act\":2").getString("ext"));
        Map<String, String> login = one("/usdk/online/login");
        assertEquals(ext.getString("uid"), login.get("userId"));
        assertEquals(ext.getString("utk"), login.get("token"));
        assertEquals("2", login.get("type"));

        CNTaiqiPayBridge.initSDK("GameRoot", "OnPayMessage");
        CNTaiqiPayBridge.submitChannelData("r1", "Hero", "35_#_#Guild", 3, 120, "s1", "Zone 1", "Guild", "0", 1);
        PayActivity.setPaying(true);
        CNTaiqiPayBridge.pay(6.5f, "Gems", "u1", "oid-1", "app1", "cp1", "http://game.example/n", "", "60 gems", "p1");
        runUntil(() -> count("\"act\":9") == 1, 10000);
        // One trade-number request; the act 9 message then has err 1 and, as msg, U followed by 20
        // digits.
        assertEquals(1, server.received("/genTransId.json").size());
        JSONObject paid = message("\"act\":9");
        assertEquals(1, paid.getInt("err"));
        assertTrue(paid.getString("msg").matches("U\\d{20}"));
        PayActivity.setPaying(false);
        Map<String, String> pay = one("/usdk/online/pay");
        assertEquals(paid.getString("msg"), pay.get("transId"));
        // The float 6.5f is reported as "6.5", and the game's order id goes as markMsg.
        assertEquals("6.5", pay.get("amount"));
        assertEquals("oid-1", pay.get("markMsg"));
        assertEquals("1001", pay.get("channelId"));

        // 2.1 s of real time makes the whole-second duration at least 2; the assertion message
        // shows the actual value on failure.
        Thread.sleep(2100);
        CNTaiqiBridge.logout();
        runUntil(() -> count("\"act\":3") == 1, 10000);
        Map<String, String> logout = one("/usdk/online/logout");
        assertEquals(ext.getString("uid"), logout.get("userId"));
        assertEquals("13", logout.get("type"));
        assertTrue(logout.get("duration"), Integer.parseInt(logout.get("duration")) >= 2);
        // Online mode: nothing went to the test address.
        assertEquals(0, server.received("/usdk/test/").size());
    }
}
