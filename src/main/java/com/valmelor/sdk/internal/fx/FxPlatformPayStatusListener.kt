/*
 * Receives a pay-status query's outcome as bare success or failure signals.
 */
package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

@Keep
interface FxPlatformPayStatusListener {
    fun onSuccess()
    fun onFailed()
}
