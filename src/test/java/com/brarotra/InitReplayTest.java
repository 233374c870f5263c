package com.brarotra;

import android.app.Activity;
import android.provider.Settings;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import testsupport.Device;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** initSDK gets act 1 in either order, and replays the state reached before it. */
@RunWith(RobolectricTestRunner.class)
public class InitReplayTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    private static void initSDK() {
        CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage");
    }

    @Test
    public void actOneInEitherOrderAndTheReplays() throws Exception {
        Shell.start(server, false);
        // the permissions are missing: no init until PermissionCheckActivity got them
        initSDK();
        assertTrue(Device.unityMessages().isEmpty());
        assertEquals(CNTaiqiBridge.SDKState.None, CNTaiqiBridge.sdkState);
        Device.grantPermissions(Shell.PERMISSIONS);
        Activity check = Device.launchNext();
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        assertEquals(asList("1:1", "2:1"), Shell.step(() ->
                check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3])));

        // logged in before: logout; initialised before: act 1 and login
        assertEquals(asList("3:1"), Shell.step(InitReplayTest::initSDK));
        assertEquals(asList("1:1", "2:1"), Shell.step(InitReplayTest::initSDK));

        // a failed login is retried
        assertEquals(asList("3:1"), Shell.step(CNTaiqiBridge::logout));
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(asList("2:-200"), Shell.step(CNTaiqiBridge::login));
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "8f2c1a9e4b7d3c60");
        assertEquals(asList("2:1"), Shell.step(InitReplayTest::initSDK));

        // a failed init: -200 at once (the game is ready) and again on the replay
        assertEquals(asList("1:-200"), Shell.step(UPayGameGloableParams.init::onInitFailed));
        assertEquals(asList("1:-200"), Shell.step(InitReplayTest::initSDK));
    }
}
