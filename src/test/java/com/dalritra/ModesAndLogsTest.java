/*
 * Covers UPayGameUtils.initMode, which turns two meta-data keys into two preferences and a static
 * flag; the time zone text and the notice URL prefix; and LogHelper's three outputs with the
 * pruning of its per-day log folders. The mode test rewrites the app's meta-data Bundle and calls
 * initMode directly. The file test creates folders with backdated mtimes to trigger pruning. The
 * upload test uses the full launcher start and checks the one record sent to the server.
 */
package com.dalritra;

import android.content.Context;
import android.os.Bundle;

import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.FileHelper;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.*;

/** Debug and log modes, LogHelper and the log upload, UPayGameUtils. */
@RunWith(RobolectricTestRunner.class)
public class ModesAndLogsTest extends Game {
    /**
     * Each default passed to getBoolean is the opposite of the expected value, so a missing key
     * fails the assertion instead of passing on the default. Log mode is checked both in the
     * preferences and in the static UPayGameSDK.isUQLogMode.
     */
    private static void assertModes(boolean debug, boolean log) {
        Context app = Device.app();
        assertEquals(debug, app.getSharedPreferences("DebugMode", 0).getBoolean("DebugMode", !debug));
        assertEquals(log, app.getSharedPreferences("LogDebugMode", 0).getBoolean("LogDebugMode", !log));
        assertEquals(log, UPayGameSDK.isUQLogMode);
    }

    /**
     * Both keys are removed first so that values from the previous call don't leak into this one;
     * null leaves a key absent to test the defaults.
     */
    private static void initMode(Serializable debugMode, Serializable uqMode) throws Exception {
        Bundle m = Device.metaData();
        m.remove("TQ_debugMode");
        m.remove("UQMODE");
        if (debugMode != null) m.putSerializable("TQ_debugMode", debugMode);
        if (uqMode != null) m.putSerializable("UQMODE", uqMode);
        UPayGameUtils.initMode(Device.app());
    }

    @Test
    public void debugAndLogModesFromMetaData() throws Exception {
        // The manifest's Application ran initMode with TQ_debugMode false and UQMODE 0.
        assertModes(false, true);
        // UQMODE 1 turns log mode off; only an int 0 turns it on.
        initMode(true, 1);
        assertModes(true, false);
        // Not a boolean, not an int: online mode, no log mode.
        initMode("yes", "0");
        assertModes(false, false);
        initMode(null, 0);
        assertModes(false, true);
        // An absent UQMODE gives no log mode, the same as a non-int value.
        initMode(true, null);
        assertModes(true, false);
    }

    @Test
    public void timeZoneAndNoticeUrl() {
        TimeZone before = TimeZone.getDefault();
        try {
            // The default time zone is JVM-wide, so it is restored in finally for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            // Asia/Shanghai's raw offset of +8 h is written as GMT+08:00 between the fixed
            // markers.
            assertEquals("USDK**时区    GMT+08:00  USDK**时区", UPayGameUtils.getCurrentTimeZone());
            // The raw offset: half hours kept, summer time left out.
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            assertEquals("USDK**时区    GMT-03:30  USDK**时区", UPayGameUtils.getCurrentTimeZone());
        } finally {
            TimeZone.setDefault(before);
        }
        UserOrder order = new UserOrder();
        order.setNoticeUrl("http://game.example/notify");
        // Called twice on the same order, yet the prefix appears once: a second call doesn't add
        // SI- again.
        UPayGameUtils.resetNoticeUrl(order);
        assertEquals("SI-http://game.example/notify", UPayGameUtils.resetNoticeUrl(order).getNoticeUrl());
    }

    @Test
    public void logHelperOutputsAndDailyFiles() throws Exception {
        // out() writes under the USDK tag only while the static isUQLogMode is true, prefixing
        // "LogHelper>---UQ>---" to tag and text.
        UPayGameSDK.isUQLogMode = true;
        LogHelper.out("tag>", "shown");
        UPayGameSDK.isUQLogMode = false;
        LogHelper.out("tag>", "hidden");
        String usdk = ShadowLog.getLogsForTag("USDK").toString();
        assertTrue(usdk.contains("LogHelper>---UQ>---tag>shown"));
        assertFalse(usdk.contains("hidden"));

        // outLogAll writes to System.out even with log mode off; stdout is swapped for an
        // autoflushing capture and put back.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        LogHelper.outLogAll("tag>", "always");
        System.setOut(out);
        assertTrue(captured.toString().contains("LogHelper>---UQ>---tag>always"));

        File logDir = new File(FileHelper.getAppPath(), "Log");
        // Today's folder is named yyyy-MM-dd in the default zone; both entries go to its single
        // file in call order, each after "========>".
        File today = new File(logDir, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        LogHelper.outLogToFile("first");
        LogHelper.outLogToFile("second");
        File[] files = today.listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(text.indexOf("========>first") < text.indexOf("========>second"));

        // Seven entries at most: old days stay. More: the days older than seven go, files and all.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        // Six ten-day-old folders plus today's make seven, so the third write removes nothing and
        // the count stays 7.
        for (int i = 0; i < 6; i++) {
            File dir = new File(logDir, "old-" + i);
            assertTrue(dir.mkdir());
            Files.write(new File(dir, "01-01 10:00:00.txt").toPath(), "log".getBytes());
            // The folder's own mtime is backdated; pruning is seen to follow folder age.
            dir.setLastModified(now - 10 * day);
        }
        LogHelper.outLogToFile("third");
        assertEquals(7, logDir.list().length);
        // An eighth folder, three days old. The fourth write then removes the six ten-day-old
        // folders and keeps the three-day-old one and today's.
        File recent = new File(logDir, "recent");
        assertTrue(recent.mkdir());
        recent.setLastModified(now - 3 * day);
        LogHelper.outLogToFile("fourth");
        assertEquals(new HashSet<>(Arrays.asList(today.getName(), "recent")), new HashSet<>(Arrays.asList(logDir.list())));
    }

    @Test
    public void initUploadsOneLogRecord() throws Exception {
        Device.grantPermissions(PERMISSIONS);
        start();
        // Waits up to 10 s for the first upload; its "logs" parameter is a JSON array holding one
        // record whose msg is the formatted time zone.
        List<StandInServer.Hit> hits = server.await("/usdk/online/log", 1, 10000);
        assertEquals(1, hits.size());
        JsonArray logs = JsonParser.parseString(hits.get(0).params.get("logs")).getAsJsonArray();
        assertEquals(1, logs.size());
        JsonObject record = logs.get(0).getAsJsonObject();
        assertEquals("initActivity", record.get("tag").getAsString());
        assertEquals(UPayGameUtils.getCurrentTimeZone(), record.get("msg").getAsString());
        assertEquals("com.brarotra.aoztaiqi", record.get("packageName").getAsString());
        assertEquals("1001", record.get("pubChannelId").getAsString());
    }
}
