/*
 * Loads the SDK's plugins and starts screens inside them. At initialize it reports activation if
 * permissions are already held, then asks the server for app and plugin versions. It either
 * upgrades plugins from the reply or falls back to asyncLoadPluginsQuickly. A newer app version
 * code raises a non-cancelable upgrade dialog on the main activity, or waits in mAppVersion until
 * onMainActivityCreate. Login, pay, real-name and exit flows start plugin activities by class name
 * after checking login state and plugin load, and most failures are reported through
 * EventDispatcher.
 */
package com.valmelor.sdk.internal

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.didi.virtualapk.PluginManager
import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.RoleInfo
import com.valmelor.sdk.UserInfo
import com.valmelor.sdk.internal.floater.Floater
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.internal.http.ApiService
import com.valmelor.sdk.internal.ktx.toJson
import com.valmelor.sdk.internal.stats.EventStats
import com.valmelor.sdk.internal.stats.EventStatsHub
import com.valmelor.sdk.util.Logger
import com.valmelor.sdk.util.getAppVersionCode
import com.valmelor.sdk.util.hasPermissions
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

open class PluginHostImpl : BaseSdkApi(), PluginHost {

  /**
   * Newer version found while mainActivity was null, kept so onMainActivityCreate can show the
   * upgrade dialog later.
   */
  private var mAppVersion: AppVersion? = null

  /**
   * Set only through setFloaterImpl; logout and onLogout null it, so the floater calls below do
   * nothing until another is set.
   */
  private var mFloater: Floater? = null

  /**
   * Asynchronous and started from initialize; apart from a cancelled call, every outcome ends in a
   * plugin load call, so plugins load even when the version check fails.
   */
  private fun checkAppAndPluginVersion() {
    ApiService.getApi().checkUpdate().enqueue(object : Callback<ApiResponse<AppVersion>> {
      override fun onResponse(
        call: Call<ApiResponse<AppVersion>>,
        resp: Response<ApiResponse<AppVersion>>
      ) {
        // A cancelled call returns before any plugin load is started.
        if (call.isCanceled) return
        // Mapping: HTTP failure gives a server error, a null body a network error, a non-zero code
        // the server's message and code, and code 0 gives Success with data or Nil without it.
        val result: ApiResult<AppVersion> = if (!resp.isSuccessful) {
          ApiResult.Error("服务器不稳定，请稍后重试")
        } else {
          val body = resp.body()
          if (body == null) {
            ApiResult.Error("网络连接失败，请稍后重试")
          } else {
            if (body.code != 0) {
              ApiResult.Error(body.message, body.code)
            } else {
              if (body.data == null) ApiResult.Nil else ApiResult.Success(body.data as AppVersion)
            }
          }
        }

        // A Nil result offers no upgrade and loads the plugins as they are, like an error
        when (result) {
          is ApiResult.Success -> {
            // Plugins are upgraded from the reply before, and regardless of, the app version
            // comparison.
            asyncLoadAndUpgradePlugins(context, result.data.plugins)
            // For example, server versionCode 12 against installed 11 offers the upgrade; 11
            // against 11 does not.
            if (result.data.versionCode > getAppVersionCode(context)) {
              val activity = mainActivity
              if (activity != null) {
                showVersionUpgradeDialog(activity, result.data)
              } else {
                // Deferred until onMainActivityCreate supplies an activity.
                mAppVersion = result.data
              }
            }
          }
          is ApiResult.Error, is ApiResult.Nil -> asyncLoadPluginsQuickly(context)
        }
      }

      override fun onFailure(call: Call<ApiResponse<AppVersion>>, tr: Throwable) {
        tr.printStackTrace()
        if (call.isCanceled) return

        // A timeout and any other failure get different messages, and both lead to
        // asyncLoadPluginsQuickly.
        val message = if (tr is SocketTimeoutException) {
          "网络连接超时，请稍后重试"
        } else {
          "网络连接失败，请稍后重试"
        }
        val result: ApiResult<AppVersion> = ApiResult.Error(message)

        when (result) {
          is ApiResult.Success -> {
            asyncLoadAndUpgradePlugins(context, result.data.plugins)
            if (result.data.versionCode > getAppVersionCode(context)) {
              val activity = mainActivity
              if (activity != null) {
                showVersionUpgradeDialog(activity, result.data)
              } else {
                mAppVersion = result.data
              }
            }
          }
          is ApiResult.Error -> asyncLoadPluginsQuickly(context)
        }
      }
    })
  }

