/*
 * Asks the channel to log out. Either success path clears the stored user session, resets the
 * state to InitSuccess and tells Unity, and the exit path then calls quitAndKill.
 */
package com.brarotra;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.unity3d.player.UnityPlayer;

/**
 * Act 3 is sent on the thread the channel calls back on.
 */
class Logout implements Runnable
{
	@Override
	public void run() {
		UPayGameSDK.getInstance().logout(UnityPlayer.currentActivity, new UPayGameLogout() {
			@Override
			public void onLogoutSuccessAndDoReleaseUser() {
				releaseUser();
			}

			@Override
			public void onLogoutSuccessAndDoExitApp() {
				releaseUser();
				CNTaiqiBridge.quitAndKill();
			}
		});
	}

	private static void releaseUser() {
		synchronized(CNTaiqiBridge.lockObj){
			CNTaiqiBridge.userSessionData = null;
			CNTaiqiBridge.sdkState = CNTaiqiBridge.SDKState.InitSuccess;
		}
		// Sent after the synchronized block ends, so this thread no longer holds lockObj while the
		// message goes out.
		CNTaiqiBridge.sendLogoutMessage();
	}
}
