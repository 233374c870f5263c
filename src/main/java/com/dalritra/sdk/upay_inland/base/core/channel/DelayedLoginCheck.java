/*
 * Runs on the channel's handler a minute after the first confirmed test login. It shows a
 * cancelable dialog whose two buttons send action 10000 or action 10001 to the channel.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.app.AlertDialog;

class DelayedLoginCheck implements Runnable {
        /**
         * Kept so that the button listeners can reach the channel through listener.channel.
         */
        final LoginConfirmListener listener;

        private final Activity activity;

        DelayedLoginCheck(LoginConfirmListener listener, Activity activity) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void run() {
            AlertDialog.Builder canUpdataBuilder = new AlertDialog.Builder(this.activity);
            canUpdataBuilder.setTitle("SDK主动触发游戏逻辑");
            canUpdataBuilder.setMessage("请选择触发回调");
            canUpdataBuilder.setPositiveButton("启动游戏登录逻辑", new ShowLoginCallbackListener(this));
            canUpdataBuilder.setNegativeButton("启动游戏登出帐号逻辑", new ShowLogoutCallbackListener(this));
            canUpdataBuilder.setCancelable(true);
            canUpdataBuilder.show();
        }
    }
