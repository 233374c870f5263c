/*
 * Holds an order exchanged as JSON, with Gson annotations mapping each Kotlin property to its wire
 * key.
 */
package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * orderId, uid and productName have no defaults and must be supplied; amount starts at 0f, the
 * nullable fields at null and switchedPayChannel at false.
 */
@Keep
data class FxOrder(
    /** 订单编号 */
    @SerializedName("trade_sn")
    var orderId: String,

    /** 用户UID */
    @SerializedName("issue_uid")
    val uid: String,

    /** 支付金额 */
    @SerializedName("price")
    var amount: Float = 0f,

    /** 商品名称 */
    @SerializedName("productname")
    var productName: String,


    @SerializedName("notifyurl")
    var notifyUrl: String? = null,

    /** 渠道访问令牌 */
    @SerializedName("accessKey")
    var channelAccessKey: String? = null,

    /** 渠道订单令牌 */
    @SerializedName("order_token")
    var channelOrderToken: String? = null,

    /** 是否切换支付渠道 */
    @SerializedName("payWithXK")
    var switchedPayChannel: Boolean = false
)
