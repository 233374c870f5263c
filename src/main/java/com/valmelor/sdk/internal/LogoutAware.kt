/*
 * A single-method contract for anything that reacts to a logout.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep

@Keep
@PluginApi
interface LogoutAware {
    fun onLogout()
}
