/*
 * Adds a set method to ValueSupplier for values that can be replaced.
 */
package com.valmelor.sdk.internal

internal interface MutableValue<T> : ValueSupplier<T> {

  fun set(value: T)
}
