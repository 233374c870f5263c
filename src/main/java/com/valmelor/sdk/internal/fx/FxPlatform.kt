/*
 * Lists platforms for pay-status queries; TENCENT is the only one.
 */
package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

/**
 * 小悬浮渠道
 */
@Keep
enum class FxPlatform {

    TENCENT
}
