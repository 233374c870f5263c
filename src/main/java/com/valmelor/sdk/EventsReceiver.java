package com.valmelor.sdk;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * CP可实现抽象类，监听USDK的回调事件
 *
 * @see KYGameSdk#registerEventsReceiver(EventsReceiver)
 */
@Keep
public abstract class EventsReceiver {
    /** 登录成功 */
    public abstract void onLoginSuccess(@NonNull UserInfo user);

    /** 登录失败或取消 */
    public abstract void onLoginFailure();

    /** 登出成功 */
    public abstract void onLogout();

    /** 支付成功 */
    public abstract void onPaySuccess();

    /** 支付失败或取消 */
    public abstract void onPayFailure(String msg);

    /**
     * 退出游戏<p/>
     *
     * @see KYGameSdk#handleExitGame()
     */
    public abstract void onExitGame();

    /** 实名认证通过，默认不做处理 */
    public void onRealnameAuthSuccess(int status) {}
}
