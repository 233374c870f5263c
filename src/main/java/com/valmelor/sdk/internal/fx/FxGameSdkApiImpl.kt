package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

/**
 * 点金（Fx）SDK接口实现：宿主方法和Fx登录、下单、查询都来自[AbstractFxSdk]。
 */
@Keep
open class FxGameSdkApiImpl : AbstractFxSdk()
