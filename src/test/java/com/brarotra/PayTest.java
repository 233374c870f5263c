package com.brarotra;

import android.app.AlertDialog;
import android.content.Intent;

import com.valmelor.sdk.PayRequest;
import com.valmelor.sdk.internal.ktx.PayRequestKt;
import com.valmelor.sdk.plugin.pay.PayActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.StandInServer;
import testsupport.Device;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The role report, pay, and quit, as the game calls them once logged in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    @Test
    public void roleReportPayAndQuit() throws Exception {
        Shell.start(server, true);
        assertEquals(asList("1:1", "2:1"), Shell.step(() -> CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage")));
        CNTaiqiPayBridge.initSDK("PayRoot", "OnPayMessage");

        // the state tag's behaviour code (1 to 1, 3 and 6 to 2, 0 to 4, others 0), level and union
        int[][] behaviours = {{0, 4}, {3, 2}, {6, 2}, {5, 0}, {1, 1}};
        for (int[] b : behaviours) {
            CNTaiqiPayBridge.submitChannelData("r" + b[0], "Lord", "35_#_#guild", 3, 900, "s7", "Seven", "unused",
                    "1700000000", b[0]);
        }
        server.await("/updateRoleV2", behaviours.length, 10000);
        for (int[] b : behaviours) {
            assertEquals("tag " + b[0], "" + b[1], server.role("r" + b[0]).get("dataType"));
        }
        Map<String, String> role = server.role("r1");
        assertEquals("35", role.get("roleLevel"));
        assertEquals("guild", role.get("union"));
        assertEquals("900", role.get("coin_num"));
        assertEquals("3", role.get("vip"));
        assertEquals("s7", role.get("serverID"));
        // a role in no union: the trailing empty union is kept
        CNTaiqiPayBridge.submitChannelData("r9", "Solo", "18_#_#", 3, 900, "s7", "Seven", "unused", "1700000000", 1);
        server.await("/updateRoleV2", behaviours.length + 1, 10000);
        assertEquals("18 ", server.role("r9").get("roleLevel") + " " + server.role("r9").get("union"));

        // unpaid by default; the request in fen (rounded), its order the UPay trade number
        PayRequest request = pay("GAME-1");
        assertEquals(1999, request.getAmount());
        JSONObject unpaid = Shell.json(Shell.last());
        assertEquals(9, unpaid.getInt("act"));
        assertEquals(0, unpaid.getInt("err"));
        assertEquals("GAME-1", unpaid.getString("oid"));

        PayActivity.setPaying(true);
        request = pay("GAME-2");
        JSONObject paid = Shell.json(Shell.last());
        assertEquals(1, paid.getInt("err"));
        assertEquals(request.getOrderId(), paid.getString("msg"));
        assertEquals("GAME-2", paid.getString("oid"));
        Map<String, String> report = server.await("/online/pay", 1, 10000).get(0).params;
        assertEquals(request.getOrderId(), report.get("transId"));
        assertEquals("GAME-2", report.get("markMsg"));

        // the exit guide; leaving sends act 12 with err 1
        CNTaiqiPayBridge.tryQuit();
        Device.launchNext();
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(asList("12:1"), Shell.step(() -> guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
    }

    /** The game's pay call; returns the request that reached the pay plugin, once its answer came back. */
    private static PayRequest pay(String orderId) throws Exception {
        int before = Device.unityMessages().size();
        CNTaiqiPayBridge.pay(19.99f, "60 gems", "8f2c1a9e4b7d3c60", orderId, "1000", "cp1",
                "http://game.example/notify", "", "60 gems for 19.99", "gems60");
        assertTrue(Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(Device.app()).peekNextStartedActivity();
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        PayRequest request = PayRequestKt.PayRequest(intent.getStringExtra("PAY_REQUEST_JSON"));
        assertTrue(request.getOrderId().startsWith("U"));
        Device.launchNext();
        assertEquals(before + 1, Device.unityMessages().size());
        return request;
    }
}
