/*
 * Tracks whether the app has any started activity by counting start and stop callbacks, and
 * notifies listeners when the count crosses zero. observe registers only when it is given an
 * Application; other Context types are silently ignored. Registered listeners get onForeground on
 * the first start and onBackground when the last started activity stops.
 */
package com.valmelor.sdk.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import com.valmelor.sdk.util.Logger

@Keep
@PluginApi
object AppLifecycleObserver : Application.ActivityLifecycleCallbacks {
    private const val TAG = "AppLifecycleObserver"

    /**
     * Counts activities that have started but not yet stopped. For example: A starts (0 to 1,
     * foreground fires), B starts (2), A stops (1), then B stops (0, background fires).
     */
    private var foregroundCount = 0

    private var mListeners: MutableList<OnAppLifecycleChangeListener>? = null

    fun observe(context: Context) {
        if (context is Application) {
            context.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.debug(TAG, "onActivityCreated: ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.debug(TAG, "onActivityStarted: ${activity.javaClass.name}")
        // Testing <= 0 rather than == 0 still fires foreground if the count has gone negative, for
        // example when observe ran after an activity had already started.
        if (foregroundCount <= 0) {
            Logger.debug(TAG, "onActivityStarted: onForeground.")
            mListeners?.forEach { it.onForeground() }
        }
        foregroundCount += 1
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.debug(TAG, "onActivityResumed: ${activity.javaClass.name}")
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.debug(TAG, "onActivityPaused: ${activity.javaClass.name}")
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.debug(TAG, "onActivityStopped: ${activity.javaClass.name}")
        foregroundCount -= 1
        if (foregroundCount <= 0) {
            Logger.debug(TAG, "onActivityStopped: onBackground.")
            mListeners?.forEach { it.onBackground() }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.debug(TAG, "onActivityDestroyed: ${activity.javaClass.name}")
    }

    fun registerListener(listener: OnAppLifecycleChangeListener) {
        if (mListeners == null) {
            // The list is created on first registration; until then events reach no one.
            mListeners = mutableListOf()
        }
        mListeners?.add(listener)
    }

    fun unregisterListener(listener: OnAppLifecycleChangeListener) {
        mListeners?.remove(listener)
    }

    @Keep
    @PluginApi
    interface OnAppLifecycleChangeListener {
        fun onForeground()

        fun onBackground()
    }
}
