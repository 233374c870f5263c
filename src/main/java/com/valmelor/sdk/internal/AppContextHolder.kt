/*
 * Process-wide holder for the application Context; get throws IllegalStateException until set has
 * been called, so initialization must come first.
 */
package com.valmelor.sdk.internal

import android.content.Context

/**
 * 用于在应用进程中提供此应用程序上下文的持有者。
 */
internal object AppContextHolder : MutableValue<Context> {
    /* fields */
    // The application context.
    private var appContext: Context? = null

    override fun get(): Context {
        return appContext
            ?: throw IllegalStateException("请检查SDK是否正确初始化")
    }

    override fun set(value: Context) {
        appContext = value
    }
}
