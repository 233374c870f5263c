/*
 * Starts or stops the notification service from the current Unity activity: a non-empty JSON
 * message starts it with the message and the activity's class name, and a null or empty one stops
 * it. Nothing happens while there is no current activity.
 */
package com.brarotra.desktopnotify;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class NotifyBridge {

    private NotifyBridge() {
    }

    @SuppressLint("NewApi")
    public static void activeNotification(String jsonMessage) {
        if (UnityPlayer.currentActivity != null) {
            String serviceName = NotifyService.class.getName();
            Intent intent = new Intent(serviceName);
            intent.setPackage("com.brarotra.desktopnotify");
            intent.setComponent(new ComponentName(UnityPlayer.currentActivity.getPackageName(), serviceName));

            if (jsonMessage != null && jsonMessage.length() > 0) {
                intent.putExtra(NotifyService.Info, jsonMessage);
                intent.putExtra(NotifyService.MainClass, UnityPlayer.currentActivity.getClass().getName());
                // From Android O a service started this way must call startForeground soon after,
                // and NotifyService does so on every start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    UnityPlayer.currentActivity.startForegroundService(intent);
                } else {
                    UnityPlayer.currentActivity.startService(intent);
                }
            } else {
                UnityPlayer.currentActivity.stopService(intent);
            }
        }
    }
}
