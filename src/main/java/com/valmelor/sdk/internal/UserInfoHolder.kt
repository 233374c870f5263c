/*
 * Holds the current user in a plain field; clear() does the same as set(null).
 */
package com.valmelor.sdk.internal

import com.valmelor.sdk.UserInfo

internal class UserInfoHolder : MutableValue<UserInfo?> {
    private var user: UserInfo? = null

    override fun get(): UserInfo? = user
    fun clear() {
        user = null
    }

    override fun set(value: UserInfo?) {
        user = value
    }
}
