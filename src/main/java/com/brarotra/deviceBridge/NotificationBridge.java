/*
 * Static helpers called from Unity: one reports whether the app may show notifications, and the
 * other opens the system settings page for them, choosing the intent by Android version.
 */
package com.brarotra.deviceBridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

public class NotificationBridge {
    public static boolean isNotificationOpen()
    {
        // From Android O only the importance decides the result. IMPORTANCE_NONE means
        // notifications are blocked.
        boolean notificationEnabled = NotificationManagerCompat.from(UnityPlayer.currentActivity).areNotificationsEnabled();
        // Both values are read and logged on every version, though only one of them decides the
        // result.
        int importance = NotificationManagerCompat.from(UnityPlayer.currentActivity).getImportance();
        Log.w("isNotificationOpen", "[isNotificationOpen] Enabled=" + (notificationEnabled ? "Yes" : "No") + " Importance=" + importance);

        // Below Android O the answer is areNotificationsEnabled alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            notificationEnabled = (importance != NotificationManagerCompat.IMPORTANCE_NONE);
        }

        return notificationEnabled;
    }

    /**
     * Below Lollipop it opens the app details page through a package: URI. From Lollipop up to O
     * it opens the notification settings page with "app_package" and "app_uid" extras, and from O
     * the same action with the android.provider extra keys.
     */
    public static void goNotificationSetting(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)
        {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));
        }
        else if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT)
        {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", UnityPlayer.currentActivity.getPackageName());
            intent.putExtra("app_uid", UnityPlayer.currentActivity.getApplicationInfo().uid);
        }
        else
        {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", UnityPlayer.currentActivity.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", UnityPlayer.currentActivity.getApplicationInfo().uid);
        }

        // A failure to start the settings screen, such as no activity handling the intent, is
        // logged rather than thrown back to the caller.
        try
        {
            UnityPlayer.currentActivity.startActivity(intent);
        }
        catch(Exception e)
        {
            Log.w("goNotificationSetting", "[goNotificationSetting] throws Exception:\n" + e.getStackTrace());
        }
    }
}
