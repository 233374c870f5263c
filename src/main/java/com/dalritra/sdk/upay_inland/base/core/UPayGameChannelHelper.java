/*
 * Reads channel settings from manifest meta-data, picks the statistics server by the debug flag,
 * and builds and uploads a device-info json log. Every getter passes the raw value through
 * String.valueOf, so a missing key yields the text "null" rather than a null reference.
 */
package com.dalritra.sdk.upay_inland.base.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.cybelio.sdk.utils.ConnectionNet;
import com.cybelio.sdk.utils.UPeiUtils;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * 渠道参数：清单 meta-data 与统计服务地址
 */
public class UPayGameChannelHelper {

    public static Object getMetaDataValue(Context context, String key) {
        return UPeiUtils.getMetaDataValue(context, key);
    }

    public static String getPubChannelId(Context context) {
        // A numeric meta-data value arrives as an Integer and becomes its decimal text, for
        // example 1001 becomes "1001".
        return String.valueOf(getMetaDataValue(context, "UQ_PUB_CHANNEL_ID"));
    }

    public static String getPubChannel(Context context) {
        return String.valueOf(getMetaDataValue(context, "UQ_PUB_CHANNEL"));
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    public static String getUsdkUrlOnline(Context context) {
        return String.valueOf(getMetaDataValue(context, "USDK_URL_ONLINE"));
    }

    public static String getUsdkUrlTest(Context context) {
        return String.valueOf(getMetaDataValue(context, "USDK_URL_TEST"));
    }

    /** The "DebugMode" preference that UPayGameUtils.initMode writes from meta-data TQ_debugMode. */
    public static boolean isDebugMode(Context context) {
        return context.getSharedPreferences("DebugMode", Context.MODE_PRIVATE).getBoolean("DebugMode", false);
    }

    /** The statistics server: the test address in debug mode, else the online one. */
    static String getUsdkUrl(Context context) {
        return isDebugMode(context) ? getUsdkUrlTest(context) : getUsdkUrlOnline(context);
    }

    /**
     * Each call stamps the current time in milliseconds and the device's default time-zone id,
     * such as Asia/Shanghai; tag and msg are stored as given.
     */
    public static JsonObject getDevciesInfors(Activity activity, String tag, String msg) {
        JsonObject infos = new JsonObject();
        infos.addProperty("brand", Build.BRAND);
        infos.addProperty("model", Build.MODEL);
        infos.addProperty("osVersion", Build.VERSION.RELEASE);
        infos.addProperty("packageName", activity.getPackageName());
        infos.addProperty("pubChannelId", getPubChannelId(activity));
        infos.addProperty("timeZone", TimeZone.getDefault().getID());
        infos.addProperty("time", getTime());
        infos.addProperty("tag", tag);
        infos.addProperty("msg", msg);
        return infos;
    }

    /**
     * Sends the json as the single "logs" parameter to the /log path of the server that getUsdkUrl
     * picks, so in debug mode it goes to the test base plus "/log".
     */
    public static void doUpLoad(Activity activity, String json) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("logs", json);
        ConnectionNet.connectServiceByHttp(getUsdkUrl(activity) + "/log", params, activity);
    }
}
