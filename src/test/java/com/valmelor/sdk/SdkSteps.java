/*
 * Shared setup for the SDK tests. The StandInServer starts once per class, before Robolectric's
 * Application start reads its settings, and statistics are re-pointed at it before each test.
 * Subclasses chain the steps: startGame with or without the three permissions, login through the
 * channel's Login call and the login plugin's activity, settle to wait out HTTP calls and posted
 * work, and trappingExit to run a step with System.exit turned into a returned status.
 */
package com.valmelor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.didi.virtualapk.PluginManager;
import com.valmelor.sdk.internal.http.ApiService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

import standin.StandInServer;
import testsupport.Device;

import static org.robolectric.Shadows.shadowOf;

/** The game SDK tests' stand-in server, game start and login. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkSteps {
    /**
     * Static and set once per class, so every test in a subclass sees the same server and its
     * recorded hits.
     */
    static StandInServer server;
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Before the Application starts: the SDK reads its settings once. */
    @BeforeClass
    public static void startServer() { server = StandInServer.start().pointSettingsHere(); }

    @Before
    public void pointStatistics() throws Exception { Device.pointStatisticsAt(server); }

    /** The game's activity, once the plugins are loaded. */
    static ActivityController<UnityPlayerActivity> startGame(boolean granted) throws Exception {
        if (granted) Device.grantPermissions(PERMISSIONS);
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // waitFor's outcome is ignored: after 10 seconds the game is returned whether or not the
        // login plugin loaded.
        Device.waitFor(() -> PluginManager.getInstance(Device.app()).getLoadedPlugin("com.valmelor.sdk.plugin.login") != null, 10000);
        return game;
    }

    /** Logs in as the channel does (ChannelImpl.Login: KYGameSdk.launchLogin) through the login plugin. */
    @SuppressWarnings("unchecked")
    static void login(Activity game) throws Exception {
        // The callbacks are left empty. The SDK's own receivers and plugins see the result.
        UPayGameGloableParams.newInstance.Login(game, new UPayGameLogin() {
            @Override public void onLoginSuccess(LoginResult result) { }
            @Override public void onLoginFailed() { }
        });
        Device.idle();
        // The activity the channel's Login started, built here from its intent, since started
        // activities are only recorded, not run.
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().pause().stop().destroy(); // it finishes at once: the system closes it
        Device.idle();
    }

    /** Waits until no request runs (callbacks done), then runs what they posted. */
    static void settle() throws InterruptedException {
        // Network first, then the main looper. Idling first could miss callbacks that a response
        // posts afterwards.
        Device.waitFor(() -> ApiService.getHttpClient().dispatcher().runningCallsCount() == 0, 20000);
        Device.idle();
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step with System.exit trapped, then what it posted; returns the status asked for. */
    @SuppressWarnings("removal")
    static Integer trappingExit(Step step) throws Exception {
        // A one-element array so the anonymous manager can write the status.
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            // Empty overrides let every other permission check pass, so only exit is blocked.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            // Records the code and then throws, so System.exit returns into the step as a
            // SecurityException.
            @Override public void checkExit(int code) { throw new SecurityException("exit " + (status[0] = code)); }
        });
        try {
            step.run();
            // Runs what the step posted while the trap is still set.
            Device.idle();
        } catch (RuntimeException e) {
            // A RuntimeException with no exit recorded is a real failure and is rethrown. Once an
            // exit has been recorded, the SecurityException is swallowed.
            if (status[0] == null) throw e;
        } finally {
            // Removed even on failure, so later code runs without the trap.
            System.setSecurityManager(null);
        }
        // null when the step never called exit.
        return status[0];
    }
}
