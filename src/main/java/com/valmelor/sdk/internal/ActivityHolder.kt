/*
 * Holds a weak reference to the first non-null Activity it is given; later set calls are ignored,
 * and get returns null once that Activity is collected.
 */
package com.valmelor.sdk.internal

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * 用于在整个应用进程中提供[Activity]对象的实现类。
 *
 * NOTE: 此类的实现只保存主Activity的弱引用。
 */
internal class ActivityHolder : MutableValue<Activity?> {
    private var activity: WeakReference<Activity>? = null

    override fun get(): Activity? {
        return activity?.get()
    }

    override fun set(value: Activity?) {
        if (value == null || activity != null) {
            return
        }

        this.activity = WeakReference(value)
    }

}
