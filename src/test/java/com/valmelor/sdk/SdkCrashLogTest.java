/*
 * An uncaught exception on any thread leaves one log file in the external cache's Crash folder,
 * named by the time in ms. KYGameSdk.initialize posts each file to /Auth/crash_base64 and deletes
 * only those the server accepts. The first initialize gets code 1003 and keeps both files; the
 * second empties the folder. The hits of that second round are matched to the files by content,
 * since their order isn't fixed.
 */
package com.valmelor.sdk;

import android.os.Build;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import standin.StandInServer;
import testsupport.Device;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

/**
 * A crash leaves a log in the Crash folder (with the SDK version); the next start
 * sends each, one of 8 KB or more cut to its first 8192 bytes, and deletes those the server took.
 */
public class SdkCrashLogTest extends SdkSteps {
    @Test
    public void crashLogsSentOnNextStart() throws Exception {
        File dir = new File(Device.app().getExternalCacheDir(), "Crash");
        crash("boom");
        Thread.sleep(5); // logs are named by the time in ms
        StringBuilder big = new StringBuilder();
        // 1000 entries of "line N;" make 10×7 + 90×8 + 900×9 = 8890 bytes, over the 8192-byte
        // limit.
        for (int i = 0; i < 1000; i++) big.append("line ").append(i).append(';');
        crash(big.toString());
        File[] logs = dir.listFiles();
        // Sorting by name puts the earlier, small log first.
        Arrays.sort(logs);
        assertEquals(2, logs.length);
        String small = new String(Files.readAllBytes(logs[0].toPath()), UTF_8);
        assertTrue(small.contains("SDK Version: 658 -- 6.5.8\nApp Version: 1 -- 1.0\n"));
        assertTrue(small.contains("IllegalStateException: boom"));
        byte[] bigBytes = Files.readAllBytes(logs[1].toPath());
        assertTrue(bigBytes.length > 8192);

        server.answerCode("/Auth/crash_base64", 1003); // refused: kept for the next start
        KYGameSdk.initialize(Device.app());
        // Waits for both posts, then a further full second (the condition is never true) so a
        // wrong deletion would have time to show.
        server.await("/Auth/crash_base64", 2, 10000);
        Device.waitFor(() -> false, 1000);
        assertEquals(2, dir.listFiles().length);
        // With the forced code cleared, the next initialize empties the folder.
        server.answerCode("/Auth/crash_base64", null);
        KYGameSdk.initialize(Device.app());
        assertTrue(Device.waitFor(() -> dir.listFiles().length == 0, 10000));
        List<StandInServer.Hit> sent = server.received("/Auth/crash_base64");
        // Hits 0 and 1 come from the refused round and hits 2 and 3 from the second, in either
        // order; they are swapped when hit 2 is not the small log.
        Map<String, String> a = sent.get(2).params, b = sent.get(3).params;
        if (!a.get("crash_log").contains("boom")) { a = b; b = sent.get(2).params; }
        assertTrue(small.equals(a.get("crash_log")));
        // The big log arrives as its first 8192 bytes, read as UTF-8.
        assertTrue(new String(bigBytes, 0, 8192, UTF_8).equals(b.get("crash_log")));
        // version is the OS release followed by the API level in parentheses.
        assertEquals(Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")", a.get("version"));
    }

    private static void crash(String message) throws InterruptedException {
        // The exception leaves the thread, so the uncaught-exception path writes the log; join
        // makes sure the file exists before the folder is listed.
        Thread t = new Thread(() -> { throw new IllegalStateException(message); });
        t.start();
        t.join();
    }
}
