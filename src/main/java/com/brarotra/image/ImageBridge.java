/*
 * Forwards one activity result to a fixed Unity object and method as a single text argument.
 */
package com.brarotra.image;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * Hands an image picked for the game (request code 30000) to Unity: the picked Uri as text, an
 * empty text when cancelled.
 */
public class ImageBridge {
    static final String U3DNotifyClass = "ImageBridge";
    static final String U3DNotifyMethod = "OnImagePicked";

    public static void handleActivityResult(int resultCode, Intent data) {
        String uri = "";
        // A RESULT_OK with a null Intent or null data is treated like a cancel and also sends the
        // empty text.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            uri = data.getData().toString();
        }
        UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, uri);
    }
}
