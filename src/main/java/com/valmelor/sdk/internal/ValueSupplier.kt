/*
 * A read-only source of one value of type T, given by get().
 */
package com.valmelor.sdk.internal

internal interface ValueSupplier<T> {
    fun get(): T
}
