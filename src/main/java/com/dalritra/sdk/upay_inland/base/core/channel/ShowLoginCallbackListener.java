/*
 * Positive button of DelayedLoginCheck's dialog; it sends action 10000 to the channel, reached
 * through the runnable's listener.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.content.DialogInterface;

class ShowLoginCallbackListener implements DialogInterface.OnClickListener {
        final DelayedLoginCheck runnable;

        ShowLoginCallbackListener(DelayedLoginCheck runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.runnable.listener.channel.setAction(10000 , "");
        }
    }
