/*
 * Extends Host with floater control (setting the implementation, updating and toggling) and event
 * statistics. Factory supplies instances.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep
import com.valmelor.sdk.internal.floater.Floater
import com.valmelor.sdk.internal.stats.EventStats

@Keep
@PluginApi
interface PluginHost : Host {
    fun setFloaterImpl(floater: Floater)
    fun updateFloater()
    fun toggleFloater()

    fun addEventStats(vararg stats: EventStats)

    @Keep
    @PluginApi
    interface Factory {
        fun create(): PluginHost
    }
}
