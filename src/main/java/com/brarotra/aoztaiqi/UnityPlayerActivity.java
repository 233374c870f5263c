/*
 * Hosts the Unity player, forwarding lifecycle, configuration and input events to it and lifecycle
 * events to the payment SDK singleton. It also tracks background compression of two drawables.
 * Each name is added to _bitmapCompressRecord when its task starts and to _bitmapBytesMap when the
 * task's result arrives. The query methods compare these two collections. A launching VIEW
 * intent's "gpath" query parameter is copied into the static deepPath.
 */
package com.brarotra.aoztaiqi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.annotation.RequiresApi;

import com.brarotra.CNTaiqiBridge;
import com.brarotra.image.ImageBridge;
import com.dalritra.sdk.upay_inland.base.upaytopcore.UPayGameSDK;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class UnityPlayerActivity extends Activity {
	
	private static boolean                _checkingPermission = false;
	
	public static boolean CheckingPermission()
	{
		return _checkingPermission;
	}

	/**
	 * Compares the boolean stored under the permission's name in "GENERIC_PREFERENCES" (false if
	 * absent) with the current rationale flag. For example, stored true and current false gives
	 * true. Equal values give false.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public  boolean neverAskAgainSelected(final String permission){
	    final SharedPreferences prefs = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
	    final boolean prevShouldShowStatus = prefs.getBoolean(permission, false);
	    final boolean currShouldShowStatus = shouldShowRequestPermissionRationale(permission);
	    return  (prevShouldShowStatus != currShouldShowStatus) ;
	}
	
    /**
     * Names whose compression has been started, in start order; entries are never removed here.
     */
    private List<String> _bitmapCompressRecord = new LinkedList<String>();
    /**
     * Finished results by name. A value may be null when compression failed.
     */
    private HashMap<String, byte[]> _bitmapBytesMap = new HashMap<String, byte[]>();
    protected UnityPlayer mUnityPlayer;
    
    /**
     * Skips a name that already has a result or a task in flight, so each name is compressed at
     * most once per activity instance.
     */
    private void StartCompressBitmap(String name, boolean isPNG, int quality) {
        if (_bitmapBytesMap.containsKey(name)) {
        	return;
        }
        if (_bitmapCompressRecord.contains(name)) {
        	return;
        }
        _bitmapCompressRecord.add(name);
        AsyncBitmapCompress mAsyncBitmapCompress = new AsyncBitmapCompress(this, isPNG, quality);
        mAsyncBitmapCompress.execute(name);
    }
    
    /**
     * Gives false when nothing has been started. For example, with tqlogin stored but tqlogo still
     * running, the loop finds tqlogo missing from the map and returns false.
     */
    public boolean IfAllCompressFinished() {
    	if (1 > _bitmapCompressRecord.size()) {
    		return false;
    	}
    	for (int i = 0; i < _bitmapCompressRecord.size(); i++) {
    		if (!_bitmapBytesMap.containsKey(_bitmapCompressRecord.get(i))) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * True once a task was started for name and its result stored. The stored bytes may be null.
     */
    public boolean IsCompressFinished(String name) {
    	if (!_bitmapCompressRecord.contains(name)) {
    		return false;
    	}
    	if (!_bitmapBytesMap.containsKey(name)) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * The key stays present even for null bytes, which is how IsCompressFinished and
     * IfAllCompressFinished see a failed task as finished.
     */
    public void PutBitmapBytes(String key, byte[] bytes) {
    	if (_bitmapBytesMap.containsKey(key)) {
    		_bitmapBytesMap.remove(key);
    	}
    	_bitmapBytesMap.put(key, bytes);
    }
    
    /**
     * Gives null both for an unknown name and for a failed compression; IsCompressFinished tells
     * these apart.
     */
    public byte[] GetBitmapBytes(String key) {
    	byte[] bytes = null;
    	if (_bitmapBytesMap.containsKey(key)) {
    		bytes = _bitmapBytesMap.get(key);
    	}
    	return bytes;
    }
    
    /**
     * Static, so it outlives this instance; it is only written when the activity is created from a
     * VIEW intent carrying data.
     */
    public static String deepPath;
    
    /**
     * Any failure, including an activity with no meta-data bundle, is caught and yields null.
     */
    public String GetManifestActivityString(String key) {
    	
    	String result = null;
    	try {
    		ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
    		result = info.metaData.getString(key);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }

    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // A leftover player is quit before a new one is created.
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // The window feature must be requested before setContentView is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        // Both tasks start before the player is built: tqlogin as JPEG at quality 50, tqlogo as
        // PNG.
        StartCompressBitmap("tqlogin", false, 50);
        StartCompressBitmap("tqlogo", true, 100);
        
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Create the UnityPlayer
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        UPayGameSDK.getInstance().onCreate(this);
        
        CNTaiqiBridge.initChannnelSDK();

        // 用于支持直接通过Deep Link进入游戏
        Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			
			Uri uri = intent.getData();
			if (uri != null) {
				deepPath = uri.getQueryParameter("gpath");
			}
		}
    }

    @SuppressLint({ "InlinedApi", "NewApi" }) 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
		// Every request code, handled here or not, still reaches super and the payment SDK below.
		switch (requestCode) {
			case 30000: 
				ImageBridge.handleActivityResult(resultCode, data);
				break;
			
			case 1122:
				Settings.canDrawOverlays(this);
				break;
		}
        super.onActivityResult(requestCode, resultCode, data);
        UPayGameSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	UPayGameSDK.getInstance().onNewIntent(intent);
    }

    /**
     * The SDK is notified before the player quits.
     */
    @Override protected void onDestroy ()
    {
    	UPayGameSDK.getInstance().onDestroy(this);
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onStop ()
    {
        super.onStop();
        UPayGameSDK.getInstance().onStop(this);
    }

    @Override protected void onRestart(){
    	super.onRestart();
    	UPayGameSDK.getInstance().onRestart(this);
    }
    
    @Override protected void onPause()
    {
        super.onPause();
        UPayGameSDK.getInstance().onPause(this);
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        UPayGameSDK.getInstance().onResume(this);
        mUnityPlayer.resume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events go straight to the player; other key events take the normal
        // path into onKeyDown and onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * These handlers return the player's own result, so events it does not consume are reported as
     * unhandled.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
