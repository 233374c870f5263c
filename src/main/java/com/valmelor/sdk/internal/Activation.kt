/*
 * Reports a one-time device activation by sending the IMEI and MAC address through
 * ApiService.activate. Success is stored in Preferences under KEY_ACTIVATED so that later calls
 * skip the request. reportActivate checks the stored flag and the isRequesting flag before it
 * enqueues the call. The Retrofit callback then clears isRequesting and maps the HTTP response
 * onto an ApiResult. Only a Success or Nil result sets the stored flag, so any error leaves the
 * device unactivated and a later call tries again.
 */
@file:Keep

package com.valmelor.sdk.internal

import android.content.Context
import android.support.annotation.Keep
import android.util.Log
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.internal.http.ApiService
import com.valmelor.sdk.util.Logger
import com.valmelor.sdk.util.Preferences
import com.valmelor.sdk.util.getImei
import com.valmelor.sdk.util.getMacAddress
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

private const val KEY_ACTIVATED = "ACTIVATED"

private const val TAG = "Activation"

/**
 * Set before the request is enqueued and cleared only in callbacks for calls that were not
 * canceled. This keeps overlapping reportActivate calls from sending a second request.
 */
private var isRequesting = false

fun reportActivate(context: Context) {
    val activated = Preferences.getBoolean(KEY_ACTIVATED)

    Log.d(TAG, "reportActivate: activated = $activated")
    if (!activated && !isRequesting) {
        isRequesting = true
        ApiService.Companion.instance().activate(
            getImei(context),
            getMacAddress(context)
        ).enqueue(object : Callback<ApiResponse<Void>> {
            override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                if (!call.isCanceled) {
                    isRequesting = false
                    // A non-2xx status, a missing body or a nonzero code each give an Error, and
                    // only the nonzero code carries the server's message and code. Code 0 with
                    // null data gives Nil, which counts as success below.
                    val result: ApiResult<Void> = if (!resp.isSuccessful) {
                        ApiResult.Error("服务器不稳定，请稍后重试")
                    } else {
                        val response = resp.body()
                        when {
                            response == null -> ApiResult.Error("网络连接失败，请稍后重试")
                            response.code != 0 -> ApiResult.Error(response.message, response.code)
                            else -> {
                                val data = response.data
                                if (data == null) ApiResult.Nil else ApiResult.Success(data)
                            }
                        }
                    }
                    // Persisting true here makes every later reportActivate return without a
                    // network call.
                    if (result is ApiResult.Success<*> || result is ApiResult.Nil) {
                        Logger.debug(TAG, "Report activate success.")
                        Preferences.putBoolean(KEY_ACTIVATED, true)
                    }
                }
            }

            override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                tr.printStackTrace()

                // A canceled call leaves isRequesting set as it was.
                if (!call.isCanceled) {
                    isRequesting = false
                    val result: ApiResult<Void> = ApiResult.Error(
                        when (tr) {
                            is SocketTimeoutException -> "网络连接超时，请稍后重试"
                            else -> "网络连接失败，请稍后重试"
                        }
                    )
                    if (result is ApiResult.Success<*> || result is ApiResult.Nil) {
                        Logger.debug(TAG, "Report activate success.")
                        Preferences.putBoolean(KEY_ACTIVATED, true)
                    }
                }
            }
        })
    }
}
