/*
 * Calls the Kotlin device helpers directly on the Robolectric application. The Android id and a
 * real MAC are kept after the first read, so later changes to settings or Wi-Fi don't alter them.
 * The user agent comes from WebView settings even when read off the main thread. A resolvable dial
 * intent turns isEmulator false. getUriForFile maps only files under the configured roots.
 * Finally, KYGameSdk logs under its tag only while logging is enabled.
 */
package com.valmelor.sdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.net.wifi.*;
import android.provider.Settings;
import android.webkit.WebView;

import com.valmelor.sdk.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.concurrent.FutureTask;

import testsupport.Device;

import static com.valmelor.sdk.util.DeviceKtKt.*;
import static com.valmelor.sdk.util.FileProviderKtKt.getUriForFile;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device info as plugins read it: the Android id and a real MAC (not the placeholder) kept
 * from the first read; a device that dials is no emulator; files under ky_file_paths.xml's roots get
 * URIs of the manifest's KYFileProvider, others none. The SDK logs only when enabled.
 */
public class SdkDeviceInfoTest extends SdkSteps {

    @Test
    public void deviceInfoAndLogSwitch() throws Exception {
        Application app = Device.app();
        assertEquals("8f2c1a9e4b7d3c60", getAndroidId(app));
        // Changing ANDROID_ID after the first read doesn't change the returned id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0");
        assertEquals("8f2c1a9e4b7d3c60", getAndroidId(app));
        assertEquals("fffffffffffffff", getImei(app));

        // With no Wi-Fi info the placeholder comes back and is not kept. The first real MAC is
        // returned and kept; a later change is ignored.
        assertEquals("02:00:00:00:00:00", getMacAddress(app));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:5e:60:11:22:33");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("a4:5e:60:11:22:33", getMacAddress(app));
        shadowOf(wifi).setMacAddress("b8:27:eb:44:55:66");
        assertEquals("a4:5e:60:11:22:33", getMacAddress(app));

        // Clearing the kept value makes getUserAgent build it again, here on a thread of its own;
        // the result must equal a fresh WebView's string.
        Preferences.INSTANCE.putString("UA", null); // none kept: a request reads it, on OkHttp's thread
        FutureTask<String> request = new FutureTask<>(() -> getUserAgent(app));
        new Thread(request).start();
        assertEquals(new WebView(app).getSettings().getUserAgentString(), request.get());

        // By default nothing resolves the dial intent, so the device counts as an emulator;
        // registering a dialer for the tel: intent changes that.
        assertTrue(isEmulator(app));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = dialer.activityInfo.name = "com.android.dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")), dialer);
        assertFalse(isEmulator(app));

        // With logging off, logout writes nothing under the tag; with logging on, its first entry
        // is "logout.".
        KYGameSdk.setLogEnabled(false);
        KYGameSdk.logout();
        assertTrue(ShadowLog.getLogsForTag("ValmeLorGameSdk").isEmpty());
        KYGameSdk.setLogEnabled(true);
        KYGameSdk.logout();
        assertEquals("logout.", ShadowLog.getLogsForTag("ValmeLorGameSdk").get(0).msg);

        // A file under the files root maps to the "files" path of the FileProvider authority; a
        // file under databases is outside every root and throws IllegalArgumentException.
        assertEquals("content://com.brarotra.aoztaiqi.KYGameSdk.FileProvider/files/shots/a.png",
                getUriForFile(app, new File(app.getFilesDir(), "shots/a.png")).toString());
        try {
            getUriForFile(app, new File(app.getDataDir(), "databases/d.db"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
