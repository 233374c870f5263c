/*
 * Reports an order's outcome: the FxOrder, or an optional error text.
 */
package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

@Keep
interface FxOrderCallback {

    fun orderSucceed(order: FxOrder)

    fun orderFailed(error: String? = null)
}
