/*
 * Static holders shared between the SDK facade and other activities. UPayGameSDK.cleanSdk nulls
 * all five, after which the channel is created anew on next use.
 */
package com.dalritra.sdk.upay_inland.base.commonparams;

import android.app.Activity;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.core.AddextraInterface;

/**
 * Set by UPayGameSDK and read by the permission activities, which hand them on to the channel once
 * the permissions are granted.
 */
public class UPayGameGloableParams {
    public static AddextraInterface newInstance;
    public static Activity gameActivity;
    public static UPayGameInit init;
    public static Activity loginActivity;
    public static UPayGameLogin login;
}
