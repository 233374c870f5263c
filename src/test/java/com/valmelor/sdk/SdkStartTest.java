/*
 * Checks what the manifest's Application start leaves in place and how the activation report is
 * sent. The first test reads GameSdk's delegate and the default uncaught-exception handler. It
 * then calls attachBaseContext again with the KY_GAME_SDK_API_IMPL meta-data changed: a named
 * class is used, while an unknown or missing name falls back to PluginHostImpl. In a process other
 * than the main one, nothing is replaced or installed. The second test grants what the channel's
 * check activity asked for and expects one /Auth/activate request, the ACTIVATED preference, and
 * no second report on a later initialize.
 */
package com.valmelor.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.valmelor.sdk.internal.CrashHandler;
import com.valmelor.sdk.internal.GameSdk;
import com.valmelor.sdk.internal.GameSdkApi;
import com.valmelor.sdk.internal.PluginGameSdkApiExport;
import com.valmelor.sdk.internal.PluginHostImpl;
import com.valmelor.sdk.internal.fx.FxGameSdkApiExport;
import com.valmelor.sdk.internal.http.ApiService;
import com.valmelor.sdk.util.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the manifest's Application start sets up, and the activation report. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    /** GameSdkApiFactoryImpl, GameSdk's main-process guard, CrashLogs.install. */
    @Test
    public void startAttachesTheConfiguredApiInTheMainProcessOnly() throws Exception {
        GameSdk sdk = GameSdk.getInstance();
        assertEquals(PluginGameSdkApiExport.class, sdk.getDelegate().getClass()); // the manifest's KY_GAME_SDK_API_IMPL
        // Kept so that the finally block can restore it after the test clears it.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);

        Context base = Device.app().getBaseContext();
        Bundle meta = Device.metaData();
        meta.putString("KY_GAME_SDK_API_IMPL", FxGameSdkApiExport.class.getName());
        KYGameSdk.attachBaseContext(base);
        assertEquals(FxGameSdkApiExport.class, sdk.getDelegate().getClass());
        meta.putString("KY_GAME_SDK_API_IMPL", "com.valmelor.sdk.internal.NoSuchApi");
        KYGameSdk.attachBaseContext(base);
        // An unknown class name falls back to PluginHostImpl rather than keeping the previous
        // delegate.
        assertEquals(PluginHostImpl.class, sdk.getDelegate().getClass());
        meta.remove("KY_GAME_SDK_API_IMPL");
        KYGameSdk.attachBaseContext(base);
        assertEquals(PluginHostImpl.class, sdk.getDelegate().getClass());

        // In another process of the app (e.g. ":remote") neither call does anything.
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
                base.getPackageName() + ":remote", Process.myPid(), null);
        shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(remote));
        meta.putString("KY_GAME_SDK_API_IMPL", FxGameSdkApiExport.class.getName());
        GameSdkApi before = sdk.getDelegate();
        KYGameSdk.attachBaseContext(base);
        assertSame(before, sdk.getDelegate());
        // Cleared, so any handler that initialize installs would show up as non-null.
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            KYGameSdk.initialize(Device.app());
            assertNull(Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            // Restored even if the assertion fails, since later tests in the same run expect
            // CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    /** Activation.reportActivate, the ACTIVATED preference. */
    @Test
    public void activationIsReportedOnceWhenThePermissionsAreThere() throws Exception {
        Device.pointStatisticsAt(server);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity check = Device.launchNext(); // the channel asks for the permissions first
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        // Nothing is reported while the permissions are still only asked for.
        assertTrue(server.received("/Auth/activate").isEmpty());

        Device.grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length]; // PERMISSION_GRANTED is 0
        // Delivered to the check activity directly, as the system would deliver it after its
        // dialog.
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        List<StandInServer.Hit> hits = server.await("/Auth/activate", 1, 10000);
        assertEquals(1, hits.size());
        assertEquals("fffffffffffffff", hits.get(0).params.get("device")); // Android 10+: no IMEI
        assertTrue(hits.get(0).params.containsKey("mac"));
        // The preference is written after the response arrives, so it is waited for.
        assertTrue(Device.waitFor(() -> Preferences.INSTANCE.getBoolean("ACTIVATED"), 10000));

        // A later start that finds the permissions granted does not report again.
        assertTrue(Device.app().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == 0);
        KYGameSdk.initialize(Device.app());
        // Waits for any request the new initialize started, so the count below cannot be taken too
        // early.
        assertTrue(Device.waitFor(() -> ApiService.getHttpClient().dispatcher().runningCallsCount() == 0, 10000));
        assertEquals(1, server.received("/Auth/activate").size());
    }
}
