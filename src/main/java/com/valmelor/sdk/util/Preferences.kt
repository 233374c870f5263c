package com.valmelor.sdk.util

import android.content.Context
import android.content.SharedPreferences
import com.valmelor.sdk.internal.AppContextHolder

/**
 * SDK自己的SharedPreferences，由[SdkInitializer]初始化。
 */
object Preferences {
    private const val NAME = "valmelor_sdk"

    private var sp: SharedPreferences? = null

    fun init(context: Context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    // Read before init (GameSdk.initialize asks for the user agent first): opened from the app context.
    private fun prefs(): SharedPreferences = sp ?: AppContextHolder.get()
        .getSharedPreferences(NAME, Context.MODE_PRIVATE).also { sp = it }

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
