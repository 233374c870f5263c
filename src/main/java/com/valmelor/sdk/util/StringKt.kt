@file:Keep

package com.valmelor.sdk.util

import android.support.annotation.Keep

fun CharSequence?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()
