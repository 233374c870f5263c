/*
 * Gives plugins the host's context, a nullable main activity, channel and app credentials, a
 * second fx-prefixed credential set, and the HostCallback events.
 */
package com.valmelor.sdk.internal

import android.app.Activity
import android.content.Context
import android.support.annotation.Keep

@PluginApi
@Keep
interface Host : HostCallback {
    val context: Context
    val mainActivity: Activity?

    val channelId: String
    val appId: Int
    val appKey: String

    val fxChannelId: Int
    val fxAppId: Int
    val fxAppKey: String
}
