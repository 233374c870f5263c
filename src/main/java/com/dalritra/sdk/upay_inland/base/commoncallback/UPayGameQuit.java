/*
 * Quit callbacks; UPayGameSDK.doQuitGame calls OnGameQuit when the channel reports an exit.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameQuit {
    void OnGameQuitBack();
    void OnGameQuit();
}
