/*
 * Unity-facing entry points for payment, the quit dialog and role data reporting on the same SDK.
 * Each call except initSDK is posted to the UI thread, and results come back to Unity as JSON with
 * "act" and "err" codes. They go through this class's own notify target, which is separate from
 * CNTaiqiBridge's target. Messages use the class and method stored by initSDK, so it has to run
 * before any result can reach a registered receiver. Payment work is handed to TaiqiPayTask, which
 * reports its result through unity3dSendMessage here.
 */
package com.brarotra;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameQuit;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CNTaiqiPayBridge {

    /**
     * Set directly on the calling thread by initSDK, not through the UI thread as in
     * CNTaiqiBridge.
     */
    private static String U3DNotifyClass;
    private static String U3DNotifyMethod;

    /* UPay 公钥 */
    public static final String RSA_UPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsqc+r3jhbexbu56vQuFdDVt+O18lQzgkvd62E5bkrQqoWOqC+yx+I4XwolQOpZrsvP/DTOxGhIUI3PNOcrdz8bjwrStqDQwzNVhLTJOaN+ML5izRmVRrm1WklM2+fIsILA6sK/dRoBw2yI+Xb3yXz7Cw3gy3A9VN0OeHJLqgWlwIDAQAB";

    public static void initSDK(final String u3DNotifyClassName, final String u3DNotifyMethodName) {
        U3DNotifyClass = u3DNotifyClassName;
        U3DNotifyMethod = u3DNotifyMethodName;
    }

    public static void pay(float price, String productName, String userId, String orderId, String appId,
                           String cpId, String notifyURL, String rsaPrivate, String priceDesc, String productId)
    {
        // The arguments are reordered for the task constructor: pay takes (price, productName,
        // userId, orderId, appId, ...) but TaiqiPayTask takes (userId, appId, cpId, productName,
        // orderId, price, ...). Keep both lists in step when changing either one.
        UnityPlayer.currentActivity.runOnUiThread(new TaiqiPayTask(userId, appId, cpId, productName, orderId,
                price, notifyURL, rsaPrivate, priceDesc, productId));
    }

    public static void tryQuit()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both SDK callbacks report act 12 and differ only in err: OnGameQuitBack sends 0
                // and OnGameQuit sends 1.
                UPayGameSDK.getInstance().doQuitGame(UnityPlayer.currentActivity, new UPayGameQuit() {

                    @Override
                    public void OnGameQuitBack() {
                        JSONObject jo = new JSONObject();
                        try
                        {
                            jo.put("act", 12);
                            jo.put("err", 0);
                            unity3dSendMessage(jo.toString());
                        }
                        catch (JSONException e)
                        {
                        }
                    }

                    @Override
                    public void OnGameQuit() {
                        JSONObject jo = new JSONObject();
                        try
                        {
                            jo.put("act", 12);
                            jo.put("err", 1);
                            unity3dSendMessage(jo.toString());
                        }
                        catch (JSONException e)
                        {
                        }
                    }
                });
            }
        });
    }

    /**
     * The parameters are final so the posted runnable can capture them.
     */
    public static void submitChannelData(final String roleId, final String roleName,
                                         final String roleLevel, final int vipLV, final int balance,
                                         final String zoneId, final String zoneName,
                                         final String alliname, final String createTime, final int stateTag)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelBean channelBean = new ChannelBean();
                channelBean.setRoleId(roleId); //角色ID
                channelBean.setRoleName(roleName); //角色名称
                channelBean.setRoleLevel(roleLevel);  //角色等级
                // The int VIP level and balance are passed to the SDK as decimal strings, for
                // example 12 becomes "12". stateTag is passed unchanged.
                channelBean.setVip(Integer.toString(vipLV));
                channelBean.setBalance(Integer.toString(balance)); //游戏币余额
                channelBean.setZoneId(zoneId); //服务器编号
                channelBean.setZoneName(zoneName); //服务器名称
                channelBean.setPartyName(alliname); //工会或者帮派称呼
                channelBean.setCreateTime(createTime); //游戏创建角色时间
                UPayGameSDK.getInstance().submmitChannelData(channelBean, stateTag);
            }
        });

    }

    /**
     * Package-private so that TaiqiPayTask can send pay results to this class's Unity target.
     */
    static void unity3dSendMessage(String json)
    {
        UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, json);
    }

}
