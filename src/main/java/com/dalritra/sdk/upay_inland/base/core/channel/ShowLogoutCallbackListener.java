/*
 * Negative button of DelayedLoginCheck's dialog; it sends action 10001, the same action the
 * channel's onLogout event sends.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.content.DialogInterface;

class ShowLogoutCallbackListener implements DialogInterface.OnClickListener {
        final DelayedLoginCheck runnable;

        ShowLogoutCallbackListener(DelayedLoginCheck runnable) {
            this.runnable = runnable;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.runnable.listener.channel.setAction(10001, "");
        }
    }
