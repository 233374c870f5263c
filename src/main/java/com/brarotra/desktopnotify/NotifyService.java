/*
 * Runs as a foreground service that keeps one NotifyController and one background thread for its
 * lifetime. Each start hands the intent's activity class name and JSON message to the controller
 * and reposts the foreground notification. Every 30 seconds the thread fires due local
 * notifications and polls the server URL, passing the "notis" array to the controller.
 */
package com.brarotra.desktopnotify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyService extends Service {

    /**
     * Intent extra keys shared with NotifyBridge.
     */
    public static final String Info = "info";
    public static final String StartTime = "startTime";
    public static final String MainClass = "main";
    public static final String ServerNotificationRespInfo = "notis";

    private NotifyController notifyController;
    private MessageThread msgThread;
    private int WaitTime = 30*1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created only on the first start of this instance; later starts reuse both.
        if (notifyController == null) {
            notifyController = new NotifyController(this);
            msgThread = new MessageThread();
            msgThread.start();
        }

        if(intent.hasExtra(MainClass)){
            String mainclass = intent.getStringExtra(MainClass);
            notifyController.setMainActivityName(mainclass);
        }

        if (intent.hasExtra(Info)) {
            String content=intent.getStringExtra(Info);
            notifyController.addNewNotification(content);
        }

        // Runs on every start, so each startForegroundService call from NotifyBridge is followed
        // by startForeground.
        notifyController.CreateInitNotification();
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so its message is scheduled again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (notifyController != null) {
            notifyController.finish();
            notifyController = null;
            msgThread.isRunning = false;
            // The interrupt wakes the thread from its sleep so it exits at once instead of after
            // up to 30 seconds.
            msgThread.interrupt();
            msgThread = null;
        }
    }

    private class MessageThread extends Thread {
        private static final int TimeOut = 30;
        private  boolean isRunning = true;

        @Override
        public void run() {
            // Each cycle sleeps first, so the first check comes 30 seconds after start.
            while (isRunning) {
                try {
                    Thread.sleep(WaitTime);
                } catch (InterruptedException e) {
                    break;
                }

                // A local copy, since onDestroy may set the field to null during the cycle.
                NotifyController controller = notifyController;
                if(controller != null)
                {
                    controller.checkLocalNotification();
                    syncServer();
                }
            }
        }

        /**
         * Sends a GET with 30-second connect and read timeouts, and parses only a 200 response as
         * a JSON object. Any failure is printed and ends this cycle, and the connection is always
         * disconnected.
         */
        private synchronized void syncServer() {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) (new URL(notifyController.GetServerNotifyUrl())).openConnection();
                conn.setConnectTimeout(TimeOut * 1000);
                conn.setReadTimeout(TimeOut * 1000);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");

                int response = conn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK){
                    String content = inputStream2String(conn.getInputStream());
                    JSONObject jo = new JSONObject(content);

                    if (notifyController != null) {
                        JSONArray arr = jo.optJSONArray(ServerNotificationRespInfo);
                        if(arr != null){
                            notifyController.showServerNotification(arr);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (conn != null)
                    conn.disconnect();
            }
        }
    }

    /**
     * Joins the lines without separators, which is enough for JSON; decoding uses the platform
     * default charset.
     */
    public String inputStream2String(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line;
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

}
