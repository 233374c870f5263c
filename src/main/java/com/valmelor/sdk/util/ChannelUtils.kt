package com.valmelor.sdk.util

import android.content.Context

object ChannelUtils {
    private const val CHANNEL_KEY = "KY_CHANNEL_ID"

    @JvmStatic
    fun getChannel(ctx: Context): String = ctx.getConfigString(CHANNEL_KEY)?.trim() ?: ""
}
