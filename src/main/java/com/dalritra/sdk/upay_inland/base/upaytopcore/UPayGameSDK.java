/*
 * Single entry point for the game: each call forwards to one channel object, created by reflection
 * from a fixed class name on first use and kept in UPayGameGloableParams. initActivity and login
 * first store the activity and callback in those globals and may route through permission
 * activities. cleanSdk clears them, so the next call builds a new channel. initApplication belongs
 * first, since it sets the debug mode and the app path that later reporting reads.
 */
package com.dalritra.sdk.upay_inland.base.upaytopcore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameExit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameInit;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogin;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameLogout;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGamePay;
import com.dalritra.sdk.upay_inland.base.commoncallback.UPayGameQuit;
import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.AddextraInterface;
import com.dalritra.sdk.upay_inland.base.core.log.USDKLogUpLoad;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionCheckActivity;
import com.dalritra.sdk.upay_inland.base.core.permission.PermissionFloatViewActivity;
import com.dalritra.sdk.upay_inland.base.core.util.UsdkUtils;
import com.dalritra.sdk.upay_inland.base.upaytopbean.ChannelBean;
import com.dalritra.sdk.upay_inland.base.upaytopbean.UserOrder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The facade the game calls. Each call goes to the channel, which is made on first use.
 */
public class UPayGameSDK {
	private static final String TAG = "UPayGameSDK>---";
	private static final String CHANNEL_CLASS = "com.dalritra.sdk.upay_inland.base.core.channel.ChannelImpl";

	public static boolean isUQLogMode = false;

	private static UPayGameSDK instance;

	/**
	 * Synchronized so that two threads calling at once still get the same single instance.
	 */
	public static synchronized UPayGameSDK getInstance() {
		if (instance == null) {
			instance = new UPayGameSDK();
		}
		return instance;
	}

	/** Null when the channel class cannot be made. */
	private AddextraInterface channel() {
		if (UPayGameGloableParams.newInstance == null) {
			try {
				// Needs a public no-argument constructor; any failure, such as an absent class, is
				// logged and leaves the field null, so the next call tries again.
				UPayGameGloableParams.newInstance = (AddextraInterface) Class.forName(CHANNEL_CLASS).newInstance();
			} catch (Exception e) {
				LogHelper.out(TAG, "channel>---" + e);
			}
		}
		return UPayGameGloableParams.newInstance;
	}

	public void initApplication(Context context, boolean flag) {
		UPayGameUtils.initMode(context);
		FileHelper.appPath = context.getFilesDir().getAbsolutePath();
		LogHelper.out(TAG, "initApplication>---" + flag);
	}

	/**
	 * Until the phone and storage permissions are granted, PermissionCheckActivity asks for them
	 * and then initialises the channel itself.
	 */
	public void initActivity(Activity activity, UPayGameInit init) {
		UPayGameGloableParams.gameActivity = activity;
		UPayGameGloableParams.init = init;
		AddextraInterface channel = channel();
		// Without a channel the game gets onInitFailed at once and nothing else runs, not even the
		// log upload.
		if (channel == null) {
			init.onInitFailed();
			return;
		}
		// The upload runs on its own thread, so it does not hold up the permission check.
		new USDKLogUpLoad(activity).upLoad("initActivity", UPayGameUtils.getCurrentTimeZone());
		ArrayList<String> permissions = new ArrayList<String>(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));
		// If any one of the three permissions is missing, the user is sent to
		// PermissionCheckActivity; the stored globals let it reach the channel and callback later.
		if (UsdkUtils.getDeniedPermissionList(activity, permissions).size() > 0) {
			activity.startActivity(new Intent(activity, PermissionCheckActivity.class));
		} else {
			channel.initActivity(activity, init);
		}
	}

	/** PermissionFloatViewActivity logs in through the channel once the permissions are granted. */
	public void login(Activity activity, UPayGameLogin login) {
		UPayGameGloableParams.loginActivity = activity;
		UPayGameGloableParams.login = login;
		// Always goes through PermissionFloatViewActivity, whether or not the permissions are
		// already granted; the channel is not called directly here.
		activity.startActivity(new Intent(activity, PermissionFloatViewActivity.class));
	}

	public void logout(Activity activity, UPayGameLogout logout) {
		channel().logout(activity, logout);
	}

	public void pay(Activity activity, UserOrder order, UPayGamePay pay) {
		UPayGameUtils.resetNoticeUrl(order);
		channel().pay(activity, order, pay);
	}

	public void submmitChannelData(ChannelBean channelBean, int stateTag) {
		channel().submmitChannelData(channelBean, stateTag);
	}

	public void doQuitGame(Activity activity, final UPayGameQuit quit) {
		// The game's quit callback is wrapped so the channel sees only UPayGameExit;
		// OnGameQuitBack is never called from here.
		channel().exit(activity, new UPayGameExit() {
			@Override
			public void onExit() {
				quit.OnGameQuit();
			}
		});
	}

	public void cleanSdk(Activity activity) {
		LogHelper.out(TAG, "cleanSdk");
		// Dropping the channel instance means the next SDK call creates a fresh one, which starts
		// with no stored activity or callbacks.
		UPayGameGloableParams.newInstance = null;
		UPayGameGloableParams.gameActivity = null;
		UPayGameGloableParams.init = null;
		UPayGameGloableParams.loginActivity = null;
		UPayGameGloableParams.login = null;
	}

	public void onCreate(Activity activity) {
		// Lifecycle calls go through channel(), so an early onCreate also creates the channel.
		channel().onCreate(activity);
	}

	public void onResume(Activity activity) {
		channel().onResume(activity);
	}

	public void onPause(Activity activity) {
		channel().onPause(activity);
	}

	public void onStop(Activity activity) {
		channel().onStop(activity);
	}

	public void onRestart(Activity activity) {
		channel().onRestart(activity);
	}

	public void onDestroy(Activity activity) {
		channel().onDestroy(activity);
	}

	public void onNewIntent(Intent intent) {
		channel().onNewIntent(intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		channel().onActivityResult(activity, requestCode, resultCode, data);
	}
}
