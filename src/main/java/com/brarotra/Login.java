/*
 * A Runnable that marks the bridge as logging in under lockObj, then starts the channel login on
 * Unity's current activity.
 */
package com.brarotra;

import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.unity3d.player.UnityPlayer;

class Login implements Runnable
{
	@Override
	public void run() {
		synchronized(CNTaiqiBridge.lockObj){
			CNTaiqiBridge.sdkState = CNTaiqiBridge.SDKState.Logining;
		}
		UPayGameSDK.getInstance().login(UnityPlayer.currentActivity, new TaiqiLoginCallback(this));
	}
}
