/*
 * Handles the cancel button of the debug login dialog: it reports login failure to the game, then
 * marks the channel logged out, leaving the login result and session times as they were.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;

class LoginCancelListener implements DialogInterface.OnClickListener {
        final ChannelImpl channel;

        private final UPayGameLogin login;

        LoginCancelListener(ChannelImpl channel, UPayGameLogin login) {
            this.channel = channel;
            this.login = login;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.login.onLoginFailed();
            ChannelImpl.setLoggedIn(this.channel, false);
        }
    }
