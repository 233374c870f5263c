/*
 * Test helpers that act as the system around the app under Robolectric. They run the main looper,
 * where the app's posted work and background results land, and launch the activities and services
 * the shadow application recorded as started. They also edit the manifest meta-data in place and
 * read game messages back from the log. waitFor is the common wait: it idles the looper between
 * polls, so a condition that depends on posted work can become true; awaitUnityMessage and PayPage
 * build on it.
 */
package testsupport;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of the device that Robolectric leaves out: it launches the activities and
 * services the app starts, as the system would, and reads what the game received.
 */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Points the statistics server meta-data (USDK_URL_ONLINE, USDK_URL_TEST) at the stand-in. */
    public static void pointStatisticsAt(StandInServer server) throws Exception {
        // The bundle belongs to the package manager's own record, so putString here changes what
        // the app later reads as its meta-data; nothing is written back. A manifest without
        // meta-data would leave the bundle null.
        Bundle metaData = metaData();
        metaData.putString("USDK_URL_ONLINE", server.url() + "/usdk/online");
        metaData.putString("USDK_URL_TEST", server.url() + "/usdk/test");
    }

    /** The application's manifest meta-data, as the package manager hands it out. */
    public static Bundle metaData() throws Exception {
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Launches the next activity the app started, or returns null when none is pending. */
    @SuppressWarnings("unchecked")
    public static Activity launchNext() throws ClassNotFoundException {
        // Idles first, so a startActivity the app posted to the main looper has been recorded
        // before the queue is read.
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // An implicit intent such as an ACTION_VIEW has no component and gives null;
        // getNextStartedActivity has already removed it from the queue either way.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The started intent is handed to the new activity, so getIntent there sees its extras;
        // the idle afterwards runs what its start posted.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Creates and starts the next service the app started, or returns null. */
    @SuppressWarnings("unchecked")
    public static Service startNextService() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // create runs onCreate, then startCommand calls onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Idles the main looper until the condition holds, for at most the given time. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // Polls about every 20 ms plus the time idle takes, so a 20000 ms timeout allows at most
        // about a thousand rounds. After the deadline it idles once more and reads the condition a
        // last time, so work that landed during the final sleep still counts.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** The messages the game received through UnityPlayer.UnitySendMessage, oldest first. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first game message that contains the text, waiting for it; null when none came. */
    public static String awaitUnityMessage(final String text, long timeoutMillis) throws InterruptedException {
        // The wait's result is ignored; find runs again, so the answer is null only if nothing
        // matched by the deadline.
        waitFor(() -> find(text) != null, timeoutMillis);
        return find(text);
    }

    private static String find(String text) {
        // Scans oldest first, so the earliest matching message wins even when later ones also
        // contain the text.
        for (String message : unityMessages()) {
            if (message.contains(text)) {
                return message;
            }
        }
        return null;
    }
}
