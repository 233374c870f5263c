/*
 * Wraps another Floater and forwards each of its six calls unchanged to that instance, so callers
 * hold the wrapper while the wrapped implementation does the work.
 */
package com.valmelor.sdk.internal.floater

import android.app.Activity

/**
 * 侧边栏入口包装
 */
class FloaterWrapper(private val floater: Floater) : Floater {

    override fun show(activity: Activity) {
        floater.show(activity)
    }

    override fun hide() {
        floater.hide()
    }

    override fun toggle() {
        floater.toggle()
    }

    override fun onResume() {
        floater.onResume()
    }

    override fun onPause() {
        floater.onPause()
    }

    override fun update() {
        floater.update()
    }
}
