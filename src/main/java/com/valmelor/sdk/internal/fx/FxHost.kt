/*
 * Extends the host contract with login, order creation and platform pay-status queries, each
 * reporting its outcome through a callback instead of a return value; login is also declared to
 * throw PackageManager.NameNotFoundException.
 */
package com.valmelor.sdk.internal.fx

import android.content.pm.PackageManager
import android.support.annotation.Keep

import com.valmelor.sdk.PayRequest
import com.valmelor.sdk.internal.Host

@Keep
internal interface FxHost : Host {
    @Throws(PackageManager.NameNotFoundException::class)
    fun fxLogin(
        params: Map<String, String>,
        callback: FxLoginCallback
    )

    fun fxOrder(
        payRequest: PayRequest,
        extras: Map<String, String>?,
        isFxPlatform: Boolean,
        callback: FxOrderCallback
    )

    fun queryFxPlatformPayStatus(
        fxPlatform: FxPlatform,
        params: Map<String, String>,
        listener: FxPlatformPayStatusListener
    )
}
