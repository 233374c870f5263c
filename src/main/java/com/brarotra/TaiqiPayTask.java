/*
 * A runnable that CNTaiqiPayBridge.pay posts to the UI thread. It holds one order's fields, builds
 * a UserOrder from them plus fixed currency, key and name values, and starts the SDK payment. The
 * SDK's pay callback is forwarded to Unity as act 9. That message carries the SDK flag as err, the
 * SDK message, and the caller's orderId as "oid" so Unity can match the result to its order.
 */
package com.brarotra;

import android.util.Log;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

class TaiqiPayTask implements Runnable {
    /**
     * Captured at construction because run executes later on the UI thread.
     */
    private final String userId;
    private final String appId;
    private final String cpId;
    private final String productName;
    private final String orderId;
    private final float price;
    private final String notifyURL;
    private final String rsaPrivate;
    private final String priceDesc;
    private final String productId;

    TaiqiPayTask(String userId, String appId, String cpId, String productName, String orderId, float price, String notifyURL, String rsaPrivate, String priceDesc, String productId) {
        this.userId = userId;
        this.appId = appId;
        this.cpId = cpId;
        this.productName = productName;
        this.orderId = orderId;
        this.price = price;
        this.notifyURL = notifyURL;
        this.rsaPrivate = rsaPrivate;
        this.priceDesc = priceDesc;
        this.productId = productId;
    }

    @Override
    public void run() {
        UserOrder userOrder = new UserOrder();
        userOrder.setUserId(userId);                                      // 用户ID
        userOrder.setAppId(appId);                                          // 游戏appId
        userOrder.setCpId(cpId);                                       // CP编号
        userOrder.setGoodsName(productName);                                     // 商品名称
        // The CP order id goes to the SDK here and is also echoed back to Unity as "oid" in the
        // callback.
        userOrder.setMarkMsg(orderId);                    // CP商品订单号
        userOrder.setAmount(price);                                          // 商品价格（单位为人民币元）
        userOrder.setNoticeUrl(notifyURL);  // 游戏接口回调URL
        userOrder.setRSA_PRIVATE(rsaPrivate); // 游戏私钥
        userOrder.setPriceDesc(priceDesc);                                  // 商品描述
        userOrder.setProductId(productId);                                      // 商品编号
        // The currency is always CNY, and the SDK public key constant from CNTaiqiPayBridge is
        // attached to every order.
        userOrder.setCurrency("CNY");
        userOrder.setRSA_UPAY_PUBLIC(CNTaiqiPayBridge.RSA_UPAY_PUBLIC);

        // The app name and CP name are fixed strings here, not parameters of pay.
        userOrder.setAppName("战火与秩序");
        userOrder.setCpName("示例游戏工作室");

        Log.w("TAIQI", "setRSA_UPAY_PUBLIC = " + CNTaiqiPayBridge.RSA_UPAY_PUBLIC);

        UPayGameSDK.getInstance().pay(UnityPlayer.currentActivity, userOrder, new UPayGamePay() {

            @Override
            public void onPayBack(int flag, String msg) {
                JSONObject jo = new JSONObject();
                try
                {
                    jo.put("act", 9);
                    // The SDK flag is forwarded unchanged, unlike CNTaiqiBridge's fixed 1 / -200
                    // codes.
                    jo.put("err", flag);
                    jo.put("msg", msg);
                    jo.put("oid", orderId);
                    // The result goes through CNTaiqiPayBridge's notify target, which is set by
                    // its own initSDK.
                    CNTaiqiPayBridge.unity3dSendMessage(jo.toString());
                }
                catch (JSONException e)
                {
                }
            }

        });
    }
}
