/*
 * Stops the VirtualAPK LocalService and the base plugin's heartbeat and trial services, naming
 * each by its class. Each stop has its own try, so a failure neither throws nor keeps the other
 * services from being stopped.
 */
package com.valmelor.sdk.internal

import android.content.Context
import android.content.Intent
import com.valmelor.sdk.util.Logger

private const val TAG = "ServiceManager"

internal fun stopLocalService(ctx: Context) {
    try {
        val intent = Intent()
        intent.setClassName(ctx, "com.didi.virtualapk.delegate.LocalService")
        ctx.stopService(intent)
    } catch (e: Exception) {
        Logger.err(TAG, "kill LocalService error")
    }
}

internal fun stopBackgroundServices(ctx: Context) {
    // The service is named by class name only.
    val stopHeartbeatService = Intent()
    stopHeartbeatService.setClassName(ctx,
        "com.valmelor.sdk.plugin.base.service.HeartbeatService"
    )
    try {
        ctx.stopService(stopHeartbeatService)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    val stopTrialService = Intent()
    stopTrialService.setClassName(ctx,
        "com.valmelor.sdk.plugin.base.service.TrialService"
    )
    try {
        ctx.stopService(stopTrialService)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
