/*
 * Init result callback; UPayGameSDK.initActivity with no channel gets onInitFailed at once.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameInit {
    void onInitSuccess();
    void onInitFailed();
}
