/*
 * Base class of the channel tests: one server per test class, started before and stopped after its
 * tests, plus helpers that drive the app the way a user would. start() runs the launcher's splash,
 * moves the clock past its delay and launches the game screen. runUntil, dialog and answer push
 * the flow on by launching whatever the app starts, waiting for dialogs by title and feeding
 * permission results back. message and count read the messages the app sends to the game, so
 * subclasses call start() before any bridge call.
 */
package com.dalritra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valmelor.sdk.SplashActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the channel tests share: the stand-in server, the launcher start, started screens, dialogs. */
abstract class Game {
    static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Short names for the per-permission results passed to answer().
     */
    static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;
    /**
     * Order matters: PermissionCheckTest compares the requested permissions with this array
     * through assertArrayEquals.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The launcher start: SplashActivity, then after 1.5 s the game's UnityPlayerActivity. */
    static Activity start() throws Exception {
        Device.pointStatisticsAt(server);
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Moves the scheduler 1.5 s so the splash's delayed start of the game screen fires, then
        // launches that screen.
        Device.idleFor(1500);
        return Device.launchNext();
    }

    /** Launches what the app starts until the condition holds. */
    static void runUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        // Each poll launches the next started activity before testing the condition, so flows that
        // pass through several screens (permission check, login) move on while waiting. The test
        // fails if the condition is not met within ms. launchNext throws the checked
        // ClassNotFoundException, which a BooleanSupplier cannot throw, hence the wrap.
        assertTrue(Device.waitFor(() -> {
            try {
                Device.launchNext();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        }, ms));
    }

    /** The latest dialog, waiting until it has the title. */
    static AlertDialog dialog(String title) throws InterruptedException {
        // Waits for the title, not merely for a dialog, because an earlier dialog may still be the
        // latest one.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Counts every dialog shown so far with this title, dismissed ones included, so callers
     * compare counts before and after a step.
     */
    static int shown(String title) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (title.equals(String.valueOf(shadowOf(d).getTitle()))) n++;
        }
        return n;
    }

    /** The system's answer to a permission request of the activity, as the permission screen returns it. */
    static void answer(Activity activity, int requestCode, String[] permissions, int... results) {
        // Builds the result in the shape the system permission screen returns: names and int
        // results under these two extras. The lengths need not match; PermissionCheckTest sends an
        // empty array and no results.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" prefix routes the result through Activity's dispatch
        // to onRequestPermissionsResult with this request code; idling afterwards runs what the
        // activity posts in response.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode,
                Activity.RESULT_OK, data);
        Device.idle();
    }

    static void click(AlertDialog dialog, int which) {
        // Clicking and then idling runs the button's listener and the work it posts.
        dialog.getButton(which).performClick();
        Device.idle();
    }

    /** The JSON of the first game message that contains the text. */
    static JSONObject message(String text) throws Exception {
        // Messages read "target.method {json}", e.g. "GameRoot.OnSdkMessage
        // {\"act\":1,\"err\":1}"; the regex drops the first token and its space, leaving the JSON.
        return new JSONObject(Device.awaitUnityMessage(text, 5000).replaceFirst("^\\S+ ", ""));
    }

    /**
     * Counts over every message since the start of the run, so the count only grows during a test.
     */
    static int count(String text) {
        int n = 0;
        for (String m : Device.unityMessages()) if (m.contains(text)) n++;
        return n;
    }
}
