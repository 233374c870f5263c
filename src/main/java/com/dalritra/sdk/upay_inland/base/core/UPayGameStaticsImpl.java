/*
 * Builds reporting requests for login, logout duration and payments, each starting from the same
 * device fields, and posts them on a new thread to the statistics server. getTransId differs: it
 * calls the UPay base address on the caller's thread and parses a trade number from the answer.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cybelio.sdk.activity.Constant;
import com.cybelio.sdk.utils.ConnectionNet;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;
import com.dalritra.sdk.upay_inland.base.upaytopcore.LogHelper;
import com.valmelor.sdk.util.DeviceKtKt;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 统计：登录、登出时长、支付上报，以及向 UPay 服务获取交易号
 */
public class UPayGameStaticsImpl {

    public String getMac(Context context) {
        return DeviceKtKt.getMacAddress(context);
    }

    public String getImei(Context context) {
        return DeviceKtKt.getImei(context);
    }

    public void recordLogin(String token, String userId, String type, Activity activity) {
        // Device fields go in first, so any same-named key added later would replace them; none of
        // the keys used here clash.
        HashMap<String, String> params = deviceParams(activity);
        params.put("token", token);
        params.put("userId", userId);
        params.put("type", type);
        post(activity, "/login", params);
    }

    public void recordGameOnLogout(String token, String userId, String type, String duration, Activity activity) {
        HashMap<String, String> params = deviceParams(activity);
        params.put("token", token);
        params.put("userId", userId);
        params.put("type", type);
        // duration is passed on as the caller's text; no unit is applied here.
        params.put("duration", duration);
        post(activity, "/logout", params);
    }

    public void reportPayInfo(UserOrder order, Activity activity) {
        HashMap<String, String> params = deviceParams(activity);
        params.put("transId", order.getTransId());
        params.put("userId", order.getUserId());
        params.put("appId", order.getAppId());
        params.put("productId", order.getProductId());
        params.put("goodsName", order.getGoodsName());
        // String.valueOf of the amount; for a float 6 this sends "6.0".
        params.put("amount", String.valueOf(order.getAmount()));
        params.put("currency", order.getCurrency());
        params.put("markMsg", order.getMarkMsg());
        params.put("channelId", order.getChannelId());
        post(activity, "/pay", params);
    }

    /**
     * Asks the UPay server for a trade number, as the UQ pay screens do. Null on any failure.
     */
    public String getTransId(UserOrder order, Activity activity) {
        try {
            JSONObject resultJson = ConnectionNet.connectService(Constant.URL_BASE_UPAY, null, activity.getApplicationContext());
            // A missing answer, or any statusCode other than 200 (including an absent one, which
            // optInt reads as 0), gives null.
            if (resultJson == null || resultJson.optInt("statusCode") != 200) {
                return null;
            }
            String infor = resultJson.optString("statusInfor");
            // statusInfor is itself a json text. An empty or missing one falls through to null,
            // and a missing or non-String transId throws and is caught.
            if (!TextUtils.isEmpty(infor)) {
                return (String) new JSONObject(infor).get("transId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private HashMap<String, String> deviceParams(Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mac", getMac(activity));
        params.put("imei", getImei(activity));
        params.put("pubChannelId", UPayGameChannelHelper.getPubChannelId(activity));
        params.put("time", String.valueOf(UPayGameChannelHelper.getTime()));
        return params;
    }

    private void post(final Activity activity, final String path, final HashMap<String, String> params) {
        // The url is built on the calling thread; the map handed to the thread is a fresh one per
        // call and is not shared.
        final String url = UPayGameChannelHelper.getUsdkUrl(activity) + path;
        LogHelper.out("UPayGameStaticsImpl>---post>---", url + params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result of the post is not returned to the caller.
                ConnectionNet.connectServiceByHttp(url, params, activity);
            }
        }).start();
    }
}
