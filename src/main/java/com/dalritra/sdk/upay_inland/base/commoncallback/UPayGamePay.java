/*
 * Routes both pay outcomes into the one abstract onPayBack, so a subclass sees success and failure
 * through a single method.
 */
package com.dalritra.sdk.upay_inland.base.commoncallback;

/**
 * The game overrides onPayBack only: flag 1 with the trade number on success, 0 with a failure text.
 */
public abstract class UPayGamePay {

    public abstract void onPayBack(int flag, String msg);

    public void onPaySuccess(String transId) {
        onPayBack(1, transId);
    }

    public void onPayFail() {
        onPayBack(0, "支付失败");
    }
}
