/*
 * Exercises KYGameSdk's public calls end to end. Before each test, startGame builds
 * UnityPlayerActivity, waits up to 20 seconds for the base, login and pay plugins, and drains the
 * activities started so far. After that, nextStarted sees only what the test's own call opens. One
 * EventsReceiver, registered once per class run, adds a short tag per SDK event to events;
 * startGame clears the list, and assertions compare it with the expected sequence.
 * Device.launchNext runs the next started activity, which is how the login, pay, exit-guide and
 * emulator screens give their answers.
 */
package com.valmelor.sdk;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.didi.virtualapk.PluginManager;
import com.google.gson.Gson;
import com.valmelor.sdk.internal.Endpoints;
import com.valmelor.sdk.internal.http.ApiService;
import com.valmelor.sdk.plugin.base.ui.RealNameAuthActivity;
import com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game SDK's calls (KYGameSdk) through the plugin host and its plugin stand-ins,
 * after the manifest's Application started it and the game's activity was created. The channel is
 * left waiting for the permissions, so only this test's receiver hears the SDK's events.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkHostTest {
    private static final String UID = "8f2c1a9e4b7d3c60"; // the device's Android id (DeviceIdentity)
    private static StandInServer server;
    private static final List<String> events = new ArrayList<>();
    /**
     * Static, so the receiver is registered only once, however many tests run. It then stays
     * registered for every later test.
     */
    private static boolean listening;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    @Before
    public void startGame() throws Exception {
        // Re-pointed before each test, ahead of the reset and the game start.
        Device.pointStatisticsAt(server);
        server.reset();
        // Served before the activity starts, because the update check happens during that start.
        server.serve("/index/updategame_v3", "{\"result\":0,\"error\":\"\"}"); // no list: the plugins as they are
        events.clear();
        if (!listening) {
            listening = true;
            KYGameSdk.registerEventsReceiver(new EventsReceiver() {
                @Override public void onLoginSuccess(UserInfo user) { events.add("login:" + user.getUserId()); }
                @Override public void onLoginFailure() { events.add("loginFailure"); }
                @Override public void onLogout() { events.add("logout"); }
                @Override public void onPaySuccess() { events.add("paid"); }
                @Override public void onPayFailure(String msg) { events.add("payFailure:" + msg); }
                @Override public void onExitGame() { events.add("exit"); }
                @Override public void onRealnameAuthSuccess(int age) { events.add("realname:" + age); }
            });
        }
        // setup takes the game activity through create, start and resume, which is what starts the
        // plugin loading waited on below.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        PluginManager plugins = PluginManager.getInstance(Device.app());
        assertTrue("plugins loaded", Device.waitFor(() -> plugins.getLoadedPlugin("com.valmelor.sdk.plugin.base") != null
                && plugins.getLoadedPlugin("com.valmelor.sdk.plugin.login") != null
                && plugins.getLoadedPlugin("com.valmelor.sdk.plugin.pay") != null, 20000));
        // Each getNextStartedActivity call consumes one intent. Emptying the queue here leaves
        // later peeks to see only intents started by the test.
        while (shadowOf(Device.app()).getNextStartedActivity() != null) {
            // the channel's permission screen: not this test's concern
        }
    }

    private static String nextStarted() {
        // peek leaves the intent queued so Device.launchNext can still start it. null means
        // nothing was started.
        Intent intent = shadowOf(Device.app()).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Expects the login screen to be the next started activity. Returns whatever user the SDK
     * holds after that screen runs, which is null if it did not log in.
     */
    private static UserInfo login() throws Exception {
        KYGameSdk.launchLogin();
        assertEquals(Endpoints.LOGIN_ACTIVITY, nextStarted());
        Device.launchNext();
        return KYGameSdk.getLoggedUser();
    }

    @Test
    public void loginAndLogoutGoThroughTheLoginPlugin() throws Exception {
        assertFalse(KYGameSdk.isLogged());
        assertNull(KYGameSdk.getLoggedUser());

        UserInfo user = login();
        assertTrue(KYGameSdk.isLogged());
        assertEquals(UID, user.getUserId());
        assertFalse(user.getAccessToken().isEmpty());

        KYGameSdk.launchLogin(); // already logged in: a failure, no second screen
        assertNull(nextStarted());
        assertTrue(KYGameSdk.isLogged());

        KYGameSdk.logout();
        assertFalse(KYGameSdk.isLogged());
        assertNull(KYGameSdk.getLoggedUser());
        // One entry per event, in order. The second launchLogin added loginFailure, not a second
        // login.
        assertEquals(Arrays.asList("login:" + UID, "loginFailure", "logout"), events);
    }

    /** PayRequestChecker's order, the first missing (null or empty) field named. */
    @Test
    public void payFailsWithItsReasonOrOpensThePayPlugin() throws Exception {
        // Before login the pay request fails with the not-logged-in text, before any field is
        // checked.
        KYGameSdk.launchPay(new PayRequest.Builder(600).setOrderId("o-1").build());
        assertEquals(Arrays.asList("payFailure:未登录"), events);
        login();
        events.clear();

        PayRequest.Builder b = new PayRequest.Builder(600).setProductDesc(""); // empty counts as missing
        String[] fields = {"orderId", "productId", "productName", "productDesc", "serverId", "serverName", "roleId", "roleName"};
        Runnable[] fill = {() -> b.setOrderId("o-34"), () -> b.setProductId("gem60"), () -> b.setProductName("60 gems"),
                () -> b.setProductDesc("a bag of gems"), () -> b.setServerId("s1"), () -> b.setServerName("One"),
                () -> b.setRoleId("r1"), () -> b.setRoleName("Ayla")};
        List<String> expected = new ArrayList<>();
        // Each pass builds with the first i fields filled, so the failure names fields[i], and
        // then fills that field. Pass 0 fails on orderId. Pass 3 fails on productDesc even though
        // it was set, because it is still empty.
        for (int i = 0; i < fields.length; i++) {
            KYGameSdk.launchPay(b.build());
            expected.add("payFailure:" + fields[i] + " is null.");
            fill[i].run();
        }
        assertEquals(expected, events);
        // None of the eight failing attempts opened a screen.
        assertNull(nextStarted());

        KYGameSdk.launchPay(b.build());
        Intent intent = shadowOf(Device.app()).peekNextStartedActivity();
        assertEquals(Endpoints.PAY_ACTIVITY, intent.getComponent().getClassName());
        PayRequest sent = new Gson().fromJson(intent.getStringExtra(Endpoints.PAY_REQUEST_JSON_KEY), PayRequest.class);
        // Compared by toString: the JSON extra has to round-trip through Gson to a request equal
        // to a fresh build.
        assertEquals(b.build().toString(), sent.toString());
        events.clear();
        Device.launchNext(); // the pay plugin stand-in answers unpaid
        assertEquals(Arrays.asList("payFailure:未支付"), events);
    }

    @Test
    public void realnameAuthNeedsALoginAndRunsOnce() throws Exception {
        // Checked on the calling thread: before login, the call throws at once.
        try {
            KYGameSdk.launchRealnameAuth();
            fail("logged out");
        } catch (IllegalStateException expected) {
            assertEquals("必须在登录后调用", expected.getMessage());
        }
        UserInfo user = login();
        assertFalse(user.isRealnameAuth());

        KYGameSdk.launchRealnameAuth();
        Intent intent = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Endpoints.REALNAME_AUTH_ACTIVITY, intent.getComponent().getClassName());
        // 4 is the value this call sets. A missing extra would read as the default, 0.
        assertEquals(4, intent.getIntExtra("SCENE", 0));
        // the user passes the check as a 20-year-old
        Robolectric.buildActivity(RealNameAuthActivity.class, intent.putExtra(RealNameAuthActivity.EXTRA_AGE, 20)).setup();
        assertTrue(user.isRealnameAuth());
        assertEquals(20, user.getAge());
        // Taken from the end of the list, because the login added its own event earlier.
        assertEquals("realname:20", events.get(events.size() - 1));

        KYGameSdk.launchRealnameAuth(); // already real-named: nothing opens
        assertNull(nextStarted());
    }

    @Test
    public void exitGuideTellsTheReceiversOnlyWhenConfirmed() throws Exception {
        KYGameSdk.handleExitGame();
        assertEquals(Endpoints.EXIT_GUIDE_ACTIVITY, nextStarted());
        Device.launchNext();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // keep playing
        // Runs the work posted by the click before checking that no exit was reported.
        Device.idle();
        assertTrue(events.isEmpty());

        KYGameSdk.handleExitGame();
        Device.launchNext();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Arrays.asList("exit"), events);
    }

    @Test
    public void roleReportCarriesTheEmulatorFlagAnd1305ClosesTheGame() throws Exception {
        RoleInfo role = new RoleInfo.Builder(1).setCpUid(UID).setRoleId("r37").setRoleName("Ayla").setRoleGrade(12)
                .setServerId("s1").setServerName("One").setVipGrade(3).setVirtualCurrencyAmount(50).setUnion("guild").build();
        KYGameSdk.reportRoleInfo(role); // logged out: not sent
        login();
        events.clear();
        // From here the server refuses role reports flagged as coming from an emulator. That
        // refusal is what makes the SDK open NotSupportEmulatorActivity.
        server.refuseEmulators(true);

        // Robolectric's device has no dialer: an emulator
        KYGameSdk.reportRoleInfo(role);
        // Waits up to 10 seconds for the first report. Its params show the flag and the ids the
        // SDK adds, with the same isid as its other requests.
        Map<String, String> sent = server.await("/index/updateRoleV2", 1, 10000).get(0).params;
        assertEquals("1", sent.get("emulator"));
        assertEquals("r37", sent.get("roleID"));
        assertEquals(UID, sent.get("issue_uid"));
        assertEquals("2000", sent.get("isid"));
        assertTrue(Device.waitFor(() -> NotSupportEmulatorActivity.class.getName().equals(nextStarted()), 10000));
        Device.launchNext();
        assertEquals("游戏不支持在模拟器上运行", ShadowToast.getTextOfLatestToast());
        // The emulator screen ends the game, so the receivers hear exit.
        assertEquals(Arrays.asList("exit"), events);

        // a phone that dials is no emulator: reported as such, and the game goes on
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.DialtactsActivity";
        // The resolve info is tied to this exact intent. The expected flag of 0 below shows that
        // the SDK's dial check resolves it.
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086")), dialer);
        KYGameSdk.reportRoleInfo(role);
        assertEquals("0", server.await("/index/updateRoleV2", 2, 10000).get(1).params.get("emulator"));
        // Waits for the HTTP dispatcher to go idle, so the response has been handled before
        // checking that no screen opened.
        assertTrue(Device.waitFor(() -> ApiService.getHttpClient().dispatcher().runningCallsCount() == 0, 10000));
        assertNull(nextStarted());
        // Exactly the two reports were sent, with no repeat after the accepted one.
        assertEquals(2, server.received("/index/updateRoleV2").size());
    }
}
