/*
 * Forwards each EventStats callback to every registered implementation in registration order,
 * logging most calls through Logger first. register adds implementations and skips ones already
 * present. It initializes a new one at once with the held context only when hasRequiredPermissions
 * is true; otherwise it waits for the hub's own initialize. listeners is an unsynchronized
 * ArrayList shared by every call.
 */
package com.valmelor.sdk.internal.stats

import android.app.Activity
import android.content.Context

import com.valmelor.sdk.internal.AppContextHolder
import com.valmelor.sdk.internal.PayChannel
import com.valmelor.sdk.internal.hasRequiredPermissions
import com.valmelor.sdk.util.Logger

/**
 * 将事件分发给所有已注册的统计实现
 */
object EventStatsHub : EventStats {
    private const val TAG = "EventStats"

    private val listeners = arrayListOf<EventStats>()

    /**
     * Duplicates are found with equals, so registering the same instance twice gives it one entry
     * and one initialization.
     */
    private fun addStats(stats: EventStats) {
        when (listeners.contains(stats)) {
            true -> return
            false -> {
                listeners.add(stats)
                when (AppContextHolder.get().hasRequiredPermissions()) {
                    true -> stats.initialize(AppContextHolder.get())
                    false -> Unit
                }
            }
        }
    }

    /**
     * No permission check here. Listeners already initialized inside addStats get initialize a
     * second time.
     */
    override fun initialize(context: Context) {
        listeners.forEach {
            it.initialize(context)
        }
    }

    override fun onExit() {
        Logger.debug(TAG, "onExit")
        listeners.forEach {
            it.onExit()
        }
    }

    override fun onGamePaused(activity: Activity?) {
        Logger.debug(TAG, "onGamePaused")
        listeners.forEach {
            it.onGamePaused(activity)
        }
    }

    override fun onGameResumed(activity: Activity?) {
        Logger.debug(TAG, "onGameResumed")
        listeners.forEach {
            it.onGameResumed(activity)
        }
    }

    override fun onLoginSuccess(uid: String) {
        Logger.debug(TAG, "onLoginSuccess")
        listeners.forEach {
            it.onLoginSuccess(uid)
        }
    }

    override fun onPayed(amount: Int, registerTime: Int, payChannel: PayChannel) {
        Logger.debug(TAG, "onPayed, amount: $amount")
        listeners.forEach {
            it.onPayed(amount, registerTime, payChannel)
        }
    }

    override fun onRegister() {
        Logger.debug(TAG, "onRegister")
        listeners.forEach {
            it.onRegister()
        }
    }

    override fun onRoleUpgraded(grade: Int) {
        Logger.debug(TAG, "onRoleUpgraded, grade: $grade")
        listeners.forEach {
            it.onRoleUpgraded(grade)
        }
    }

    /**
     * 注册统计数据事件监听器
     */
    fun register(vararg stats: EventStats) {
        // Each argument goes through addStats, so duplicates within one call are also skipped.
        stats.forEach {
            addStats(it)
        }
    }
}
