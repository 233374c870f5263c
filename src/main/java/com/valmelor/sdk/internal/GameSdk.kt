/*
 * Process-wide singleton that implements GameSdkApi by forwarding each call to a delegate built by
 * GameSdkApiFactoryImpl. The delegate is created only in attachBaseContext and only in the main
 * process, so that call must come before any other. The other overrides call checkInitialized
 * before forwarding, which throws IllegalStateException while the delegate is unset. initialize
 * also does shared app setup before passing the call on, and in a subprocess it only logs.
 */
package com.valmelor.sdk.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.RoleInfo
import com.valmelor.sdk.UserInfo
import com.valmelor.sdk.util.Logger
import com.valmelor.sdk.util.SdkInitializer
import com.valmelor.sdk.util.getUserAgent
import com.valmelor.sdk.util.isMainProcess

class GameSdk private constructor() : GameSdkApi {

  companion object {
    private const val LOG_TAG = "KYGameSdk"

    /**
     * Stays null until the first getInstance call.
     */
    private var instance: GameSdk? = null

    @JvmStatic
    fun getInstance(): GameSdk {
      // Double-checked creation: the outer test skips the lock once the instance exists, and the
      // inner test stops two threads that both saw null from each building one.
      if (instance == null) {
        synchronized(GameSdk::class.java) {
          if (instance == null) {
            instance = GameSdk()
          }
        }
      }
      return instance!!
    }
  }

  /**
   * Assigned only by attachBaseContext in the main process; reading it before that throws
   * UninitializedPropertyAccessException, and the delegate getter below does no check of its own.
   */
  private lateinit var mApiDelegate: GameSdkApi

  val delegate: GameSdkApi
    get() = mApiDelegate

  private fun checkInitialized() {
    check(::mApiDelegate.isInitialized) { "请检查SDK是否正确初始化" }
  }

  /**
   * 根据条件创建GameSdkApi实例
   */
  private fun createApi(context: Context): GameSdkApi {
    return GameSdkApiFactoryImpl().create(context)
  }

  override fun attachBaseContext(base: Context) {
    // Subprocesses leave the delegate unset, so any forwarded call made there throws from
    // checkInitialized.
    if (base.isMainProcess()) {
      val api = createApi(base)
      mApiDelegate = api
      api.attachBaseContext(base)
    }
  }

  override val loggedUser: UserInfo?
    get() {
      checkInitialized()
      return mApiDelegate.loggedUser
    }

  override fun handleExitGame() {
    checkInitialized()
    mApiDelegate.handleExitGame()
  }

  override fun initialize(context: Context) {
    if (context.isMainProcess()) {
      Logger.debug(LOG_TAG, "initialize SDK.")
      // Shared setup runs before checkInitialized, so it still happens when attachBaseContext
      // never built a delegate; only after it does a missing delegate throw.
      AppContextHolder.set(context)
      Logger.debug(LOG_TAG, getUserAgent(context))
      SdkInitializer.init(context)
      AppLifecycleObserver.observe(context)
      CrashLogs.install(context)
      checkInitialized()
      mApiDelegate.initialize(context)
    } else {
      // Subprocesses skip both the shared setup and the delegate's initialize.
      Logger.debug(LOG_TAG, "Call form subprocess, ignore.")
    }
  }

  override fun launchLogin() {
    checkInitialized()
    mApiDelegate.launchLogin()
  }

  override fun launchPay(payRequest: PayRequest) {
    checkInitialized()
    mApiDelegate.launchPay(payRequest)
  }

  override fun launchRealnameAuth() {
    checkInitialized()
    mApiDelegate.launchRealnameAuth()
  }

  override fun logout() {
    checkInitialized()
    mApiDelegate.logout()
  }

  override fun onMainActivityCreate(activity: Activity) {
    checkInitialized()
    mApiDelegate.onMainActivityCreate(activity)
  }

  override fun onMainActivityDestroy() {
    checkInitialized()
    mApiDelegate.onMainActivityDestroy()
  }

  override fun onMainActivityNewIntent(intent: Intent?) {
    checkInitialized()
    mApiDelegate.onMainActivityNewIntent(intent)
  }

  override fun onMainActivityPause() {
    checkInitialized()
    mApiDelegate.onMainActivityPause()
  }

  override fun onMainActivityRestart() {
    checkInitialized()
    mApiDelegate.onMainActivityRestart()
  }

  override fun onMainActivityResult(
      requestCode: Int,
      resultCode: Int,
      intent: Intent?
  ) {
    checkInitialized()
    mApiDelegate.onMainActivityResult(requestCode, resultCode, intent)
  }

  override fun onMainActivityResume() {
    checkInitialized()
    mApiDelegate.onMainActivityResume()
  }

  override fun onMainActivityStop() {
    checkInitialized()
    mApiDelegate.onMainActivityStop()
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
  ) {
    checkInitialized()
    mApiDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  override fun reportRoleInfo(roleInfo: RoleInfo) {
    checkInitialized()
    mApiDelegate.reportRoleInfo(roleInfo)
  }

  override fun requestPermissions(activity: Activity) {
    checkInitialized()
    mApiDelegate.requestPermissions(activity)
  }
}
