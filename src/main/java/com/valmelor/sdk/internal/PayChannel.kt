/*
 * The payment channels that can be passed to onPaySuccess.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep

@Keep
@PluginApi
enum class PayChannel {
    XIN_KUAI,
    TENCENT
}
