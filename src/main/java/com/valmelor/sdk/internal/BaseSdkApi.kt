/*
 * Base for GameSdkApi implementations that keeps shared SDK state and forwards lifecycle, login,
 * payment and auth callbacks to EventDispatcher and EventStatsHub. It keeps the main activity and
 * the logged-in user in holders that the Host properties read back. Subclasses override the
 * @CallSuper hooks but must call super so that state and notifications stay in step. The launch
 * and activity lifecycle hooks do nothing by default.
 */
package com.valmelor.sdk.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.annotation.CallSuper
import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.RoleInfo
import com.valmelor.sdk.UserInfo
import com.valmelor.sdk.internal.stats.EventStatsHub
import com.valmelor.sdk.util.ChannelUtils
import com.valmelor.sdk.util.Logger
import com.valmelor.sdk.util.PrefsUtils

abstract class BaseSdkApi: GameSdkApi, Host {

    /**
     * Set by initialize; reading context, channelId or fxChannelId before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private val mActivityProvider = ActivityHolder()
    private val mUserProvider = UserInfoHolder()

    @CallSuper
    override fun initialize(context: Context) {
        mContext = context
    }

    @CallSuper
    override fun logout() {
        Logger.debug(TAG, "logout.")

        // The user is cleared before any listener is notified.
        mUserProvider.clear()

        // Unlike onLogout, this SDK-initiated logout also notifies LogoutAwareObservable.
        LogoutAwareObservable.onLogout()
        EventDispatcher.notifyLogout()
    }

    @CallSuper
    override fun onExitGame() {
        EventStatsHub.onExit()

        EventDispatcher.notifyExitGame()
    }

    @CallSuper
    override fun onLoginFailed() {
        EventDispatcher.notifyLoginFailure()
    }

    @CallSuper
    override fun onLoginSuccess(userInfo: UserInfo) {
        // The user is stored before the notification and stats calls, so those handlers run after
        // the holder has the new user.
        mUserProvider.set(userInfo)

        EventDispatcher.notifyLoginSuccess(userInfo)
        EventStatsHub.onLoginSuccess(userInfo.userId)
    }

    @CallSuper
    override fun onLogout() {
        Logger.debug(TAG, "Implementation layer call logout.")

        mUserProvider.clear()

        EventDispatcher.notifyLogout()
    }

    @CallSuper
    override fun onMainActivityCreate(activity: Activity) {
        // ActivityHolder keeps only the first activity passed here; any later main activity is
        // ignored.
        mActivityProvider.set(activity)
    }

    @CallSuper
    override fun onNewRegisterUser() {
        EventStatsHub.onRegister()
    }

    @CallSuper
    override fun onPayFailed(message: String) {
        EventDispatcher.notifyPayFailure(message)
    }

    @CallSuper
    override fun onPaySuccess(amount: Int, payChannel: PayChannel) {
        EventDispatcher.notifyPaySuccess()

        val userInfo = mUserProvider.get()
        // With no logged user, registerTime falls back to 0 for the payment stats.
        val registerTime = userInfo?.registerTime ?: 0
        EventStatsHub.onPayed(amount, registerTime, payChannel)
    }

    @CallSuper
    override fun onRealnameAuthSuccess(age: Int, shouldNotify: Boolean) {
        val userInfo = mUserProvider.get()

        // Without a logged user nothing happens, not even the notification; otherwise the held
        // UserInfo is updated in place.
        userInfo?.let {
            it.isRealnameAuth = true
            it.age = age

            if (shouldNotify) {
                EventDispatcher.notifyRealnameAuthSuccess(age)
            }
        }
    }

    @CallSuper
    override fun reportRoleInfo(roleInfo: RoleInfo) {
        EventStatsHub.onRoleUpgraded(roleInfo.roleGrade)
    }

    override fun requestPermissions(activity: Activity) {
        requestPermissionsIfNeeded(activity)
    }

    override val appId: Int
        get() = SdkConfig.appId

    override val appKey: String
        get() = SdkConfig.appKey

    /**
     * Read from the context on every access, so initialize must have run first.
     */
    override val channelId: String
        get() = ChannelUtils.getChannel(context)

    override val fxAppId: Int
        get() = SdkConfig.fxAppId

    override val fxAppKey: String
        get() = SdkConfig.fxAppKey

    /**
     * Read from preferences on each access, unlike appId and appKey, which SdkConfig caches.
     */
    override val fxChannelId: Int
        get() = PrefsUtils.getInt(context, SdkConfig.FX_CHANNEL_ID_KEY)


    override val context: Context
        get() = mContext

    override val mainActivity: Activity?
        get() = mActivityProvider.get()

    override val loggedUser: UserInfo?
        get() = mUserProvider.get()

    //------------------------------------------------------------------------------------------
    // The flowing functions are all empty functions, Each SdkApi can override or not depending
    // on its needs.
    //------------------------------------------------------------------------------------------

    override fun attachBaseContext(base: Context) { }

    override fun launchLogin() { }

    override fun launchRealnameAuth() { }

    override fun launchPay(payRequest: PayRequest) { }

    override fun handleExitGame() { }

    override fun onMainActivityNewIntent(intent: Intent?) { }

    override fun onMainActivityResume() { }

    override fun onMainActivityPause() { }

    override fun onMainActivityStop() { }

    override fun onMainActivityRestart() { }

    override fun onMainActivityDestroy() { }

    override fun onMainActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}

    companion object {
        private const val TAG = "ValmeLorGameSdk"
    }
}
