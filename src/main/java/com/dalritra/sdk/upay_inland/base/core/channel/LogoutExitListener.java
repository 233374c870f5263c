/*
 * Handles the exit button of the debug logout dialog. It tells the game to log out and exit, marks
 * the channel logged out, then records the session length through a new UPayGameStaticsImpl.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Activity;
import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.core.UPayGameStaticsImpl;

class LogoutExitListener implements DialogInterface.OnClickListener {
        final ChannelImpl channel;

        private final UPayGameLogout logout;

        private final Activity activity;

        LogoutExitListener(ChannelImpl channel, UPayGameLogout logout, Activity activity) {
            this.channel = channel;
            this.logout = logout;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The game is told before the record is sent. Unlike LogoutConfirmListener, this runs
            // whether or not a login result exists.
            this.logout.onLogoutSuccessAndDoExitApp();
            ChannelImpl.setLoggedIn(this.channel, false);

            long logoutTime = UPayGameChannelHelper.getTime();
            // Same rule as the log out button: milliseconds elapsed since targetTime, divided by
            // 1000.
            long logoutTempTime = (logoutTime - ChannelImpl.getTargetTime(this.channel)) / 1000;// 单位秒
            new UPayGameStaticsImpl().recordGameOnLogout(ChannelImpl.getToken(this.channel),
                    ChannelImpl.getUserId(this.channel), "13", logoutTempTime + "", this.activity);
        }
    }
