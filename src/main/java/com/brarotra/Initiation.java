/*
 * Records the channel's init result in the shared bridge state under lockObj and, when Unity is
 * ready, reports it to Unity at once.
 */
package com.brarotra;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;

/**
 * The mirror of the replay in CNTaiqiBridge.initSDK: the result goes to Unity now only when Unity
 * is ready, otherwise initSDK sends it later.
 */
class Initiation implements UPayGameInit
{
	@Override
	public void onInitSuccess() {
		synchronized(CNTaiqiBridge.lockObj){
			CNTaiqiBridge.sdkState = CNTaiqiBridge.SDKState.InitSuccess;
			if(CNTaiqiBridge.unityReady){
				CNTaiqiBridge.notifyUnityInitResult(true);
				// Login starts only after a success that has already been reported to Unity; the
				// failure path never starts it.
				CNTaiqiBridge.login();
			}
		}
	}

	@Override
	public void onInitFailed() {
		synchronized(CNTaiqiBridge.lockObj){
			CNTaiqiBridge.sdkState = CNTaiqiBridge.SDKState.InitFail;
			if(CNTaiqiBridge.unityReady){
				CNTaiqiBridge.notifyUnityInitResult(false);
			}
		}
	}
}
