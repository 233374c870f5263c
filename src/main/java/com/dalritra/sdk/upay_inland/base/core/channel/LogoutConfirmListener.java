/*
 * Handles the log out button of the debug logout dialog. It records the session length in seconds,
 * tells the game to release the user and marks the channel logged out.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;

/**
 * Logs out only when ChannelImpl holds a login result, filled by the KYGameSdk login event or by
 * LoginConfirmListener. Otherwise it shows a toast and changes no state.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {

        final ChannelImpl channel;

        private final Activity activity;

        private final UPayGameLogout logout;

        LogoutConfirmListener(ChannelImpl channel, Activity activity, UPayGameLogout logout) {
            this.channel = channel;
            this.activity = activity;
            this.logout = logout;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (ChannelImpl.getLoginResult(this.channel) != null) {
                long logoutTime = UPayGameChannelHelper.getTime();
                // Whole seconds since targetTime, e.g. 125000 ms elapsed gives 125.
                long logoutTempTime = (logoutTime - ChannelImpl.getTargetTime(this.channel)) / 1000;// 单位秒
                ChannelImpl.recordGameOnLogout(this.channel, ChannelImpl.getToken(this.channel),
                        ChannelImpl.getUserId(this.channel), "13", logoutTempTime + "", this.activity);
                // The login result is not cleared, so pressing log out again later records another
                // session from the same targetTime.
                this.logout.onLogoutSuccessAndDoReleaseUser();
                ChannelImpl.setLoggedIn(this.channel, false);
            } else {
                Toast.makeText(this.activity, "请先登录", Toast.LENGTH_LONG).show();
            }
        }
    }
