/*
 * Retrofit endpoints for device activation, crash reporting and play-time reporting. Each posts
 * form fields and expects an ApiResponse with no payload, so only its code and message matter.
 */
package com.valmelor.sdk.internal.http

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface ReportApi {
  @POST("Auth/activate")
  @FormUrlEncoded
  fun activate(
    @Field("device") device: String,
    @Field("mac") mac: String
  ): Call<ApiResponse<Void>>

  @POST("Auth/crash_base64")
  @FormUrlEncoded
  fun reportCrash(
    @Field("crash_log") crashLog: String,
    @Field("mobile_model") mobileModel: String,
    @Field("version") version: String
  ): Call<ApiResponse<Void>>

  /**
   * A full URL here overrides the base URL. It is read from the valmelor.report.url system
   * property, with a fixed fallback.
   */
  @POST
  @FormUrlEncoded
  fun reportPlayDuration(
    @Url url: String = System.getProperty("valmelor.report.url", "https://sdk.example/Health/gameDuration"),
    @Field("duration") duration: Int
  ): Call<ApiResponse<Void>>
}
