package com.brarotra;

import android.provider.Settings;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.valmelor.sdk.KYGameSdk;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.Map;

import standin.StandInServer;
import testsupport.Device;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/** Login, logout, quitAndKill, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    @Test
    public void loginLogoutAndQuit() throws Exception {
        Shell.start(server, true);
        long start = System.currentTimeMillis();
        // act 2 with the session of the SDK's logged user
        assertEquals(asList("1:1", "2:1"), Shell.step(() -> CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage")));
        JSONObject ext = new JSONObject(Shell.json(Shell.last()).getString("ext"));
        assertEquals("valmelor", ext.getString("cat"));
        assertEquals("1000", ext.getString("cei"));
        assertEquals("8f2c1a9e4b7d3c60", ext.getString("uid"));
        assertEquals(KYGameSdk.getLoggedUser().getAccessToken(), ext.getString("utk"));
        assertEquals("1001", ext.getString("cid"));
        assertEquals("1000", ext.getString("aid"));

        // act 3, and the session's length in seconds to the statistics server
        Thread.sleep(1100);
        assertEquals(asList("3:1"), Shell.step(CNTaiqiBridge::logout));
        long seconds = (System.currentTimeMillis() - start) / 1000;
        assertNull(CNTaiqiBridge.userSessionData);
        assertEquals(CNTaiqiBridge.SDKState.InitSuccess, CNTaiqiBridge.sdkState);
        Map<String, String> logout = server.await("/online/logout", 1, 10000).get(0).params;
        assertEquals("8f2c1a9e4b7d3c60", logout.get("userId"));
        long duration = Long.parseLong(logout.get("duration"));
        assertTrue(duration >= 1 && duration <= seconds);

        // failure: the login screen cannot sign in a device without an id
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(asList("2:-200"), Shell.step(CNTaiqiBridge::login));
        assertFalse(Shell.last().contains("ext"));
        assertEquals(CNTaiqiBridge.SDKState.LoginFail, CNTaiqiBridge.sdkState);

        // the channel id split: "<channel id>###<app id>", with fallbacks
        check("123###456", "123", "456");
        check("789", "789", "aaaa");
        check("###", "cccc", "aaaa");

        // the SDK is cleaned, then the process is killed
        CNTaiqiBridge.quitAndKill();
        assertNull(UPayGameGloableParams.newInstance);
        assertNull(UPayGameGloableParams.gameActivity);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static void check(String channelId, String cid, String aid) throws Exception {
        LoginResult result = new LoginResult();
        result.setChannelId(channelId);
        new TaiqiLoginCallback(new Login()).onLoginSuccess(result);
        JSONObject ext = new JSONObject(Shell.json(Shell.last()).getString("ext"));
        assertEquals(cid, ext.getString("cid"));
        assertEquals(aid, ext.getString("aid"));
    }
}
