/*
 * Exit callback; UPayGameSDK.doQuitGame turns onExit into the game's OnGameQuit.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameExit {
    void onExit();
}
