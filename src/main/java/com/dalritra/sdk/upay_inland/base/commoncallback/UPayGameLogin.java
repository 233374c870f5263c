/*
 * Login callback: success hands over the channel's LoginResult, failure carries nothing.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;

public interface UPayGameLogin {
    void onLoginSuccess(LoginResult loginResult);
    void onLoginFailed();
}
