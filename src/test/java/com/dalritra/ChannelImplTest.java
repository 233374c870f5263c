/*
 * Checks two behaviours of the channel glue under Robolectric. First, a second UnityPlayerActivity
 * started from the launcher while the game already runs finishes itself, while a deep-link start
 * stays. Second, a pay request whose UPay answer has no trade number ends in one pay message with
 * err 0, no started screen and no /pay report. Both tests grant the permissions and run
 * Game.start() first, so the game screen exists before any bridge call.
 */
package com.dalritra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.brarotra.CNTaiqiBridge;
import com.brarotra.CNTaiqiPayBridge;
import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.cybelio.sdk.activity.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ChannelImpl's launcher-restart guard, and an order without a trade number. */
@RunWith(RobolectricTestRunner.class)
public class ChannelImplTest extends Game {
    /**
     * setIsTaskRoot(false) is set before setup so that the activity's creation already runs as if
     * it sat on top of a running task; setting it after setup() would come too late for onCreate.
     */
    private static Activity startGame(Intent intent) {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().get();
    }

    @Test
    public void launcherStartOverARunningTaskFinishes() throws Exception {
        Device.grantPermissions(PERMISSIONS);
        Activity running = start();
        assertFalse(running.isFinishing());
        // MAIN plus LAUNCHER over the running game makes the new activity finish during its setup.
        assertTrue(startGame(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).isFinishing());
        // A deep link is not the launcher's start: it stays.
        assertFalse(startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("aoztaiqi://open?gpath=a"))
                .addCategory(Intent.CATEGORY_LAUNCHER)).isFinishing());
    }

    @Test
    public void orderWithoutTradeNumberFails() throws Exception {
        Device.grantPermissions(PERMISSIONS);
        start();
        CNTaiqiBridge.initSDK("GameRoot", "OnSdkMessage");
        // Login must succeed (act 2, err 1) before paying; runUntil keeps launching the screens
        // the app starts until that message is in.
        runUntil(() -> count("\"act\":2,\"err\":1") >= 1, 10000);
        CNTaiqiPayBridge.initSDK("GameRoot", "OnPayMessage");
        CNTaiqiPayBridge.submitChannelData("r1", "Hero", "35_#_#Guild", 3, 120, "s1", "Zone 1", "Guild", "0", 1);
        // URL_BASE_UPAY is a static shared by every later test in the JVM, so its value is saved
        // here and restored in finally even when an assertion fails.
        String upay = Constant.URL_BASE_UPAY;
        // The UPay server answers without a trade number.
        Constant.URL_BASE_UPAY = server.url() + "/common/none.json";
        try {
            CNTaiqiPayBridge.pay(6f, "Gems", "u1", "oid-2", "app1", "cp1", "http://game.example/n", "", "60 gems", "p1");
            // Exactly one request reaches the rewritten address within 10 s.
            assertEquals(1, server.await("/common/none.json", 1, 10000).size());
            Device.waitFor(() -> count("\"act\":9") > 0, 10000);
        } finally {
            Constant.URL_BASE_UPAY = upay;
        }
        // The failed order starts no screen, gives exactly one act 9 message with err 0 and sends
        // nothing to /pay.
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        assertEquals(1, count("\"act\":9,\"err\":0"));
        assertEquals(0, server.received("/pay").size());
    }
}
