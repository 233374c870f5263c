package com.valmelor.sdk.internal.stats

import android.app.Activity
import android.content.Context
import android.support.annotation.Keep

import com.valmelor.sdk.internal.PayChannel
import com.valmelor.sdk.internal.PluginApi

/**
 * 数据统计基类
 *
 * 所有方法均为空实现，子类只需覆写需要的方法
 */
@Keep
@PluginApi
abstract class AbstractEventStats : EventStats {

    /**
     * 初始化调用，是实例化对象后第一个调用的方法
     */
    override fun initialize(context: Context) {

    }

    /**
     * 游戏退出
     */
    override fun onExit() {

    }

    /**
     * 游戏暂停
     */
    override fun onGamePaused(activity: Activity?) {

    }

    /**
     * 游戏开始或者恢复运行
     */
    override fun onGameResumed(activity: Activity?) {

    }

    /**
     * 登录成功回调，通过可以在此处记录角色用户信息
     *
     * @param uid 用户ID
     */
    override fun onLoginSuccess(uid: String) {

    }

    /**
     * 支付成功回调
     *
     * @param amount     用户充值金额
     * @param registerTime 注册的时间
     * @param payChannel 玩家支付渠道
     */
    override fun onPayed(amount: Int, registerTime: Int, payChannel: PayChannel) {

    }

    /**
     * 注册回调方法
     */
    override fun onRegister() {

    }

    /**
     * 玩家角色等级变化回调
     *
     * @param grade 角色等级
     */
    override fun onRoleUpgraded(grade: Int) {
    }

}
