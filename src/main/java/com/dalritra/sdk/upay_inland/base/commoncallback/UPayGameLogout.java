/*
 * Logout callback with two success outcomes: release the user only, or release the user and exit.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

public interface UPayGameLogout {
    void onLogoutSuccessAndDoReleaseUser();
    void onLogoutSuccessAndDoExitApp();
}
