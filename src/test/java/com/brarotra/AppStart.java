package com.brarotra;

import android.Manifest;
import android.content.Intent;

import com.valmelor.sdk.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testsupport.Device;

/**
 * The README's start: runs the app under Robolectric as a device would, then makes the call the
 * game makes when its first scene loads. Not a test (`mvn -q test -Dtest=AppStart`).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static StandInServer server;

    /** Before the Application starts, so that the SDK's settings already point at the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        ShadowLog.stream = System.out;
        server = StandInServer.start();
        server.pointSettingsHere();
    }

    @Test
    public void start() throws Exception {
        Device.pointStatisticsAt(server);
        Device.grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        Device.idleFor(1500);
        Device.launchNext();

        CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage");
        while (Device.launchNext() != null) {
            Device.waitFor(() -> false, 500);
        }
        Device.waitFor(() -> false, 2000);
        System.out.println("The game received: " + Device.unityMessages());
        server.stop();
    }
}