  /**
   * Reached from initialize when permissions are already held, or from onRequestPermissionsResult
   * once they are granted; EventStatsHub starts only after activation is reported.
   */
  private fun onPermissionsGranted() {
    // 上报激活信息
    reportActivate(context)
    EventStatsHub.initialize(context)
  }

  private fun showVersionUpgradeDialog(activity: Activity, appVersion: AppVersion) {
    // With no download URL only an error is logged and no dialog appears, so the game continues on
    // the old version.
    if (appVersion.downloadUrl.isNullOrEmpty()) {
      Logger.err(TAG, "New version download url is null.")
    } else {
      // Material alert theme from Lollipop on, a device-default dialog theme below it.
      val themeId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        android.R.style.Theme_Material_Light_Dialog_Alert
      } else {
        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
      }

      // Not cancelable, so the player must pick either the upgrade service or the exit event.
      AlertDialog.Builder(activity, themeId)
          .setTitle("版本升级")
          .setMessage("发现新版本，是否更新？")
          .setPositiveButton("立即更新", VersionUpgradeClickListener(appVersion, activity))
          .setNegativeButton("退出游戏", ExitGameClickListener)
          .setCancelable(false)
          .show()
    }
  }

  /**
   * Registration is passed straight to EventStatsHub.
   */
  final override fun addEventStats(vararg stats: EventStats) {
    EventStatsHub.register(*stats)
  }

  /**
   * Initializes the VirtualAPK PluginManager with the base context; super is not called here.
   */
  override fun attachBaseContext(base: Context) {
    Logger.debug(TAG, "Initialize plugin framework.")
    PluginManager.getInstance(base).init()
  }

  /**
   * The exit guide lives in the base plugin; without it only an error is logged and no exit event
   * is sent.
   */
  override fun handleExitGame() {
    if (isBasePluginLoaded(context)) {
      val intent = Intent()
      // NEW_TASK is set because the start goes through context rather than an Activity; the same
      // holds for the launchers below.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      intent.setClassName(context, "com.valmelor.sdk.plugin.base.ui.ExitGameGuideActivity")
      try {
        context.startActivity(intent)
      } catch (e: Exception) {
        Logger.err(TAG, "Start ExitGameGuideActivity error", e)
      }
    } else {
      Logger.err(TAG, "插件资源未加载，检查是否正确初始化SDK.")
    }
  }

  override fun initialize(context: Context) {
    super.initialize(context)
    // Without the permissions, activation waits for onRequestPermissionsResult, while the version
    // check still runs.
    if (context.hasRequiredPermissions()) {
      this.onPermissionsGranted()
    }
    checkAppAndPluginVersion()
  }

  /**
   * Every path that does not start LoginActivity, including an already logged-in user, reports a
   * login failure.
   */
  override fun launchLogin() {
    if (KYGameSdk.isLogged()) {
      Logger.err(TAG, "已登录")
      EventDispatcher.notifyLoginFailure()
    } else {
      if (isLoginPluginLoaded(context)) {
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.setClassName(context, "com.valmelor.sdk.plugin.login.LoginActivity")
        try {
          context.startActivity(intent)
        } catch (e: Exception) {
          Logger.err(TAG, "Start LoginActivity error", e)
          EventDispatcher.notifyLoginFailure()
        }
      } else {
        Logger.err(TAG, "插件资源未加载，检查是否正确初始化SDK.")
        EventDispatcher.notifyLoginFailure()
      }
    }
  }

  override fun launchPay(payRequest: PayRequest) {
    if (KYGameSdk.isLogged()) {
      if (isPayPluginLoaded(context)) {
        // validate returns a success flag and a message; on failure the message goes to the pay
        // failure event.
        val (success, message) = PayRequestChecker.validate(payRequest)
        if (success) {
          val intent = Intent()
          // The request travels to PayActivity as JSON under PAY_REQUEST_JSON.
          intent.putExtra("PAY_REQUEST_JSON", payRequest.toJson())
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          intent.setClassName(context, "com.valmelor.sdk.plugin.pay.PayActivity")
          try {
            context.startActivity(intent)
          } catch (e: Exception) {
            Logger.err(TAG, "Start PayActivity error.", e)
            EventDispatcher.notifyPayFailure("未知错误")
          }
        } else {
          EventDispatcher.notifyPayFailure(message)
        }
      } else {
        Logger.err(TAG, "插件资源未加载，检查是否正确初始化SDK.")
        EventDispatcher.notifyPayFailure("插件资源未加载")
      }
    } else {
      Logger.err(TAG, "必须登录后才能调用支付接口")
      EventDispatcher.notifyPayFailure("未登录")
    }
  }

  /**
   * Unlike login and pay, failures here send no event, and calling it while logged out throws
   * IllegalStateException.
   */
  override fun launchRealnameAuth() {
    if (KYGameSdk.isLogged()) {
      // Relies on getLoggedUser being non-null once isLogged is true; the !! throws otherwise.
      if (KYGameSdk.getLoggedUser()!!.isRealnameAuth) {
        Logger.err(TAG, "已实名")
      } else {
        if (isBasePluginLoaded(context)) {
          val intent = Intent()
          intent.putExtra("SCENE", 4)
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          intent.setClassName(context, "com.valmelor.sdk.plugin.base.ui.RealNameAuthActivity")
          try {
            context.startActivity(intent)
          } catch (e: Exception) {
            Logger.err(TAG, "Start RealNameAuthActivity error", e)
          }
        } else {
          Logger.err(TAG, "插件资源未加载，检查是否正确初始化SDK.")
        }
      }
    } else {
      throw IllegalStateException("必须在登录后调用")
    }
  }

  /**
   * Clears the floater and stops background services before the base logout; onLogout does the
   * same.
   */
  override fun logout() {
    mFloater?.hide()
    mFloater = null
    stopBackgroundServices(context)
    super.logout()
  }

  /**
   * Exiting also stops the local service, which logout leaves running.
   */
  override fun onExitGame() {
    stopBackgroundServices(context)
    stopLocalService(context)
    super.onExitGame()
  }

  /**
   * The floater is shown only when both a main activity and a floater exist.
   */
  override fun onLoginSuccess(userInfo: UserInfo) {
    super.onLoginSuccess(userInfo)
    if (mainActivity != null) {
      mFloater?.let { floater ->
        mainActivity?.let { floater.show(it) }
      }
    }
  }

  override fun onLogout() {
    mFloater?.hide()
    mFloater = null
    stopBackgroundServices(context)
    super.onLogout()
  }

  /**
   * Shows an upgrade dialog that was deferred because the version reply arrived before this
   * activity.
   */
  override fun onMainActivityCreate(activity: Activity) {
    super.onMainActivityCreate(activity)
    mAppVersion?.let {
      showVersionUpgradeDialog(activity, it)
    }
  }

  /**
   * Pause and resume are forwarded to both the floater and the stats hub.
   */
  override fun onMainActivityPause() {
    mFloater?.onPause()
    EventStatsHub.onGamePaused(mainActivity)
  }

  override fun onMainActivityResume() {
    mFloater?.onResume()
    EventStatsHub.onGameResumed(mainActivity)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    // Results for other request codes are ignored.
    if (requestCode != REQUEST_CODE) return
    mainActivity?.let {
      // Every permission in PermissionHelper.permissions is re-tested, and any denial shows the
      // permission dialog again.
      if (it.hasRequiredPermissions()) {
        onPermissionsGranted()
      } else {
        showPermissionDialog(it)
      }
    }
  }

  override fun reportRoleInfo(roleInfo: RoleInfo) {
    super.reportRoleInfo(roleInfo)
    // After the base handling, the two-argument overload also reports the role with the context.
    reportRoleInfo(context, roleInfo)
  }

  /**
   * Replaces any current floater without hiding it.
   */
  final override fun setFloaterImpl(floater: Floater) {
    mFloater = floater
  }

  final override fun toggleFloater() {
    mFloater?.toggle()
  }

  final override fun updateFloater() {
    mFloater?.update()
  }

  companion object {

    private const val TAG = "KYGameSdk"
  }

  /**
   * Single shared listener; the dialog's exit button only raises the exit event.
   */
  internal object ExitGameClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
      EventDispatcher.notifyExitGame()
    }
  }

  /**
   * Starts the version upgrade service in the base plugin with the download URL as data and the
   * new version code as an extra.
   */
  internal class VersionUpgradeClickListener(
    private val appVersion: AppVersion,
    private val activity: Activity
  ) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
      val intent = Intent()
      intent.data = Uri.parse(appVersion.downloadUrl)
      intent.putExtra("VERSION_CODE", appVersion.versionCode)
      intent.setClassName(activity, "com.valmelor.sdk.plugin.base.service.VersionUpgradeService")
      activity.startService(intent)
    }
  }
}
