/*
 * Stores the value only when the key is absent or maps to null.
 */
@file:Keep

package com.valmelor.sdk.internal.ktx

import android.support.annotation.Keep

fun <K, V> MutableMap<K, V>.putIfNil(key: K, value: V) {
  if (this[key] == null) {
    this[key] = value
  }
}
