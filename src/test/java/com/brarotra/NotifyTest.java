package com.brarotra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.brarotra.desktopnotify.NotifyBridge;
import com.brarotra.desktopnotify.NotifyService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;
import testsupport.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The foreground note, local entries, the server's notis (a pass every 30 s). */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start().pointSettingsHere();
    }

    @Test
    public void postsLocalAndServerNotes() throws Exception {
        Shell.start(server, true);
        server.serve("/notis", "{\"notis\":[{\"id\":21,\"t\":\"Event\",\"c\":\"server note\",\"ise\":true},"
                + "{\"t\":\"no id\",\"c\":\"skipped\",\"ise\":true},{\"id\":22,\"c\":\"no ise: skipped\"},"
                + "{\"id\":23,\"c\":\"posted after the skipped\",\"ise\":false}]}");
        NotifyBridge.activeNotification("{\"url\":\"" + server.url() + "/notis\"}");
        Service service = Device.startNextService();
        Context app = Device.app();
        Notification note = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(app.getResources().getIdentifier("app_name", "string", app.getPackageName())),
                note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getResources().getIdentifier("aoz_notify_s", "drawable", app.getPackageName()),
                note.getSmallIcon().getResId());
        assertNotNull(note.getLargeIcon());
        assertTrue(shadowOf(note.contentIntent).isImmutable()); // Android 12 asks for the flag

        String[] local = {"{\"id\":5,\"con\":\"one-off note\",\"tm\":1}", "{\"id\":6,\"con\":\"daily note\",\"tm\":1,\"day\":true}",
                "{\"id\":7,\"con\":\"past one-off\",\"tm\":-60}", "{\"id\":8,\"con\":\"past daily\",\"tm\":-60,\"day\":true}",
                "{\"id\":9,\"con\":\"ok\",\"tm\":1}"};
        for (String entry : local) {
            NotifyBridge.activeNotification(entry);
            service.onStartCommand(shadowOf(Device.app()).getNextStartedService(), 0, 2);
        }
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // the first pass: the due entries and the server's notis
        server.await("/notis", 1, 40000);
        assertTrue(Device.waitFor(() -> nm.getNotification(23) != null, 5000));
        assertEquals("one-off note", text(nm.getNotification(5)));
        assertEquals("daily note", text(nm.getNotification(6)));
        assertEquals("Event", nm.getNotification(21).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(0, nm.getNotification(21).defaults & Notification.DEFAULT_SOUND);
        assertNotEquals(0, nm.getNotification(23).defaults & Notification.DEFAULT_SOUND);
        for (int id : new int[]{7, 8, 9, 22}) assertNull("id " + id, nm.getNotification(id));

        // the next pass: the server's again, the one-off not, the daily one a day later
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : new int[]{5, 6, 21}) manager.cancel(id);
        server.await("/notis", 2, 40000);
        assertTrue(Device.waitFor(() -> nm.getNotification(21) != null, 5000));
        assertNull(nm.getNotification(5));
        assertNull(nm.getNotification(6));

        // an empty text stops the service, which takes its notes away
        NotifyBridge.activeNotification("");
        assertEquals(NotifyService.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        service.onDestroy();
        assertTrue(nm.getAllNotifications().isEmpty());
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
