/*
 * Fakes a user id and token from the device MAC and IMEI and reports them to the game as a login.
 * It then starts the session clocks that the logout listeners measure from, and posts
 * DelayedLoginCheck on the channel's handler only the first time.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;

/**
 * Confirm button of the login dialog. It builds a login result without the channel SDK, keeps it as
 * the channel's login result and records the session start.
 */
class LoginConfirmListener implements DialogInterface.OnClickListener {
        final ChannelImpl channel;

        private final Activity activity;

        private final UPayGameLogin login;

        LoginConfirmListener(ChannelImpl channel, Activity activity, UPayGameLogin login) {
            this.channel = channel;
            this.activity = activity;
            this.login = login;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String mac = new UPayGameStaticsImpl().getMac(this.activity);
            String imei = new UPayGameStaticsImpl().getImei(this.activity);
            // Both values append the same MAC and IMEI, e.g. mac "m" and imei "i" give user
            // "10001mi" and token "abc01mi".
            ChannelImpl.setTestUserId(this.channel, "10001" + mac + imei);
            ChannelImpl.setTestToken(this.channel,  "abc01" + mac + imei);

            LoginResult result = new LoginResult();
            result.setChannelId("10000");
            result.setUserId(ChannelImpl.getUserId(this.channel));
            result.setToken(ChannelImpl.getToken(this.channel));
            result.setChannelAction("test");
            result.setExtInfo("");
            // Stored before the game callback, so anything the callback triggers already sees the
            // test result.
            ChannelImpl.setLoginResult(this.channel, result);
            this.login.onLoginSuccess(result);

            ChannelImpl.setLoggedIn(this.channel, true);

            // 测试登陆时间
            ChannelImpl.setLoginTime(this.channel, UPayGameChannelHelper.getTime());
            // targetTime copies loginTime, so the logout listeners measure session length from
            // this moment.
            ChannelImpl.setTargetTime(this.channel, ChannelImpl.getLoginTime(this.channel));

            // 登录日志
            ChannelImpl.recordLogin(this.channel, ChannelImpl.getToken(this.channel),
                    ChannelImpl.getUserId(this.channel), "2", this.activity);

            // Nothing here clears the flag, so only the first confirmed test login posts the
            // check; 60000L is one minute in postDelayed's milliseconds.
            if (!ChannelImpl.isDelayedCheckScheduled(this.channel)) {
                ChannelImpl.getHandler(this.channel).postDelayed(new DelayedLoginCheck(this, this.activity), 60000L);
                ChannelImpl.setDelayedCheckScheduled(this.channel, true);
            }
        }
    }
