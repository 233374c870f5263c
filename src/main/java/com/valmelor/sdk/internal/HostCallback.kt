/*
 * Events the SDK reports back to the host: login outcome, new registration, payment result with
 * its channel, real-name result with age, exit, and logout. onLogout requires SDK API 655; logout
 * is its deprecated counterpart.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep
import com.valmelor.sdk.UserInfo

@PluginApi
@Keep
interface HostCallback {
    fun onLoginSuccess(userInfo: UserInfo)
    fun onLoginFailed()
    fun onNewRegisterUser()

    fun onPaySuccess(amount: Int, payChannel: PayChannel)
    fun onPayFailed(message: String)

    fun onRealnameAuthSuccess(age: Int, dispatch: Boolean)

    fun onExitGame()

    @RequireSdkApi(version = 655)
    fun onLogout()
    @Deprecated(message = "Use onLogout")
    fun logout()
}
