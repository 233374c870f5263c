/*
 * Dialog button handler that tells the game a bind failed, always with the message "bind error",
 * whichever dialog or button index fired it.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.content.DialogInterface;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameBindUQ;

class BindFailureListener implements DialogInterface.OnClickListener {
        final ChannelImpl channel;

        /**
         * Callback that onClick reports to each time the button is pressed.
         */
        private final UPayGameBindUQ bindUq;

        BindFailureListener(ChannelImpl channel, UPayGameBindUQ bindUq) {
            this.channel = channel;
            this.bindUq = bindUq;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.bindUq.onBindFailed("bind error");
        }
    }
