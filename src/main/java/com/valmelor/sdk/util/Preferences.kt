package com.valmelor.sdk.util

import android.content.Context
import android.content.SharedPreferences
import com.valmelor.sdk.internal.AppContextHolder

/**
 * SDK自己的SharedPreferences，由[SdkInitializer]初始化。
 */
object Preferences {
    private const val NAME = "valmelor_sdk"

    // Opened early: Android starts reading the file in the background.
    fun init(context: Context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    // The current application's (Android keeps one instance per name), also before init:
    // GameSdk.initialize asks for the user agent first.
    private fun prefs(): SharedPreferences =
        AppContextHolder.get().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = prefs().contains(key)

    fun getBoolean(key: String): Boolean = prefs().getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        prefs().edit().putBoolean(key, value).apply()
    }

    fun getStringOrNull(key: String): String? = prefs().getString(key, null)

    fun putString(key: String, value: String?) {
        prefs().edit().putString(key, value).apply()
    }
}
