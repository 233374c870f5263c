package com.valmelor.sdk.util

import android.util.Log

/**
 * SDK日志，[sLogEnabled]为`false`时不打印。
 */
object Logger {
    @JvmStatic
    var sLogEnabled = false

    @JvmStatic
    fun debug(tag: String, msg: String) {
        if (sLogEnabled) Log.d(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun err(tag: String, msg: String, tr: Throwable? = null) {
        if (sLogEnabled) Log.e(tag, msg, tr)
    }
}
