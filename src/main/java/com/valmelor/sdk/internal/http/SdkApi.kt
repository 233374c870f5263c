/*
 * Retrofit endpoints for the game backend: update check, Ysdk notification, role update, login and
 * payment. Apart from checkUpdate, each posts a prebuilt string field map, like those built by
 * RoleInfo.toMap and PayRequest.toMap, and returns an ApiResponse envelope for asyncExec to
 * unwrap.
 */
package com.valmelor.sdk.internal.http

import com.valmelor.sdk.internal.AppVersion
import com.valmelor.sdk.internal.SdkConfig
import com.valmelor.sdk.internal.fx.FxOrder
import com.valmelor.sdk.internal.fx.FxUser

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SdkApi {
  /**
   * isid defaults to SdkConfig.fxAppId, so callers normally pass nothing.
   */
  @POST("index/updategame_v3")
  @FormUrlEncoded
  fun checkUpdate(
    @Field("isid") isid: Int = SdkConfig.fxAppId
  ): Call<ApiResponse<AppVersion>>

  @POST("Ysdk/notify")
  @FormUrlEncoded
  fun notifyYsdk(
    @FieldMap params: Map<String, String>
  ): Call<ApiResponse<Void>>

  @POST("index/updateRoleV2")
  @FormUrlEncoded
  fun updateRole(
    @FieldMap params: Map<String, String>
  ): Call<ApiResponse<Void>>



  @POST("index/login")
  @FormUrlEncoded
  fun login(
    @FieldMap params: Map<String, String>
  ): Call<ApiResponse<FxUser>>

  @POST("index/pay")
  @FormUrlEncoded
  fun pay(
    @FieldMap params: Map<String, String>
  ): Call<ApiResponse<FxOrder>>
}
