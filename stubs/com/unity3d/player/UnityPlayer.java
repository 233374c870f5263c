// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which ships only inside
// a Unity build. It is a plain View the activity shows; each message the Java side sends to the
// game is written to the log under the tag "Unity", so a run and a test can read what the game
// receives.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    /** The configuration the player renders for: the last one it was handed. */
    public Configuration configuration;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + " " + message);
    }

    /**
     * These lifecycle calls do nothing here, whereas Unity's player quits, pauses or resumes its
     * engine.
     */
    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
