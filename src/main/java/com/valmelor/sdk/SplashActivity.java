/*
 * Shows a full-screen splash layout, then after 1.5 seconds starts a target activity looked up by
 * class name and closes itself. When opened from the launcher into a task that already exists, it
 * closes at once and leaves that task in front.
 */
package com.valmelor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {

    private boolean debug = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTest("-----onCreate-----1---");
        try {
            // A launcher MAIN intent on an activity that is not the task root means the app is
            // already running, so finishing here avoids stacking a second splash.
            if (!isTaskRoot()) {
                final Intent intent = getIntent();
                logTest("-----onCreate-----" + intent.getAction());
                if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                    if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN)) {
                        logTest("-----onCreate---2--");
                        finish();
                        return;
                    }
                }
                logTest("-----onCreate---3--");
            }
        } catch (Exception e) {
            logTest("-----onCreate---4--");
            e.printStackTrace();
        }
        // Looks the layout up by name at runtime; getIdentifier returns 0 when no such layout
        // exists.
        int activity_splash_id = getResources().getIdentifier("activity_splash", "layout", getPackageName());
        // Must run before setContentView, or Android throws when the window feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置成全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(activity_splash_id);

        // The handler posts to the main thread's looper, so the switch runs on the UI thread after
        // 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> clazz = Class.forName("com.brarotra.aoztaiqi.UnityPlayerActivity");
                    Intent intent = new Intent(SplashActivity.this, clazz);
                    startActivity(intent);
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    private void logTest(String msg) {
        if (debug) {
            Log.e("USDK", msg);
        }
    }
}
