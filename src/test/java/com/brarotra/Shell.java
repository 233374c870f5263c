/*
 * Drives the game's launcher start under Robolectric for the shell tests and reads back what the
 * app sent to the Unity side. start points statistics at the given server, optionally grants
 * PERMISSIONS, runs the splash, waits past its delay, takes the next started screen as the game,
 * and blocks until three SDK plugins are loaded. step counts the Unity messages already present,
 * runs an action, launches every screen it started, and turns only the new messages into "act:err"
 * pairs; json and last read single messages.
 */
package com.brarotra;

import android.Manifest;
import android.content.Intent;

import com.brarotra.aoztaiqi.UnityPlayerActivity;
import com.didi.virtualapk.PluginManager;
import com.valmelor.sdk.SplashActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.assertTrue;

/** The device side the game shell tests share: the launcher start and the game's messages. */
final class Shell {
    /**
     * The runtime permissions that start grants when granted is true; ShellTest grants the same
     * set directly.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The launcher start; then waits until the SDK has loaded its plugins (after its version check). */
    static UnityPlayerActivity start(StandInServer server, boolean granted) throws Exception {
        Device.pointStatisticsAt(server);
        if (granted) Device.grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Idles past the splash delay; ShellTest shows that nothing is started at 1450 ms and the
        // splash is finishing at 1500 ms.
        Device.idleFor(1500);
        // The cast relies on the splash's next started screen being the game activity, and fails
        // otherwise.
        UnityPlayerActivity game = (UnityPlayerActivity) Device.launchNext();
        PluginManager plugins = PluginManager.getInstance(game);
        // Each plugin is polled for up to 20 s, so a plugin that never loads fails the assertion
        // instead of returning a half-loaded game.
        for (String name : new String[]{"base", "login", "pay"}) {
            assertTrue(Device.waitFor(() -> plugins.getLoadedPlugin("com.valmelor.sdk.plugin." + name) != null, 20000));
        }
        return game;
    }

    /** Launches, as the system would, every screen the app started. */
    static void launchAll() throws Exception {
        // Repeats until launchNext returns null, so anything queued while launching is launched as
        // well.
        while (Device.launchNext() != null) {
        }
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs what the game does, launches what it started, and returns the game's messages since, as "act:err". */
    static List<String> step(Step step) throws Exception {
        // Counting first keeps messages from earlier steps out of the result.
        int from = Device.unityMessages().size();
        step.run();
        launchAll();
        List<String> all = Device.unityMessages(), acts = new ArrayList<>();
        // optInt gives 0 for a missing field, so a message with only act 3 yields "3:0"; each
        // message is parsed once per field.
        for (String m : all.subList(from, all.size())) acts.add(json(m).optInt("act") + ":" + json(m).optInt("err"));
        return acts;
    }

    /** The JSON of a game message ("Object.method {json}"). */
    static JSONObject json(String message) throws Exception {
        // Parses everything after the first space, so "Bridge.On {\"act\":1}" gives {"act":1};
        // with no space, indexOf is -1 and the whole string is parsed.
        return new JSONObject(message.substring(message.indexOf(' ') + 1));
    }

    /**
     * The most recent Unity message, or null before any was sent.
     */
    static String last() {
        List<String> all = Device.unityMessages();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
