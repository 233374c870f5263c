package com.valmelor.sdk.util

/**
 * 记录CP调用的SDK接口。
 */
object CallTracker {
    private const val TAG = "CallTracker"

    @JvmStatic
    fun track(name: String) {
        Logger.debug(TAG, "call: $name")
    }
}
