/*
 * Exposes the state and callbacks that BaseSdkApi already holds through the FxHost interface, so
 * the Fx layer sees the same context, activity, app and channel identifiers and event hooks as the
 * base SDK. Each bridged member is final and only forwards to super, so subclasses cannot make
 * FxHost report anything different from BaseSdkApi. The three Fx operations hand off to the
 * top-level login, createOrder and queryPlatformPayStatus functions, with the host's context as
 * the first argument where one is needed. Login adds an exit action that shows a short toast,
 * finishes the main activity if there is one, and then ends the process.
 */
package com.valmelor.sdk.internal.fx

import android.content.pm.PackageManager
import android.widget.Toast

import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.UserInfo
import com.valmelor.sdk.internal.BaseSdkApi
import com.valmelor.sdk.internal.PayChannel

import kotlin.system.exitProcess

abstract class AbstractFxSdk : BaseSdkApi(), FxHost {

    /**
     * Each property getter reads the base value on every access instead of storing a copy, so
     * later changes in BaseSdkApi show through FxHost.
     */
    final override val context get() = super.context

    final override val mainActivity get() = super.mainActivity

    final override val appId get() = super.appId

    final override val appKey get() = super.appKey

    final override val channelId get() = super.channelId

    final override val fxAppId get() = super.fxAppId

    final override val fxAppKey get() = super.fxAppKey

    final override val fxChannelId get() = super.fxChannelId

    /**
     * These event hooks let Fx code report login, payment, exit and real-name results through the
     * base SDK's own handling.
     */
    final override fun onLoginSuccess(userInfo: UserInfo) = super.onLoginSuccess(userInfo)

    final override fun onLoginFailed() = super.onLoginFailed()

    final override fun onLogout() = super.onLogout()

    final override fun onPaySuccess(amount: Int, payChannel: PayChannel) = super.onPaySuccess(amount, payChannel)

    final override fun onPayFailed(message: String) = super.onPayFailed(message)

    final override fun onExitGame() = super.onExitGame()

    final override fun onRealnameAuthSuccess(age: Int, shouldNotify: Boolean) = super.onRealnameAuthSuccess(age, shouldNotify)

    final override fun onNewRegisterUser() = super.onNewRegisterUser()

    @Throws(PackageManager.NameNotFoundException::class)
    final override fun fxLogin(params: Map<String, String>, callback: FxLoginCallback) {
        // The trailing lambda is the exit action, which login runs only when the server answers
        // with code 1037; in that case the login callback is not called.
        login(context, params, callback) {
            Toast.makeText(context, "非法渠道", Toast.LENGTH_SHORT).show()
            mainActivity?.finish()
            // Exit status 0 ends the process right after finish is requested.
            exitProcess(0)
        }
    }

    /**
     * Unlike the forwarding members above, this and the next override are open, so a subclass may
     * replace how orders or pay status are handled.
     */
    override fun fxOrder(payRequest: PayRequest, extraParams: Map<String, String>?, isYyb: Boolean, callback: FxOrderCallback) {
        createOrder(context, payRequest, extraParams, isYyb, callback)
    }

    override fun queryFxPlatformPayStatus(fxPlatform: FxPlatform, params: Map<String, String>, listener: FxPlatformPayStatusListener) {
        queryPlatformPayStatus(fxPlatform, params, listener)
    }
}
