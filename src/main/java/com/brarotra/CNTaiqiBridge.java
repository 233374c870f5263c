/*
 * Connects a Unity game to the channel SDK. Unity calls the public static methods, each step is
 * posted to the activity's UI thread, and results go back to Unity as JSON strings holding an
 * "act" code and an "err" code, sent through UnitySendMessage to the class and method registered
 * in initSDK. sdkState, guarded by lockObj, lets SDK results that arrived before Unity registered
 * its receiver be replayed when initSDK runs. userSessionData holds the login JSON built by the
 * login callback and is attached to the success message.
 */
package com.brarotra;

import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CNTaiqiBridge
{
	/**
	 * Written under lockObj by the login callback and read in initSDK to choose what to replay.
	 */
	static SDKState sdkState = SDKState.None;
	static boolean unityReady = false;
	
	/**
	 * Set only inside initSDK's UI-thread runnable, and every message this class sends to Unity
	 * goes to this class and method.
	 */
	static private String U3DNotifyClass;
	static private String U3DNotifyMethod;

    static final Object lockObj = new Object();
    static String userSessionData = null;
    
    enum SDKState
    {
    	None,
    	InitSuccess,
    	InitFail,
    	LoginSuccess,
    	LoginFail,
    	Logining,
    }

	/* game id and game channel id */
    private static final String AppId = "aid";
    private static final String ChannelId = "cid";

    private static final String ChannelAction = "cat";
    private static final String ChannelExtInfo = "cei";
    private static final String UserId = "uid";
    private static final String UserToken = "utk";
    
    public static void initChannnelSDK()
    {
    	// The init result is delivered to the Initiation instance passed here.
    	UPayGameSDK.getInstance().initActivity(UnityPlayer.currentActivity, new Initiation());
    }
    
	static void notifyUnityInitResult(final boolean success){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject jo = new JSONObject();
				try
				{
					jo.put("act", 1);
					// Success is reported as err 1 and failure as -200, and the login message uses
					// the same codes.
					jo.put("err", success ? 1 : -200);
					unity3dSendMessage(jo.toString());
				} 
				catch (JSONException e)
				{
				}
			}
		});
    }

	static void notifyUnityLoginResult(final boolean success){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject jo = new JSONObject();
				try
				{
					jo.put("act", 2);
					jo.put("err", success ? 1 : -200);
					if(success)
						jo.put("ext", userSessionData);
					unity3dSendMessage(jo.toString());
				} 
				catch (JSONException e)
				{
				}
			}
		});
    }
	
	/**
	 * Unlike the two notify methods, this sends on the calling thread and always reports err 1.
	 */
	static void sendLogoutMessage(){
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("act", 3);
			jo.put("err", 1);
			unity3dSendMessage(jo.toString());
		} 
		catch (JSONException e)
		{
		}
    }
	
	private static void unity3dSendMessage(String json)
    {
        UnityPlayer.UnitySendMessage(U3DNotifyClass, U3DNotifyMethod, json);
    }
	
	
	public static void initSDK(final String u3DNotifyClassName, final String u3DNotifyMethodName)
    {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
		        U3DNotifyClass = u3DNotifyClassName;
		        U3DNotifyMethod = u3DNotifyMethodName;
		        
		        synchronized(lockObj){
		        	unityReady = true;
		        	// Replays the stored state: InitSuccess reports init and starts login,
		        	// InitFail reports the failure, LoginSuccess logs out, LoginFail retries
		        	// login, and None or Logining do nothing. The notify methods post another
		        	// runnable, so their messages go out after this one finishes.
		        	switch(sdkState){
			        case InitSuccess:
			        	notifyUnityInitResult(true);
			        	login();
			        	break;
			        case InitFail:
			        	notifyUnityInitResult(false);
			        	break;
			        case LoginSuccess:
			        	logout();
				        break;
			        case LoginFail:
			        	login();
				        break;
			        default:
			        	break;
				}
		        }
			}
		});
    }

	public static void logout()
    {
		UnityPlayer.currentActivity.runOnUiThread(new Logout());
    }

	public static void login()
    {
		UnityPlayer.currentActivity.runOnUiThread(new Login());
	}
	
	static void putString(JSONObject jo, String name, String value){
		if(jo != null){
			try
			{
				// A null value is stored as "" so the key is always present. A null object is
				// ignored and JSON errors are swallowed.
				jo.put(name, value == null ? "" : value);
			} 
			catch (JSONException e)
			{
			}
		}
	}
	
	public static void quitAndKill(){
		try{
			// Cleanup errors are ignored so that the process is always killed on the next line.
			UPayGameSDK.getInstance().cleanSdk(UnityPlayer.currentActivity);
		}
		catch(Exception e){}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void sendTrackingWithEvent(final String eventName, final String eventValue){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}
	
	public static void setCustomUserId(final String uid){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}
	
}
