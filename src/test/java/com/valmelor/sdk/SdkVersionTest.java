package com.valmelor.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.didi.virtualapk.PluginManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmelor.sdk.internal.PluginHostFactory;
import com.valmelor.sdk.internal.http.ApiService;
import com.valmelor.sdk.plugin.base.service.VersionUpgradeService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version check at the Application's start. The SDK server is reached through a slow
 * link (a gate this test opens) so that the device's plugin files can be described before the
 * answer arrives, as a device that already holds them would.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first start finds no plugin loaded: the plugin manager lives as long as the process
public class SdkVersionTest {
    /**
     * Started once for the class; both tests and the relay use this same instance.
     */
    private static StandInServer server;
    /**
     * Starts with no permits, so the relay blocks each version request until a test calls release;
     * each release lets exactly one request through, and each test releases one.
     */
    private static final Semaphore versionAnswers = new Semaphore(0);
    /**
     * Static, so it is never cleared between tests; only the first test reads it.
     */
    private static final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws IOException {
        server = StandInServer.start().pointSettingsHere();
        // base and login keep the version 1 that reset gives them, while pay, center and stats are
        // listed at 2.
        server.appVersion(2, "2.0").plugin("pay", 2).plugin("center", 2).plugin("stats", 2); // the app is versionCode 1
        // The stats file listed at version 2 cannot be had: the server answers /plugins/stats with
        // 404 and no body.
        server.status("/plugins/stats", 404);
        // A cached pool gives every exchange its own thread, so a version request waiting for a
        // permit does not stall other requests through the relay.
        HttpServer link = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        link.createContext("/", SdkVersionTest::relay);
        link.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        link.start();
        // Set after pointSettingsHere has run, so only requests to the fx URL pass through the
        // relay and its gate; the other settings still point straight at the server.
        System.setProperty("valmelor.fx.url", "http://127.0.0.1:" + link.getAddress().getPort() + "/");
    }

    /**
     * Copies method, Content-Type and body to the same path and query on the server, then copies
     * status, Content-Type and body back. An interrupted wait for a permit answers 503 with no
     * body, and the exchange is closed in every case.
     */
    private static void relay(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestURI().getPath().endsWith("/updategame_v3")) versionAnswers.acquire();
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(readAll(ex.getRequestBody()));
            }
            byte[] body = readAll(c.getInputStream());
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            ex.sendResponseHeaders(c.getResponseCode(), body.length);
            ex.getResponseBody().write(body);
        } catch (InterruptedException e) {
            ex.sendResponseHeaders(503, -1);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    @Test
    public void versionCheckLoadsOrUpgradesPluginsAndOffersTheNewApp() throws Exception {
        Device.pointStatisticsAt(server);
        // Each callback appends a tag, so the list keeps the order in which the SDK reported, and
        // the assertions compare that order exactly.
        KYGameSdk.registerEventsReceiver(new EventsReceiver() {
            @Override public void onLoginSuccess(UserInfo user) { events.add("login"); }
            @Override public void onLoginFailure() { events.add("loginFailure"); }
            @Override public void onLogout() { events.add("logout"); }
            @Override public void onPaySuccess() { events.add("paid"); }
            @Override public void onPayFailure(String msg) { events.add("payFailure:" + msg); }
            @Override public void onExitGame() { events.add("exit"); }
        });
        android.app.Application app = Device.app();
        PluginManager plugins = PluginManager.getInstance(app);

        // Until the check answers no plugin is loaded: login, pay and the exit guide fail softly.
        KYGameSdk.launchLogin();
        // Calls the host's success callback directly, as a plugin would, so "login" follows the
        // "loginFailure" that launchLogin produced without a login plugin.
        PluginHostFactory.newInstance().create().onLoginSuccess(new UserInfo("u31", "t31", null, true, 30, 0));
        KYGameSdk.launchPay(new PayRequest.Builder(600).setOrderId("o").setProductId("p").setProductName("n")
                .setProductDesc("d").setServerId("s").setServerName("S").setRoleId("r").setRoleName("R").build());
        KYGameSdk.handleExitGame();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("loginFailure", "login", "payFailure:插件资源未加载"), events);

        // isUpgradeNeeded: the assets' pay v1 < 2 is downloaded; login v1 = 1 is kept; center, unreadable (0), is kept;
        // stats v2 is not there (404): its v1 stays and loads.
        File dir = app.getDir("plugins-" + BuildKt.getSdkVersionName(), Context.MODE_PRIVATE);
        Files.write(new File(dir, "center.apk").toPath(), "not an APK".getBytes(StandardCharsets.UTF_8));
        versionAnswers.release();
        String[] names = {"base", "login", "pay", "center", "stats"};
        // Also waits until ApiService's client has no call in flight, so the server has recorded
        // every request before the counts below are read; the wait gives up after 20 s.
        assertTrue(Device.waitFor(() -> Arrays.stream(names).allMatch(n -> plugins.getLoadedPlugin("com.valmelor.sdk.plugin." + n) != null)
                && ApiService.getHttpClient().dispatcher().runningCallsCount() == 0, 20000));
        assertEquals(1, server.received("/plugins/pay").size());
        assertTrue(server.received("/plugins/login").isEmpty());
        assertTrue(server.received("/plugins/center").isEmpty());
        assertEquals("stand-in plugin pay v2", new String(Files.readAllBytes(new File(dir, "pay.apk").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(readAll(app.getAssets().open("xinkuaisdk/plugins/login")), Files.readAllBytes(new File(dir, "login.apk").toPath()));
        assertArrayEquals(readAll(app.getAssets().open("xinkuaisdk/plugins/stats")), Files.readAllBytes(new File(dir, "stats.apk").toPath()));

        // The newer app (2 > 1) is offered once the game's activity is there: update ...
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Drains every pending started activity, so the next one read after the click is the
        // download and not something started earlier.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the channel's permission screen: not this test's concern
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper, which is when the service start gets
        // recorded.
        Device.idle();
        Intent upgrade = shadowOf(app).peekNextStartedService();
        assertEquals(VersionUpgradeService.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(2, upgrade.getIntExtra("VERSION_CODE", 0));
        Device.startNextService();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The URL comes from the server's answer: versionCode 2 gives <server>/download/app-2.apk.
        // It names the server rather than the relay, because the server builds it from its own
        // port.
        assertEquals(server.url() + "/download/app-2.apk", download.getDataString());
        assertTrue(events.stream().noneMatch("exit"::equals));

        // ... or exit the game, offered again with each new game activity.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The negative button ends the game; Device.idle runs the posted work before the last
        // event is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertEquals("exit", events.get(events.size() - 1));
    }

    /** The answer finds the game's screen up: the dialog shows at once, on the main thread. */
    @Test
    public void whileTheGameRunsTheNewAppIsOfferedAtOnce() throws Exception {
        Device.pointStatisticsAt(server);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Robolectric gives this test a fresh Application, whose version request waits at the
        // relay. The permit is released only after the activity is built, so the answer arrives
        // with the screen already up.
        versionAnswers.release();
        // waitFor idles the main looper between polls, which is where the dialog gets shown.
        assertTrue(Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        assertEquals("版本升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
