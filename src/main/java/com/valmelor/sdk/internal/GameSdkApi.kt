/*
 * Defines the contract the SDK implementation offers the game. It covers login, real-name
 * verification, payment, logout, role reporting and exit handling. It also forwards the main
 * activity's lifecycle events, activity results and permission results. loggedUser is nullable, so
 * callers must handle the case where no user is present. Instances come from Factory.create, which
 * takes a Context.
 */
package com.valmelor.sdk.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep
import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.RoleInfo
import com.valmelor.sdk.UserInfo

@Keep
interface GameSdkApi {
    val loggedUser: UserInfo?

    fun attachBaseContext(base: Context)

    fun initialize(context: Context)

    fun launchLogin()

    fun launchRealnameAuth()

    fun launchPay(payRequest: PayRequest)

    fun logout()

    fun reportRoleInfo(roleInfo: RoleInfo)

    fun handleExitGame()

    fun onMainActivityCreate(activity: Activity)

    fun onMainActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onMainActivityRestart()

    fun onMainActivityDestroy()

    fun onMainActivityPause()

    fun onMainActivityResume()

    fun onMainActivityStop()

    fun onMainActivityNewIntent(intent: Intent?)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    fun requestPermissions(activity: Activity)

    @Keep
    interface Factory {
        fun create(context: Context): GameSdkApi
    }
}
