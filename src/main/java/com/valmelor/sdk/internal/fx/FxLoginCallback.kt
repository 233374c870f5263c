/*
 * Receives login results: failure without details, or success with an FxUser.
 */
package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

@Keep
interface FxLoginCallback {

    fun onFailed()

    fun onSuccess(user: FxUser)
}
