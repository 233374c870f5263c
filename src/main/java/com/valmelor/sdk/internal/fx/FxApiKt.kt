/*
 * Sends Fx login, order and platform pay-status requests through ApiService.instance using
 * Retrofit's asynchronous enqueue, so every outcome reaches the caller's callback later, on
 * Retrofit's callback thread. Login and the status query turn each response into an ApiResult
 * through the same ordered checks and then dispatch on it; order creation reads the response code
 * directly. Login and order creation both send SdkConfig.fxAppId as "isid", and order creation
 * also needs the user that KYGameSdk reports as logged in.
 */
package com.valmelor.sdk.internal.fx

import android.content.Context
import android.content.pm.PackageManager
import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.internal.SdkConfig
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.internal.http.ApiService
import com.valmelor.sdk.internal.ktx.toMap
import com.valmelor.sdk.util.getApplicationId
import com.valmelor.sdk.util.getApplicationSignature
import com.valmelor.sdk.util.getImei

import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 点金用户登录
 *
 * @param context 上下文对象
 * @param params 登录参数
 * @param callback 登录回调
 * @param exit 回调返回code=1037时执行的退出回调
 */
@Throws(PackageManager.NameNotFoundException::class)
fun login(context: Context, params: Map<String, String>, callback: FxLoginCallback, exit: () -> Unit) {
    // Copying leaves the caller's map untouched, and the four keys set next replace any caller
    // values under the same names.
    val map = params.toMutableMap()
    map["isid"] = SdkConfig.fxAppId.toString()
    map["device"] = getImei(context)
    map["package"] = getApplicationId(context)
    map["md5value"] = getApplicationSignature(context)

    ApiService.instance
        .login(map)
        .enqueue(object : Callback<ApiResponse<FxUser>> {
            override fun onFailure(call: Call<ApiResponse<FxUser>>, tr: Throwable) {
                tr.printStackTrace()
                // 忽略被手动关闭请求
                if (call.isCanceled) return
                // A transport failure becomes an Error carrying a timeout message or a general
                // network message, and then goes through the same dispatch as a server answer.
                val result: ApiResult<FxUser> = ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                when (result) {
                    is ApiResult.Success -> callback.onSuccess(result.data)
                    is ApiResult.Error -> when (result.code) {
                        // Code 1037 runs the exit action instead of the callback, so onFailed is
                        // not called for it.
                        1037 -> exit()
                        else -> callback.onFailed()
                    }
                }
            }

            override fun onResponse(call: Call<ApiResponse<FxUser>>, resp: Response<ApiResponse<FxUser>>) {
                // 忽略被手动关闭请求
                if (call.isCanceled) return

                // Checks run in order: HTTP status, missing body, non-zero business code, missing
                // data. A zero code with null data gives Nil, which carries no user, so it fails.
                when (val result = when {
                    // Retrofit counts only HTTP status codes 200 to 299 as successful.
                    !resp.isSuccessful -> ApiResult.Error("服务器不稳定，请稍后重试")
                    resp.body() == null -> ApiResult.Error("网络连接失败，请稍后重试")
                    resp.body()!!.code != 0 -> ApiResult.Error(resp.body()!!.message, resp.body()!!.code)
                    resp.body()!!.data == null -> ApiResult.Nil
                    else -> ApiResult.Success(resp.body()!!.data!!)
                }) {
                    is ApiResult.Success -> callback.onSuccess(result.data)
                    is ApiResult.Error -> when (result.code) {
                        1037 -> exit()
                        else -> callback.onFailed()
                    }
                    is ApiResult.Nil -> callback.onFailed()
                }
            }
        })
}

/**
 * 创建订单
 *
 * @param payRequest 支付请求参数
 * @param isYyb 是否在应用宝渠道
 * @param callback 回调
 */
