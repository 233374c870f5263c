/*
 * Gson-mapped reply envelope holding the server's result code, error text and an optional typed
 * payload.
 */
package com.valmelor.sdk.internal.http

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.valmelor.sdk.internal.PluginApi

@PluginApi
@Keep
data class ApiResponse<T>(
  @SerializedName("result")
  var code: Int,

  @SerializedName("error")
  var message: String,

  @SerializedName("data")
  var data: T?
)
