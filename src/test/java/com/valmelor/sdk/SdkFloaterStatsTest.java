/*
 * Drives one PluginHost from PluginHostFactory through a whole game session and checks which
 * floater and event-stats calls reach the plugins, and in what order. plugin builds a proxy that
 * implements both Floater and EventStats and adds one text line per call to the static calls log.
 * take drains that log, so each assertEquals sees only the calls made since the one before it. The
 * single test depends on its step order: stats are added before the game starts, permissions are
 * granted before more stats are added, and the floater is set before login.
 */
package com.valmelor.sdk;

import android.app.Activity;
import android.content.Context;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.valmelor.sdk.internal.*;
import com.valmelor.sdk.internal.floater.*;
import com.valmelor.sdk.internal.stats.EventStats;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * Through PluginHostFactory as plugins use it: the floater shows on login, follows pause,
 * resume, toggle and update, and is hidden and dropped on logout. Event stats are kept once each,
 * initialized once the permissions are held, and get each event in the order they were registered.
 */
public class SdkFloaterStatsTest extends SdkSteps {
    /**
     * Static, so every proxy's handler writes to one log. It keeps entries until take clears it,
     * so steps run without a take would have their calls merged.
     */
    private static final List<String> calls = new ArrayList<>();

    @Test
    public void floaterAndStatsFollowTheGame() throws Exception {
        PluginHost host = PluginHostFactory.newInstance().create();
        EventStats a = (EventStats) plugin("a"), b = (EventStats) plugin("b");
        // a is passed twice and b is added twice below. The log still shows one entry per event
        // for each, so a plugin is kept only once.
        host.addEventStats(a, a);
        host.onPaySuccess(600, PayChannel.TENCENT); // before the game's channel, which expects its own order
        ActivityController<UnityPlayerActivity> game = startGame(true);
        // not initialized without the permissions; no logged user: register time 0
        assertEquals(asList("a.onPayed 600 0 TENCENT", "a.onGameResumed UnityPlayerActivity"), take());
        // Answering the request code with all three granted is what initializes the stats held so
        // far. b, added afterwards, is initialized as soon as it is added.
        KYGameSdk.onRequestPermissionsResult(233, PERMISSIONS, new int[]{0, 0, 0});
        host.addEventStats(b);
        host.addEventStats(b);
        assertEquals(asList("a.initialize", "b.initialize"), take());

        // FloaterWrapper wraps the proxy. The log shows its calls passing through to the proxy,
        // with the game activity as their argument.
        host.setFloaterImpl(new FloaterWrapper((Floater) plugin("f")));
        login(game.get());
        game.pause().resume();
        host.toggleFloater();
        host.updateFloater();
        // The login entry carries the user id the login plugin yields on this device. on is how
        // the log writes an Activity argument: its simple class name.
        String login = "onLoginSuccess 8f2c1a9e4b7d3c60", on = " UnityPlayerActivity";
        assertEquals(asList("a." + login, "b." + login, "f.show" + on, "f.onPause", "a.onGamePaused" + on, "b.onGamePaused" + on,
                "f.onResume", "a.onGameResumed" + on, "b.onGameResumed" + on, "f.toggle", "f.update"), take());

        KYGameSdk.reportRoleInfo(new RoleInfo.Builder(1).setRoleGrade(35).setRoleId("r1").build());
        host.onNewRegisterUser();
        KYGameSdk.logout();
        // After logout this toggle logs nothing, and the next login logs no f.show. The floater
        // was hidden and dropped, and none is set again.
        host.toggleFloater();
        login(game.get());
        host.onExitGame();
        assertEquals(asList("a.onRoleUpgraded 35", "b.onRoleUpgraded 35", "a.onRegister", "b.onRegister", "f.hide",
                "a." + login, "b." + login, "a.onExit", "b.onExit"), take());
    }

    /**
     * Copies the log and then clears it, so each assertion covers exactly the calls since the
     * previous take.
     */
    private static List<String> take() {
        List<String> out = new ArrayList<>(calls);
        calls.clear();
        return out;
    }

    /** A plugin's floater and stats, noting each call. */
    private static Object plugin(String name) {
        // One proxy serves both interfaces. equals, hashCode and toString are answered here and
        // never logged, so the host can store and compare a plugin without adding entries.
        return Proxy.newProxyInstance(Floater.class.getClassLoader(), new Class<?>[]{Floater.class, EventStats.class}, (self, m, args) -> {
            if (m.getName().equals("equals")) return self == args[0];
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("hashCode") ? name.hashCode() : name;
            String call = name + "." + m.getName();
            for (Object arg : args == null ? new Object[0] : args) {
                // An Activity is logged by its simple class name, any other Context is left out,
                // and everything else is logged by toString. For example, onPayed with 600 and 0
                // is logged as "a.onPayed 600 0" followed by the channel.
                call += arg instanceof Activity ? " " + arg.getClass().getSimpleName() : arg instanceof Context ? "" : " " + arg;
            }
            calls.add(call);
            return null;
        });
    }
}
