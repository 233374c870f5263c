/*
 * Bridges Retrofit's enqueue callbacks to ApiResult. Each callback checks for cancellation, then
 * calls completed before block, so progress UI can close before the result is handled. Transport
 * failures, non-2xx responses, missing bodies and nonzero codes become Error, and a zero code
 * becomes Nil or Success depending on data.
 */
@file:PluginApi
@file:Keep

package com.valmelor.sdk.internal.ktx

import android.support.annotation.Keep

import com.valmelor.sdk.internal.PluginApi
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult

import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun <T> Call<ApiResponse<T>>.asyncExec(
  completed: () -> Unit = {},
  block: (ApiResult<T>) -> Unit
) {
  enqueue(object : Callback<ApiResponse<T>> {

    override fun onFailure(call: Call<ApiResponse<T>>, tr: Throwable) {
      tr.printStackTrace()
      // A cancelled call reports nothing, not even completed.
      if (!call.isCanceled) {
        completed()
        // Timeouts get their own message and other failures a generic one, and the code stays at
        // -1.
        val msg = if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试"
        block(ApiResult.Error(msg))
      }
    }

    override fun onResponse(call: Call<ApiResponse<T>>, resp:
      Response<ApiResponse<T>>) {
      if (!call.isCanceled) {
        completed()
        when {
          resp.isSuccessful -> {
            val body: ApiResponse<T>? = resp.body()
            when {
              body == null -> {
                block(ApiResult.Error("网络连接失败，请稍后重试"))
              }
              // Keeps the server's own message and code, for example code 1003 becomes
              // Error(message, 1003).
              body.code != 0 -> {
                block(ApiResult.Error(body.message, body.code))
              }
              body.data == null -> {
                block(ApiResult.Nil)
              }
              else -> {
                @Suppress("UNCHECKED_CAST")
                block(ApiResult.Success<T>(body.data as T))
              }
            }
          }else -> {
            block(ApiResult.Error("服务器不稳定，请稍后重试"))
          }
        }
      }
    }
  })
}
