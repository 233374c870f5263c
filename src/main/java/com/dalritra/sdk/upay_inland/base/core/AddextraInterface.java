/*
 * Default channel behaviour: every call logs and stores the latest activity and callback, and the
 * lifecycle hooks only log. A channel subclass overrides what it needs and calls up to keep the
 * stored fields current. Because each call overwrites activity, setAction always uses the activity
 * from the most recent call, and the statics field gives subclasses the reporting helpers.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.app.Activity;
import android.content.Intent;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;

/**
 * Base of a channel. It keeps the activity and the callbacks it is given, so that setAction can
 * reach the game later.
 */
public abstract class AddextraInterface {
    private static final String TAG = "AddextraInterface>---";

    /**
     * One reporting helper per channel instance, built when the channel is made.
     */
    protected UPayGameStaticsImpl statics = new UPayGameStaticsImpl();
    protected long loginTime;
    protected long targetTime;

    /**
     * Shared by all calls and replaced by each one, so it holds the last activity given, not the
     * first.
     */
    protected Activity activity;
    protected UPayGameInit init;
    protected UPayGameLogin login;
    protected UPayGameLogout logout;
    protected UPayGamePay pay;
    protected UPayGameExit exit;

    public void initActivity(Activity activity, UPayGameInit init) {
        LogHelper.out(TAG, "initActivity");
        this.activity = activity;
        this.init = init;
    }

    public void Login(Activity activity, UPayGameLogin login) {
        LogHelper.out(TAG, "Login");
        this.activity = activity;
        this.login = login;
    }

    public void logout(Activity activity, UPayGameLogout logout) {
        LogHelper.out(TAG, "logout");
        this.activity = activity;
        this.logout = logout;
    }

    public void pay(Activity activity, UserOrder product, UPayGamePay pay) {
        LogHelper.out(TAG, "pay " + product.getGoodsName());
        this.activity = activity;
        this.pay = pay;
    }

    public void exit(Activity activity, UPayGameExit exit) {
        LogHelper.out(TAG, "exit");
        this.activity = activity;
        this.exit = exit;
    }

    public void submmitChannelData(ChannelBean channelBean, int stateTag) {
        LogHelper.out(TAG, "submmitChannelData " + stateTag);
    }

    /**
     * The channel's own requests to the game: 10000 starts the game's login again, 10001 reports that
     * the account was logged out.
     */
    public void setAction(int action, String msg) {
        LogHelper.out(TAG, "setAction " + action + " " + msg);
        // Each action runs only if its callback was stored earlier; action 10000 before any Login
        // call, or any other number, only logs.
        if (action == 10000 && login != null) {
            // Goes through Login, so a subclass override performs the new login with the stored
            // activity and callback.
            Login(activity, login);
        } else if (action == 10001 && logout != null) {
            // Reports a logout that keeps the app running; the exit variant is never chosen here.
            logout.onLogoutSuccessAndDoReleaseUser();
        }
    }

    /**
     * The only lifecycle hook in this class that stores the activity; the others just log.
     */
    public void onCreate(Activity activity) {
        LogHelper.out(TAG, "onCreate");
        this.activity = activity;
    }

    public void onResume(Activity activity) {
        LogHelper.out(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        LogHelper.out(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        LogHelper.out(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        LogHelper.out(TAG, "onRestart");
    }

    public void onDestroy(Activity activity) {
        LogHelper.out(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        LogHelper.out(TAG, "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.out(TAG, "onActivityResult " + requestCode);
    }
}
