/*
 * Defines the side-bar entry contract: show it over an activity, hide or toggle it, refresh it,
 * and follow resume and pause.
 */
package com.valmelor.sdk.internal.floater

import android.app.Activity
import android.support.annotation.Keep

import com.valmelor.sdk.internal.PluginApi

/**
 * 侧边栏入口接口
 */
@PluginApi
@Keep
interface Floater {

    /**
     * 显示侧边栏
     */
    fun show(activity: Activity)

    /**
     * 隐藏侧边栏
     */
    fun hide()

    /** 切换显示和隐藏状态 */
    fun toggle()

    fun onResume()

    fun onPause()

    fun update()

}