fun createOrder(context: Context, payRequest: PayRequest, extraParams: Map<String, String>?, isYyb: Boolean, callback: FxOrderCallback) {
    // With no logged-in user the call fails at once and sends no request.
    if (!KYGameSdk.isLogged()) {
        callback.orderFailed(error = "未登录")
        return
    }

    // If no user object is returned, the function ends without calling the callback.
    val user = KYGameSdk.getLoggedUser() ?: return
    val map = mutableMapOf<String, String>()
    // Later puts win: extraParams replace payRequest keys, and userid, sessionid and isid replace
    // both; for example, a "userid" in extraParams is replaced by the logged-in user's id.
    map.putAll(payRequest.toMap())
    if (extraParams != null) {
        map.putAll(extraParams)
    }
    map["userid"] = user.userId
    map["sessionid"] = user.accessToken
    map["isid"] = SdkConfig.fxAppId.toString()

    // The flag is sent as the string "true" only when isYyb is false; otherwise the key is left
    // out.
    if (!isYyb) {
        map["fx_order_for_yyb"] = true.toString()
    }

    ApiService.instance
        .pay(map)
        .enqueue(object : Callback<ApiResponse<FxOrder>> {
            // No cancellation check is made here, so every transport failure is reported as
            // orderFailed.
            override fun onFailure(call: Call<ApiResponse<FxOrder>>, tr: Throwable) {
                callback.orderFailed(error = "网络连接失败，请稍后重试")
            }

            override fun onResponse(call: Call<ApiResponse<FxOrder>>, resp: Response<ApiResponse<FxOrder>>) {
                if (!resp.isSuccessful) {
                    callback.orderFailed(error = "网络连接失败，请稍后重试")
                    return
                }

                val response = resp.body()
                if (response == null) {
                    callback.orderFailed(error = "网络连接失败，请稍后重试")
                    return
                }

                // Code 0 passes the order on unchanged, code 1 passes it on with
                // switchedPayChannel set to true, and any other code fails with the server's
                // message; for example, code 1 still leads to orderSucceed.
                when (response.code) {
                    0 -> callback.orderSucceed(response.data!!)
                    1 -> {
                        val order = response.data!!
                        order.switchedPayChannel = true
                        callback.orderSucceed(order)
                    }
                    else -> callback.orderFailed(error = response.message)
                }
            }
        })
}

/**
 * 查询点金平台渠道支付状态
 */
fun queryPlatformPayStatus(fxPlatform: FxPlatform, params: Map<String, String>, listener: FxPlatformPayStatusListener) {
    // Only the TENCENT platform sends a request; for it the pay notice goes to notifyYsdk.
    when(fxPlatform) {
        FxPlatform.TENCENT -> {
            ApiService.instance.notifyYsdk(params).enqueue(object : Callback<ApiResponse<Void>> {
                override fun onFailure(call: Call<ApiResponse<Void>>, tr: Throwable) {
                    tr.printStackTrace()
                    // 忽略被手动关闭请求
                    if (call.isCanceled) return
                    // Only onFailed can follow here, because the result is always an Error.
                    val result: ApiResult<Void> = ApiResult.Error(if (tr is SocketTimeoutException) "网络连接超时，请稍后重试" else "网络连接失败，请稍后重试")
                    when (result) {
                        is ApiResult.Success -> listener.onSuccess()
                        is ApiResult.Error -> listener.onFailed()
                    }
                }

                override fun onResponse(call: Call<ApiResponse<Void>>, resp: Response<ApiResponse<Void>>) {
                    // 忽略被手动关闭请求
                    if (call.isCanceled) return

                    // Same ordered checks as login. The answer carries no data, so a zero code
                    // gives Nil, which is success.
                    when (val result = when {
                        !resp.isSuccessful -> ApiResult.Error("服务器不稳定，请稍后重试")
                        resp.body() == null -> ApiResult.Error("网络连接失败，请稍后重试")
                        resp.body()!!.code != 0 -> ApiResult.Error(resp.body()!!.message, resp.body()!!.code)
                        resp.body()!!.data == null -> ApiResult.Nil
                        else -> ApiResult.Success(resp.body()!!.data!!)
                    }) {
                        is ApiResult.Success, is ApiResult.Nil -> listener.onSuccess()
                        is ApiResult.Error -> listener.onFailed()
                    }
                }
            })
        }
    }
}
