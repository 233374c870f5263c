/*
 * Reports the current role to the server when a user is logged in. It sends the role fields
 * together with the app id, the user id and an emulator flag. The Retrofit callback turns every
 * outcome into an ApiResult: a Success is logged, and an Error with code 1305 opens the login
 * plugin's NotSupportEmulatorActivity. Nothing is returned to the caller and the request is never
 * retried.
 */
package com.valmelor.sdk.internal

import android.content.Context
import android.content.Intent
import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.RoleInfo
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.internal.http.ApiService
import com.valmelor.sdk.internal.ktx.toMap
import com.valmelor.sdk.util.Logger
import com.valmelor.sdk.util.isEmulator
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal fun reportRoleInfo(context: Context, roleInfo: RoleInfo) {
    // Nothing is sent when no user is logged in.
    if (!KYGameSdk.isLogged()) {
        return
    }
    val params = mutableMapOf<String, String>()
    // The role fields go in first, so the keys set below overwrite any role entry with the same
    // name.
    params.putAll(roleInfo.toMap())
    params["isid"] = "${SdkConfig.fxAppId}"
    val user = KYGameSdk.getLoggedUser()
    // If there is no logged-in user, issue_uid is sent as an empty string instead of being left
    // out.
    params["issue_uid"] = user?.userId ?: ""
    // Sends "1" when isEmulator reports an emulator, otherwise "0".
    params["emulator"] = if (isEmulator(context)) "1" else "0"
    ApiService.getApi().updateRole(params).enqueue(object : Callback<ApiResponse<Void>> {
        override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
            tr.printStackTrace()
            // A cancelled call ends quietly without building a result.
            if (call.isCanceled) return
            // A timeout gets its own message, and every other failure gets the general connection
            // message. The Error here is built from the message alone, with no code.
            val msg = if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
            when (val result: ApiResult<Any?> = ApiResult.Error(msg)) {
                is ApiResult.Success -> Logger.debug("KYGameSdk", "Report RoleInfo success.")
                is ApiResult.Error -> {
                    // Only this code opens the activity; any other error is dropped after the
                    // stack trace is printed.
                    if (result.code == 1305) {
                        val intent = Intent()
                        // NEW_TASK lets startActivity work when context is not an Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // The activity is named only by its class name in the login plugin. If it
                        // cannot be started, the exception is caught and printed.
                        intent.setClassName(
                            context,
                            "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                        )
                        try {
                            context.startActivity(intent)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        }

        override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
            if (call.isCanceled) return
            // The checks run in this order: HTTP status, missing body, nonzero server code,
            // missing data, then success. The null-body check must stay ahead of the branches that
            // use body()!!.
            when {
                !resp.isSuccessful -> {
                    // A non-2xx HTTP status is reported with the server-unstable message.
                    when (val result: ApiResult<Any?> = ApiResult.Error("服务器不稳定，请稍后重试")) {
                        is ApiResult.Success -> Logger.debug("KYGameSdk", "Report RoleInfo success.")
                        is ApiResult.Error -> {
                            if (result.code == 1305) {
                                val intent = Intent()
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setClassName(
                                    context,
                                    "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                                )
                                try {
                                    context.startActivity(intent)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                }
                resp.body() == null -> {
                    when (val result: ApiResult<Any?> = ApiResult.Error("网络连接失败，请稍后重试")) {
                        is ApiResult.Success -> Logger.debug("KYGameSdk", "Report RoleInfo success.")
                        is ApiResult.Error -> {
                            if (result.code == 1305) {
                                val intent = Intent()
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setClassName(
                                    context,
                                    "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                                )
                                try {
                                    context.startActivity(intent)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                }
                resp.body()!!.code != 0 -> {
                    // Only this branch passes the server's own code into the Error, together with
                    // the server's message.
                    when (val result: ApiResult<Any?> = ApiResult.Error(resp.body()!!.message, resp.body()!!.code)) {
                        is ApiResult.Success -> Logger.debug("KYGameSdk", "Report RoleInfo success.")
                        is ApiResult.Error -> {
                            if (result.code == 1305) {
                                val intent = Intent()
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setClassName(
                                    context,
                                    "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                                )
                                try {
                                    context.startActivity(intent)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                }
                resp.body()!!.data == null -> {
                    // A body with a zero code but null data maps to Nil, not Success.
                    when (val result: ApiResult<Any?> = ApiResult.Nil) {
                        is ApiResult.Success -> Logger.debug("KYGameSdk", "Report RoleInfo success.")
                        is ApiResult.Error -> {
                            if (result.code == 1305) {
                                val intent = Intent()
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setClassName(
                                    context,
                                    "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                                )
                                try {
                                    context.startActivity(intent)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Success wraps the returned data, and this is the branch that logs a
                    // successful report.
                    when (val result: ApiResult<Any?> = ApiResult.Success(resp.body()!!.data)) {
                        is ApiResult.Success -> Logger.debug("KYGameSdk", "Report RoleInfo success.")
                        is ApiResult.Error -> {
                            if (result.code == 1305) {
                                val intent = Intent()
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.setClassName(
                                    context,
                                    "com.valmelor.sdk.plugin.login.NotSupportEmulatorActivity"
                                )
                                try {
                                    context.startActivity(intent)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    )
}
