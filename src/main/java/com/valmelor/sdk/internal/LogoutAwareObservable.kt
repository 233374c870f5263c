/*
 * Broadcasts each onLogout to every registered java.util.Observer; without setChanged,
 * notifyObservers does nothing.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep
import java.util.Observable

@Keep
@PluginApi
object LogoutAwareObservable : Observable(), LogoutAware {
    override fun onLogout() {
        setChanged()
        notifyObservers()
    }
}
