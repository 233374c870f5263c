/*
 * Connects the game's UPay callbacks to the KYGameSdk channel SDK. Lifecycle methods forward to
 * the matching KYGameSdk hook. Login, pay and exit store their callback so that the EventsReceiver
 * registered in initActivity can answer later. In debug mode, Login and logout show test dialogs
 * instead, and those dialogs' listeners in this package read and write private fields through the
 * static accessors at the end. submmitChannelData stores the role data and level that pay later
 * reads, so it must run before pay. pay gets a trade number on a worker thread and passes the
 * PayRequest to handler, which launches the payment on the handler's looper thread.
 */
package com.dalritra.sdk.upay_inland.base.core.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.core.AddextraInterface;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.valmelor.sdk.EventsReceiver;
import com.valmelor.sdk.KYGameSdk;
import com.valmelor.sdk.PayRequest;
import com.valmelor.sdk.RoleInfo;
import com.valmelor.sdk.UserInfo;

public class ChannelImpl extends AddextraInterface {

    /**
     * Only the latest Login, pay and exit callbacks and order are kept, and the receiver's events
     * report to whichever ones are here when the event arrives.
     */
    private UPayGameLogin mLogin;
    private UPayGamePay mPay;
    private UPayGameExit mExit;
    /**
     * Created on the first channel login success and reused after that, or replaced outright by
     * the test login dialog; LogoutConfirmListener treats non-null as logged in.
     */
    private LoginResult mLoginResult;
    private UserOrder mProduct;
    /**
     * Set by submmitChannelData; pay's worker reads zone, role, VIP and balance from it.
     */
    private ChannelBean mChannelBean;
    /**
     * Starts true and nothing here clears it, so logTest always writes.
     */
    private boolean debug = true;
    /**
     * Level part of the last submitted role level string, which pay parses again as an int.
     */
    String level;
    private String userId;
    /**
     * appid and appName are read from manifest metadata in initActivity with + "" appended, so a
     * null lookup becomes the text "null".
     */
    private String appid;
    private String appName;
    // login state used by the test dialog listeners of this package
    private String token;
    private boolean loggedIn;
    /**
     * Set once the test login has posted its delayed check, so later test logins post no other.
     */
    private boolean delayedCheckScheduled;
    /**
     * The no-argument Handler uses the Looper of the thread that builds this object. pay's worker
     * sends it what 1000 messages carrying a PayRequest, so launchPay runs on that thread.
     * LoginConfirmListener also posts its delayed check here.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 1000) {
                PayRequest pay = (PayRequest) msg.obj;
                KYGameSdk.launchPay(pay);
            }
        }
    };


    @Override
    public void initActivity(final Activity activity, UPayGameInit init) {
        super.initActivity(activity, init);
        logTest("-------initActivity-----------");
        // Success is reported before the metadata reads and before the receiver is registered, so
        // the caller hears success even if what follows throws.
        init.onInitSuccess();
        appid = UPayGameChannelHelper.getMetaDataValue(activity, "VALMELOR_ID") + "";
        appName = UPayGameChannelHelper.getMetaDataValue(activity, "KY_APPID") + "";

        // One receiver serves every later login, pay, logout and exit event.
        KYGameSdk.registerEventsReceiver(new EventsReceiver() {
            @Override
            public void onPaySuccess() {
                // mProduct holds the trade number that pay stored before the launch was sent to
                // the handler.
                logTest("---------支付成功---" + "TransId---" + mProduct.getTransId());
                mPay.onPaySuccess(mProduct.getTransId());
                statics.reportPayInfo(mProduct, activity);

            }

            @Override
            public void onPayFailure(String s) {
                logTest("-----支付失败-----" + s);
                mPay.onPayFail();
            }


            @Override
            public void onLogout() {
                logTest("-----登录切换----");
                // 10001 is the same action the test dialog's logout button sends through
                // ShowLogoutCallbackListener.
                setAction(10001, "");

                long logoutTime = UPayGameChannelHelper.getTime();
                // Whole seconds since the last login, e.g. targetTime 1000 and logoutTime 4500
                // give 3. Under 1000 ms gives 0, and then nothing is recorded.
                long logoutTempTime = (logoutTime - targetTime) / 1000;
                if (loginTime > 0 && logoutTempTime > 0 && mLoginResult != null) {
                    statics.recordGameOnLogout("", mLoginResult.getUserId(), "13", logoutTempTime + "", activity);
                    // Cleared so that a second logout with no new login records no further
                    // session.
                    loginTime = 0;
                }
            }

            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                logTest("---------登陆成功---------");
                userId = userInfo.getUserId();

                if (mLoginResult == null) {
                    mLoginResult = new LoginResult();
                }

                // Public channel id and appid joined by ###, e.g. "12" and "abc" give "12###abc".
                String aid = UPayGameChannelHelper.getPubChannelId(activity) + "###" + appid;

                logTest("aid==" + aid);
                mLoginResult.setChannelId(aid);
                mLoginResult.setChannelAction(UPayGameChannelHelper.getPubChannel(activity));
                mLoginResult.setUserId(userInfo.getUserId());
                mLoginResult.setToken(userInfo.getAccessToken());
                mLoginResult.setExtInfo(appid);
                // The game hears of the login before the session clock starts and before the login
                // record is sent.
                mLogin.onLoginSuccess(mLoginResult);

                // Both clocks start here; onLogout measures from targetTime and needs loginTime >
                // 0.
                loginTime = UPayGameChannelHelper.getTime();
                targetTime = loginTime;
                statics.recordLogin(mLoginResult.getToken(), mLoginResult.getUserId(), "2", activity);
            }

            @Override
            public void onLoginFailure() {
                logTest("---------登陆失败---------");
                mLogin.onLoginFailed();
            }

            @Override
            public void onExitGame() {
                logTest("---------退出---------");
                // mExit is set only by exit(), so an exit event before any exit() call is ignored.
                if (mExit != null) {
                    mExit.onExit();
                }
            }
        });

    }

    @Override
    public void logout(Activity activity, UPayGameLogout logout) {
        super.logout(activity, logout);
        logTest("---------登出---------");
        // Debug mode shows a test dialog and skips the channel SDK; the dialog's listeners then
        // answer the game.
        if (UPayGameChannelHelper.isDebugMode(activity)) {
            new AlertDialog.Builder(activity).setTitle("测试登出").setCancelable(false)
                    .setPositiveButton("登出", new LogoutConfirmListener(this, activity, logout))
                    .setNegativeButton("退出游戏", new LogoutExitListener(this, logout, activity)).show();
            return;
        }
        // Nothing in this method calls the logout callback; after KYGameSdk.logout, the receiver's
        // onLogout handles the event.
        if (KYGameSdk.isLogged()) {
            KYGameSdk.logout();
        }
    }

    @Override
    public void Login(Activity activity, UPayGameLogin login) {
        super.Login(activity, login);
        // Stored before the debug branch so that the receiver's login events can reach it.
        mLogin = login;

        logTest("---------登陆---------");
        if (UPayGameChannelHelper.isDebugMode(activity)) {
            new AlertDialog.Builder(activity).setTitle("测试登录").setCancelable(false)
                    .setPositiveButton("登录", new LoginConfirmListener(this, activity, login))
                    .setNegativeButton("取消", new LoginCancelListener(this, login)).show();
            return;
        }


        // If the channel SDK is already logged in, nothing is launched and no login callback fires
        // from here.
        if (!KYGameSdk.isLogged()) {
            KYGameSdk.launchLogin();
        }


    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        logTest("-----onCreate-----1---");
        try {
            // A launcher MAIN intent on an activity that is not the task root makes this instance
            // finish and return before onMainActivityCreate. Only other instances register with
            // the channel SDK.
            if (!activity.isTaskRoot()) {
                Intent intent = activity.getIntent();
                logTest("-----onCreate-----" + intent.getAction());
                if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null
                        && intent.getAction().equals(Intent.ACTION_MAIN)) {
                    logTest("-----onCreate---2--");
                    activity.finish();
                    return;
                }
                logTest("-----onCreate---3--");
            }
        } catch (Exception e) {
            logTest("-----onCreate---4--");
            e.printStackTrace();
        }
        KYGameSdk.onMainActivityCreate(activity);
    }

    @Override
    public void submmitChannelData(ChannelBean channelBean, int stateTag) {
        super.submmitChannelData(channelBean, stateTag);

        mChannelBean = channelBean;

        // map the state tag to the behavior reported to the channel SDK
        int roleType = 0;

        // Tag 1 gives 1, tags 3 and 6 give 2, tag 0 gives 4, and any other tag leaves 0.
        switch (stateTag) {
            case 1:
                roleType = 1;
                break;
            case 3:
            case 6:
                roleType = 2;
                break;

            case 0:
                roleType = 4;
                break;

        }

        // Balance must be a decimal integer string, or Integer.valueOf throws
        // NumberFormatException.
        int coinNum = Integer.valueOf(channelBean.getBalance());
        // role level is sent as "<level>_#_#<union>"
        String roleLevel = channelBean.getRoleLevel();
        // Limit -1 keeps a trailing empty part, e.g. "35_#_#7" gives level "35" and union "7". A
        // string without the separator has no split[1] and throws ArrayIndexOutOfBoundsException.
        String[] split = roleLevel.split("_#_#", -1);
        // Kept in the field because pay parses it again for the PayRequest.
        level = split[0];
        String chengbao_level = split[1];

        // Level and VIP must parse as ints, or parseInt throws NumberFormatException before
        // anything is reported.
        RoleInfo roleInfo = new RoleInfo.Builder(roleType)
                // 当前登录的玩家角色ID
                .setCpUid(userId)
                // 当前角色 ID
                .setRoleId(channelBean.getRoleId())
                // 当前角色名称
                .setRoleName(channelBean.getRoleName())
                // 当前角色等级
                .setRoleGrade(Integer.parseInt(level))
                // 当前角色所在服务器 ID
                .setServerId(channelBean.getZoneId())
                // 当前角色所在服务器名称
                .setServerName(channelBean.getZoneName())
                // 当前玩家 VIP 等级
                .setVipGrade(Integer.parseInt(channelBean.getVip()))
                // 当前虚拟币余额
                .setVirtualCurrencyAmount(coinNum)
                // 当前工会
                .setUnion(chengbao_level).build();

        KYGameSdk.reportRoleInfo(roleInfo);

    }

    @Override
    public void pay(final Activity activity, final UserOrder product, UPayGamePay pay) {
        super.pay(activity, product, pay);
        // A later pay call replaces both, so a pay event reports against the newest order and
        // callback.
        mPay = pay;
        mProduct = product;

        product.setCurrency("CNY");
        product.setChannelTransId("");
        product.setChannelId(UPayGameChannelHelper.getPubChannelId(activity));

        // The trade number lookup runs off the calling thread, and the launch comes back through
        // handler. mChannelBean and level must already be set by submmitChannelData, or the worker
        // throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                logTest("-----快游----appName--" + appName);
                product.setAppName(appName);
                // getTransId receives the product with appName set just above.
                final String tradeNo = statics.getTransId(product, activity);

                // Read before the trade number check, so a bad balance throws even for an order
                // that would fail anyway.
                int coinNum = Integer.valueOf(mChannelBean.getBalance());

                // A null or empty trade number ends the order: nothing is launched and the order's
                // callback hears of the failure.
                if (tradeNo == null || tradeNo.isEmpty()) {
                    pay.onPayFail();
                    return;
                }


                // The amount in yuan is rounded to the nearest fen, e.g. 19.99 becomes 1999.
                PayRequest mPayRequest = new PayRequest.Builder(
                        // 支付金额 单位为分
                        (int) Math.round(product.getAmount() * 100.0))
                        // 支付 orderId
                        .setOrderId(tradeNo)
                        // 商品 ID
                        .setProductId(product.getProductId())
                        // 商品名称
                        .setProductName(product.getGoodsName())
                        // 商品描述
                        .setProductDesc(product.getPriceDesc())
                        // 当前角色所在服务器 ID
                        .setServerId(mChannelBean.getZoneId())
                        // 当前角色所在服务器名称
                        .setServerName(mChannelBean.getZoneName())
                        // 当前角色 ID
                        .setRoleId(mChannelBean.getRoleId())
                        // 当前角色名称
                        .setRoleName(mChannelBean.getRoleName())
                        // 当前角色等级
                        .setRoleGrade(Integer.parseInt(level))
                        // 当前玩家 VIP 等级
                        .setVipGrade(Integer.parseInt(mChannelBean.getVip()))
                        // 当前虚拟币余额
                        .setVirtualCurrencyAmount(coinNum).build();

                // Stored before the message is sent so that onPaySuccess can read the trade
                // number; mProduct is product unless another pay call has replaced it meanwhile.
                mProduct.setTransId(tradeNo);
                // Message.obtain takes a pooled message; what 1000 is the only code handleMessage
                // acts on.
                Message msg = Message.obtain();
                msg.what = 1000;
                msg.obj = mPayRequest;
                handler.sendMessage(msg);

            }
        }).start();

    }

    @Override
    public void exit(Activity activity, UPayGameExit exit) {
        super.exit(activity, exit);
        mExit = exit;
        logTest("---------exit---------");
        // The exit result comes back through the receiver's onExitGame, which calls mExit.
        KYGameSdk.handleExitGame();


    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        KYGameSdk.onMainActivityResume();

    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        KYGameSdk.onMainActivityDestroy();
        //XiNKUAI处理
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        KYGameSdk.onMainActivityStop();
    }

    /**
     * Writes at error level under the tag USDK while debug is true.
     */
    private void logTest(String msg) {
        if (debug) {
            Log.e("USDK", msg);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KYGameSdk.onMainActivityNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        KYGameSdk.onMainActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        KYGameSdk.onMainActivityPause();
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        KYGameSdk.onMainActivityRestart();
    }

    /**
     * These package-level accessors let the dialog listeners work on private state. loginTime,
     * targetTime and statics are reached the same way, so test login and logout share the session
     * clock of the channel events.
     */
    static void setTestUserId(ChannelImpl channel, String userId) {
        channel.userId = userId;
    }

    static void setTestToken(ChannelImpl channel, String token) {
        channel.token = token;
    }

    static String getUserId(ChannelImpl channel) {
        return channel.userId;
    }

    static String getToken(ChannelImpl channel) {
        return channel.token;
    }

    static void setLoggedIn(ChannelImpl channel, boolean loggedIn) {
        channel.loggedIn = loggedIn;
    }

    static void setLoginTime(ChannelImpl channel, long time) {
        channel.loginTime = time;
    }

    static long getLoginTime(ChannelImpl channel) {
        return channel.loginTime;
    }

    static void setTargetTime(ChannelImpl channel, long time) {
        channel.targetTime = time;
    }

    static long getTargetTime(ChannelImpl channel) {
        return channel.targetTime;
    }

    /**
     * Goes through this channel's statics, unlike LogoutExitListener, which builds its own
     * UPayGameStaticsImpl.
     */
    static void recordLogin(ChannelImpl channel, String token, String userId, String type, Activity activity) {
        channel.statics.recordLogin(token, userId, type, activity);
    }

    static void recordGameOnLogout(ChannelImpl channel, String token, String userId, String type, String duration,
            Activity activity) {
        channel.statics.recordGameOnLogout(token, userId, type, duration, activity);
    }

    static boolean isDelayedCheckScheduled(ChannelImpl channel) {
        return channel.delayedCheckScheduled;
    }

    static void setDelayedCheckScheduled(ChannelImpl channel, boolean scheduled) {
        channel.delayedCheckScheduled = scheduled;
    }

    static Handler getHandler(ChannelImpl channel) {
        return channel.handler;
    }

    /**
     * The receiver's onLoginSuccess reuses whatever object is here, so after a test login it
     * overwrites that same result.
     */
    static LoginResult getLoginResult(ChannelImpl channel) {
        return channel.mLoginResult;
    }

    static void setLoginResult(ChannelImpl channel, LoginResult result) {
        channel.mLoginResult = result;
    }


}
