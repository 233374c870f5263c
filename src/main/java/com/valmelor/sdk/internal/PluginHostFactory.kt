/*
 * Lets plugin modules obtain the PluginHost, which is the SDK's delegate itself; create throws
 * IllegalStateException when that delegate is not a PluginHostImpl.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep

/**
 * 插件宿主工厂，用于在插件模块创建[PluginHost]的实例。
 */
@PluginApi
@Keep
class PluginHostFactory private constructor() : PluginHost.Factory {

    override fun create(): PluginHost {
        val sdk: GameSdkApi = GameSdk.getInstance().delegate
        if (sdk is PluginHostImpl) {
            return sdk
        }
        throw IllegalStateException("fuck.")
    }

    @Keep
    companion object {
        @JvmStatic
        fun newInstance() = PluginHostFactory()
    }
}
