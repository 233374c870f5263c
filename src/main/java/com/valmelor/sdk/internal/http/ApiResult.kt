/*
 * Outcome of a call: a payload, an error whose code defaults to -1, or Nil when the server sent no
 * payload.
 */
package com.valmelor.sdk.internal.http

import android.support.annotation.Keep

import com.valmelor.sdk.internal.PluginApi

@PluginApi
@Keep
sealed class ApiResult<out T> {

  @Keep
  data class Success<T>(val data: T) : ApiResult<T>()

  @Keep
  data class Error(val error: String, val code: Int = -1) : ApiResult<Nothing>()

  @Keep
  object Nil : ApiResult<Nothing>()
}
