/*
 * Receives the SDK login result, records it in CNTaiqiBridge.sdkState under lockObj and tells
 * Unity. On success it flattens the result fields and the split channel id into a JSON string
 * stored in userSessionData. This happens before notifying, so the success message carries that
 * data. Holding the lock keeps these updates from interleaving with the replay in initSDK.
 */
package com.brarotra;

import android.util.Log;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.upaytopbean.LoginResult;

import org.json.JSONObject;

class TaiqiLoginCallback implements UPayGameLogin
{
    final Login owner;

    TaiqiLoginCallback(Login owner)
    {
        this.owner = owner;
    }

    /**
     * 登录成功回调接口
     */
    @Override
    public void onLoginSuccess(LoginResult loginResult)
            {
        synchronized(CNTaiqiBridge.lockObj){
            CNTaiqiBridge.sdkState = CNTaiqiBridge.SDKState.LoginSuccess;

            {
                JSONObject temp = new JSONObject();
                CNTaiqiBridge.putString(temp, "cat", loginResult.getChannelAction());
                CNTaiqiBridge.putString(temp, "cei", loginResult.getExtInfo());
                CNTaiqiBridge.putString(temp, "uid", loginResult.getUserId());
                CNTaiqiBridge.putString(temp, "utk", loginResult.getToken());
                
                // channel id comes as "<channel id>###<app id>"
                String channelId = loginResult.getChannelId();
                // "123###456" gives cid "123" and aid "456". "123" gives cid "123" and aid "aaaa".
                // "###" splits to an empty array, giving "cccc" and "aaaa".
                String[] ids = channelId.split("###");
                String cid = ids.length > 0 ? ids[0] : "cccc";
                String aid = 1 < ids.length ? ids[1] : "aaaa";
                
                CNTaiqiBridge.putString(temp, "cid", cid);
                CNTaiqiBridge.putString(temp, "aid", aid);
                CNTaiqiBridge.userSessionData = temp.toString();
                
                Log.w("TAIQI", String.format("TAIQI onLoginSuccess, channel id = %s, cid = %s, aid = %s", channelId, cid, aid));
            }

			// This is called while the lock is held, but the message itself is posted to the UI
			// thread and sent later.
			CNTaiqiBridge.notifyUnityLoginResult(true);
		}
    }

	@Override
	public void onLoginFailed() {
		synchronized(CNTaiqiBridge.lockObj){
			// Recording LoginFail lets a later initSDK retry the login.
			CNTaiqiBridge.sdkState = CNTaiqiBridge.SDKState.LoginFail;
			CNTaiqiBridge.notifyUnityLoginResult(false);
		}
	}
}
