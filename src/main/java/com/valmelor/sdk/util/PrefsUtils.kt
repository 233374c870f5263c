package com.valmelor.sdk.util

import android.content.Context

/**
 * 读取应用的meta-data配置。
 */
object PrefsUtils {
    @JvmStatic
    fun getInt(ctx: Context, key: String): Int = ctx.getConfigString(key)?.trim()?.toIntOrNull() ?: 0

    @JvmStatic
    fun getString(ctx: Context, key: String): String = ctx.getConfigString(key) ?: ""

    @JvmStatic
    fun getBoolean(ctx: Context, key: String, default: Boolean): Boolean =
        ctx.getConfigString(key)?.trim()?.toBoolean() ?: default
}
