/*
 * Application class that starts both SDKs: KYGameSdk gets the base context when it is attached,
 * and onCreate initialises the UPay SDK before KYGameSdk.initialize.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.app.Application;
import android.content.Context;

import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.valmelor.sdk.KYGameSdk;

public class UPayGameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UPayGameSDK.getInstance().initApplication(getApplicationContext(), false);
        KYGameSdk.initialize(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Android calls this before onCreate, so KYGameSdk has the base context before initialize
        // runs.
        super.attachBaseContext(base);
        KYGameSdk.attachBaseContext(base);
    }
}
