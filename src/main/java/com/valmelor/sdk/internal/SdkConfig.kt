/*
 * Reads SDK settings stored by PrefsUtils under fixed keys, using the context from
 * AppContextHolder, which must be set first. appId and appKey are cached after the first usable
 * read; the fx values are read on every access.
 */
package com.valmelor.sdk.internal

import android.content.Context
import com.valmelor.sdk.util.PrefsUtils

/* internal */ object SdkConfig {
    /* internal */ const val DEBUG = false

    private const val APP_ID_KEY = "VALMELOR_ID"

    private const val APP_KEY_KEY = "VALMELOR_KEY"

    private const val FX_ID_KEY = "XK_FX_ID"

    private const val FX_KEY_KEY = "XK_FX_KEY"

    const val FX_CHANNEL_ID_KEY = "FX_CHANNEL_ID"

    const val GAME_SDK_API_IMPL_KEY = "KY_GAME_SDK_API_IMPL"

    private const val PLUGIN_ENABLED_KEY = "KY_PLUGIN_ENABLED"

    private var cachedAppId = 0

    private var cachedAppKey = ""

    /**
     * 返回插件是否启用，默认启用。
     *
     * @param ctx The context.
     */
    /* internal */ fun isPluginEnabled(ctx: Context): Boolean {
        return PrefsUtils.getBoolean(ctx,
            PLUGIN_ENABLED_KEY,
            true)
    }

    val appId: Int
        get() {
            // Zero or a negative value counts as unset, so a missing id is read again on each
            // access rather than cached.
            if (cachedAppId <= 0) {
                cachedAppId = PrefsUtils.getInt(AppContextHolder.get(),
                    APP_ID_KEY)
            }

            return cachedAppId
        }

    val appKey: String
        get() {
            // Only a non-empty cached key is returned directly; otherwise preferences are read
            // each time.
            if (cachedAppKey.isNotEmpty()) {
                return cachedAppKey
            }

            cachedAppKey = PrefsUtils.getString(AppContextHolder.get(),
                APP_KEY_KEY)

            return cachedAppKey
        }

    val fxAppId: Int
        get() = PrefsUtils.getInt(AppContextHolder.get(), FX_ID_KEY)

    val fxAppKey: String
        get() = PrefsUtils.getString(AppContextHolder.get(), FX_KEY_KEY)
}
