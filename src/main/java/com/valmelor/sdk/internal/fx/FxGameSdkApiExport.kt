/*
 * Exposes FxGameSdkApiImpl through an open, kept subclass that adds nothing.
 */
package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

@Keep
open class FxGameSdkApiExport : FxGameSdkApiImpl()
