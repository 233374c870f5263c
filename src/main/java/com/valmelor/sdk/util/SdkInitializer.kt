package com.valmelor.sdk.util

import android.content.Context

object SdkInitializer {
    fun init(context: Context) {
        Preferences.init(context)
    }
}
