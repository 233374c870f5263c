/*
 * Starts the game logged in, takes the DurationStatsService it started and moves the looper clock
 * in steps of 60, 60 and 30 s before sending the game to the background. The server must then hold
 * durations 60, 60 and 30 in that order. Further idle time, a return to the foreground and a
 * logout add no report. settle() runs after each step before anything is checked.
 */
package com.valmelor.sdk;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.valmelor.sdk.internal.stats.DurationStatsService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.*;

import standin.StandInServer;
import testsupport.Device;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/**
 * DurationStatsService reports play time (/Health/gameDuration) every 60 s while logged in,
 * once more on going to the background and then no more; nothing while logged out.
 */
// It measures with System.currentTimeMillis: instrumented, that is the looper's clock, which
// idleFor moves, as a device's clock moves with its uptime.
@Config(instrumentedPackages = "com.valmelor.sdk.internal.stats")
public class SdkDurationStatsTest extends SdkSteps {

    @Test
    public void playTimeEveryMinuteWhileLoggedInAndOnBackground() throws Exception {
        ActivityController<UnityPlayerActivity> game = startGame(true);
        login(game.get());
        DurationStatsService service = (DurationStatsService) Device.startNextService();
        service.onForeground(); // a foreground event while its run is pending: still one run a minute
        // Two full minutes give two reports of 60; the last 30 s is reported only when the game
        // stops.
        for (int ms : new int[]{60000, 60000, 30000}) {
            Device.idleFor(ms);
            settle();
        }
        game.pause().stop();
        settle();
        assertEquals(asList("60", "60", "30"), durations());

        // 120 s in the background and 120 s after logout add nothing, so three reports remain.
        Device.idleFor(120000);
        game.restart().resume();
        KYGameSdk.logout();
        Device.idleFor(120000);
        settle();
        assertEquals(3, durations().size());
    }

    /**
     * Durations in the order the server received them.
     */
    private static List<String> durations() {
        List<String> out = new ArrayList<>();
        for (StandInServer.Hit hit : server.received("/Health/gameDuration")) out.add(hit.params.get("duration"));
        return out;
    }
}
