/*
 * Gson conversions for PayRequest, plus flattening into the string form fields the pay endpoint
 * posts.
 */
@file:Keep

package com.valmelor.sdk.internal.ktx

import android.support.annotation.Keep

import com.google.gson.Gson
import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.internal.PluginApi

@PluginApi @Keep
fun PayRequest(json: String): PayRequest = Gson().fromJson(json, PayRequest::class.java)

fun PayRequest.toJson(): String {
  return Gson().toJson(this)
}

fun PayRequest.toMap(): Map<String, String> {
  // linkedMapOf keeps this insertion order. Numbers are stringified, and a null notify URL or
  // payload becomes an empty string.
  val map = linkedMapOf("price" to amount.toString())
  map["productId"] = productId
  map["productName"] = productName
  map["productDesc"] = productDesc
  map["orderId"] = orderId
  map["buyNum"] = buyNum.toString()
  map["coinNum"] = virtualCurrencyAmount.toString()
  map["serverID"] = serverId
  map["serverName"] = serverName
  map["roleID"] = roleId
  map["roleName"] = roleName
  map["roleLevel"] = roleGrade.toString()
  map["vip"] = vipGrade.toString()
  map["payNotifyUrl"] = payNotifyUrl.orEmpty()
  map["extension"] = payload.orEmpty()
  return map
}
