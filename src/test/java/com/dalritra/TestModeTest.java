/*
 * With TQ_debugMode true and initMode rerun, login and logout go through test dialogs titled LOGIN
 * and LOGOUT. The test walks through a cancelled login (err -200) and a confirmed login whose uid
 * starts with 10001 and is reported to /usdk/test/login. Then come a confirmed logout, the CHECK
 * dialog appearing between 59 and 121 s of idle time, and a cancelled logout that ends in a killed
 * process. count() and shown() are cumulative, so the asserted numbers grow with each step.
 */
package com.dalritra;

import android.app.AlertDialog;
import android.os.Process;

import com.brarotra.CNTaiqiBridge;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.Map;

import testsupport.Device;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;

/** With TQ_debugMode true, login and logout go through the test dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TestModeTest extends Game {
    /**
     * Dialog titles, compared as text by dialog() and shown().
     */
    private static final String LOGIN = "测试登录", LOGOUT = "测试登出", CHECK = "SDK主动触发游戏逻辑";
    @Test
    public void loginAndLogoutThroughTheTestDialogs() throws Exception {
        // The meta-data is changed and initMode rerun before start(), because the Application
        // already read the manifest's false value.
        Device.metaData().putBoolean("TQ_debugMode", true);
        UPayGameUtils.initMode(Device.app());
        Device.grantPermissions(PERMISSIONS);
        start();
        CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage");

        // After initSDK the test login dialog opens by itself; its negative button answers err
        // -200.
        click(dialog(LOGIN), BUTTON_NEGATIVE);
        assertNotNull(Device.awaitUnityMessage("{\"act\":2,\"err\":-200}", 5000));

        CNTaiqiBridge.login();
        click(dialog(LOGIN), BUTTON_POSITIVE);
        JSONObject ext = new JSONObject(message("\"act\":2,\"err\":1").getString("ext"));
        assertEquals("test", ext.getString("cat"));
        assertEquals("10000", ext.getString("cid"));
        assertTrue(ext.getString("uid").startsWith("10001"));
        // utk is "abc01" plus the uid after its first five characters, e.g. uid "10001xyz" gives
        // utk "abc01xyz".
        assertEquals("abc01" + ext.getString("uid").substring(5), ext.getString("utk"));
        // The test statistics address.
        assertEquals(ext.getString("uid"), server.await("/usdk/test/login", 1, 10000).get(0).params.get("userId"));
        assertEquals(0, server.received("/usdk/online/login").size());

        // A second confirmed login posts no second check.
        CNTaiqiBridge.login();
        // Confirmed again; exactly one CHECK dialog still shows up later.
        click(dialog(LOGIN), BUTTON_POSITIVE);
        // The test login is the channel's login result: confirming the logout logs out.
        CNTaiqiBridge.logout();
        // Confirming the logout gives the first logout message.
        click(dialog(LOGOUT), BUTTON_POSITIVE);
        assertEquals(1, count("{\"act\":3,\"err\":1}"));

        // After 59 s idle there is no CHECK dialog; after 62 s more (121 s in all) there is
        // exactly one.
        Device.idleFor(59000);
        assertEquals(0, shown(CHECK));
        Device.idleFor(62000);
        assertEquals(1, shown(CHECK));
        AlertDialog check = dialog(CHECK);
        // 10001: the kept logout callback releases the user.
        click(check, BUTTON_NEGATIVE);
        // The second logout message.
        assertEquals(2, count("{\"act\":3,\"err\":1}"));
        // 10000: the kept login runs again, through the test login dialog.
        int logins = shown(LOGIN);
        click(check, BUTTON_POSITIVE);
        assertEquals(logins + 1, shown(LOGIN));

        CNTaiqiBridge.logout();
        // Cancelling the logout still sends a third logout message and kills the process, which
        // ShadowProcess records.
        click(dialog(LOGOUT), BUTTON_NEGATIVE);
        assertEquals(3, count("{\"act\":3,\"err\":1}"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Map<String, String> logout = server.await("/usdk/test/logout", 1, 10000).get(0).params;
        assertEquals(ext.getString("uid"), logout.get("userId"));
    }
}
