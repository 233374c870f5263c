/*
 * Schedules local notifications by id and posts them through the notification manager once they
 * are due, and also posts notifications that a server sends as a JSON array. addNewNotification
 * parses a JSON message and either records the server URL it carries or stores a scheduled entry
 * in notifyMap. checkLocalNotification runs on the service's timer thread: it posts due entries,
 * moves daily ones a day ahead and drops the rest. Every notification, including the foreground
 * one, is built by createNotification, and tapping it opens the activity class given to
 * setMainActivityName.
 */
package com.brarotra.desktopnotify;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotifyController {

    private static final int MilliSecondsOneDay = 24 * 60 * 60 * 1000;

    private NotificationManager notificatioManager;
    private NotifyService service;
    private String appName = "";
    private Bitmap largeIcon;
    /**
     * Pending local notifications keyed by message id; a later message with the same id replaces
     * the earlier entry.
     */
    private Map<Integer, NotifyData> notifyMap = new HashMap<Integer, NotifyData>();
    /**
     * Stays empty until a message with a "url" key arrives.
     */
    private String serverNotifyUrl = "";
    private String mainActivityClass;

    private static class NotifyData {
        public long notifyTime;
        public boolean dailyNotify;
        public String message;
        public int msgId;
        public String url;

        /**
         * Reads "id" (default 1000), "day", "con", "url" and "tm", a delay in seconds from now;
         * for example {"id":5,"tm":60,"con":"Hello"} gives an entry due 60,000 ms after parsing.
         * Malformed JSON yields null.
         */
        public static NotifyData fromJSON(String data)
        {
            NotifyData ret;
            try {
                JSONObject jo = new JSONObject(data);
                ret = new NotifyData();
                ret.msgId = jo.optInt("id", 1000);
                ret.dailyNotify = jo.optBoolean("day", false);
                ret.message = jo.optString("con", null);
                // Multiplying by 1000L does the arithmetic in long, so large delays do not
                // overflow int.
                ret.notifyTime = System.currentTimeMillis() + jo.optInt("tm", 0)*1000L;
                ret.url = jo.optString("url", null);
            }
            catch(JSONException e)
            {
                ret = null;
            }
            return ret;
        }
    }

    public NotifyController(NotifyService service) {
        this.service = service;
        notificatioManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        appName = service.getString(getStringResource("app_name"));
    }

    /**
     * Removals are collected and applied after the loop, because removing from the map while
     * iterating its key set would throw. A daily entry several days behind moves only one day per
     * call, so it fires on each check until its time is in the future again.
     */
    public void checkLocalNotification() {
        if (notifyMap.size() > 0) {
            LinkedList<Integer> finishedIds = null;
            long now = System.currentTimeMillis();
            for(Integer id : notifyMap.keySet()) {
                NotifyData note = notifyMap.get(id);
                if(note != null && note.notifyTime < now) {
                    showNotification(null, note.message, id, false);
                    if(note.dailyNotify)
                        note.notifyTime += MilliSecondsOneDay;
                    else
                    {
                        if(finishedIds == null)
                            finishedIds = new LinkedList<Integer>();
                        finishedIds.add(id);
                    }
                }
            }

            if(finishedIds != null)
                for(Integer id : finishedIds)
                    notifyMap.remove(id);
        }
    }

    public void showServerNotification(JSONArray serverData){
        if(serverData == null)
            return;

        // Each element needs an int "id" and a boolean "ise"; if either is missing, the exception
        // skips only that element. A missing "t" or "c" becomes an empty string, so an element
        // without "c" is not shown.
        for(int i = 0; i < serverData.length(); i++)
        {
            JSONObject jo = serverData.optJSONObject(i);
            if(jo == null)
                continue;
            try {
                int id = jo.getInt("id");
                String title = jo.optString("t");
                String content = jo.optString("c");
                Boolean isSilence = jo.getBoolean("ise");

                showNotification(title, content, id, isSilence);
            } catch (Exception e) {
            }
        }
    }

    public void addNewNotification(String jsonMessage) {
        NotifyData data = NotifyData.fromJSON(jsonMessage);
        if(data == null)
            return;

        // A message with "url" only sets the polling address and is not scheduled.
        if(data.url != null)
            serverNotifyUrl = data.url;
        else{
            // An entry is already due only when "tm" was zero or negative; for example "tm":-3600
            // with "day":true schedules it 23 hours from now, while a one-shot entry in the past
            // is dropped.
            if(data.notifyTime < System.currentTimeMillis())
            {
                if(data.dailyNotify)
                    data.notifyTime += MilliSecondsOneDay;
                else
                    return;
            }
            notifyMap.put(data.msgId, data);
        }
    }

    public String GetServerNotifyUrl() {
        return serverNotifyUrl;
    }

    /**
     * Called from the service's onDestroy: drops the cached icon, cancels this app's posted
     * notifications and forgets all pending entries.
     */
    public void finish() {
        largeIcon = null;
        if (notificatioManager != null)
            notificatioManager.cancelAll();
        notifyMap.clear();
    }

    public void setMainActivityName(String mainclass){
        mainActivityClass = mainclass;
    }

    @SuppressLint("NewApi")
    private void showNotification(String title, String content, int notifyID, Boolean isSilence) {
        // Text of two characters or fewer counts as nothing to show.
        if (notificatioManager == null || content == null || content.length() <= 2)
            return;

        Notification notification = createNotification(title, content, notifyID, isSilence);
        notificatioManager.notify(notifyID, notification);
    }

    @SuppressLint("NewApi")
    private Notification createNotification(String title, String content, int notifyID, Boolean isSilence) {
        if (notificatioManager == null || content == null || content.length() <= 2)
            return null;

        // Local notifications pass a null title and so get the app name; server ones pass their
        // "t" value, which may be empty.
        String notifyTitle = (title == null) ? appName : title;
        int iconId = getDrawableResource("aoz_notify_s");

        Intent messageIntent = getIntent();
        // The notify id serves as the request code, so each id has its own PendingIntent.
        // FLAG_CANCEL_CURRENT replaces the previous one for the same id; nobody fills it in, so it is
        // immutable, as Android 12 asks.
        PendingIntent messagePendingIntent = PendingIntent.getActivity(service, notifyID, messageIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Decoded once and cached until finish; if decoding fails it stays null, the notification
        // goes out without it, and the next call tries again.
        if(largeIcon == null){
            try
            {
                largeIcon = BitmapFactory.decodeResource(service.getResources(), getDrawableResource("app_icon"));
            }
            catch(Exception e)
            {
            }
        }

        Notification.Builder builder;
        // From Android O a notification needs a channel, so the channel is created before each
        // build, which the platform allows for an existing id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createMyNotificationChannel();
            builder = new Notification.Builder(service, "channel");
        } else {
            builder = new Notification.Builder(service);
        }
        
        Boolean silence = (isSilence == null) ? false : isSilence;
        if(!silence)
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        builder.setAutoCancel(true)
                .setContentTitle(notifyTitle)
                .setContentText(content)
                .setSmallIcon(iconId)
                .setContentIntent(messagePendingIntent)
                .setWhen(System.currentTimeMillis());

        if (largeIcon != null)
            builder.setLargeIcon(largeIcon);

        Notification notification;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            notification = builder.build();
        else
            notification = builder.getNotification();

        return notification;
    }

    /**
     * An ACTION_MAIN intent aimed explicitly at the stored activity class in this package, so a
     * tap opens that activity.
     */
    private Intent getIntent() {
        ComponentName componentName = new ComponentName(service.getPackageName(), mainActivityClass);
        Intent result = new Intent(Intent.ACTION_MAIN);
        result.setComponent(componentName);
        return result;
    }

    private int getStringResource(String name) {
        return service.getResources().getIdentifier(name, "string", service.getPackageName());
    }

    private int getDrawableResource(String name) {
        return service.getResources().getIdentifier(name, "drawable", service.getPackageName());
    }

    @SuppressLint("InlinedApi")
    private void createMyNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel";
            String channelName = appName;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            notificatioManager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts the fixed text as notification id 1 and makes the service foreground with it; a local
     * or server notification with id 1 replaces it.
     */
    public void CreateInitNotification(){
        Notification notification = createNotification(appName, "尊敬的领主大人，您的城市正在等待您的指示！", 1, false);
        service.startForeground(1, notification);
    }
}
