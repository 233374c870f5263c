/*
 * An open, kept subclass that exposes PluginHostImpl's behavior under this class name.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep

@Keep
open class PluginGameSdkApiExport : PluginHostImpl()
