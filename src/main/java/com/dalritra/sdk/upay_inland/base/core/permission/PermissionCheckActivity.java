/*
 * Full-screen, untitled activity that, on creation, asks for the fixed phone-state and storage
 * permissions and handles the answer that comes back under request code 123. When all of the first
 * three results are granted, it forwards the results to KYGameSdk under code 233, runs the SDK
 * init with the game activity and init callback kept in UPayGameGloableParams, and closes itself.
 * Otherwise it shows a dialog that cannot be cancelled: allow asks again, which loops back into
 * the same callback, and deny closes this activity and the game activity.
 */
package com.dalritra.sdk.upay_inland.base.core.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.util.UsdkUtils;
import com.valmelor.sdk.KYGameSdk;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class PermissionCheckActivity extends Activity {
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_WRITE_SETTINGS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.e("USDK", "=====启动权限授予======");
        // The list argument is not what gets requested; the helper always asks for the same three
        // permissions, in a fixed order.
        UsdkUtils.requestRunTimePermission(PermissionCheckActivity.this, new ArrayList<String>());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("USDK", "====onRequestPermissionsResult===");
        // 123 is the code both request helpers in UsdkUtils pass, so results with any other code
        // fall through with nothing done.
        if (requestCode == 123) {
            // The length check covers an interrupted request, which returns empty arrays; index 0
            // to 2 follow the request order, so for example {GRANTED, GRANTED, DENIED} leads to
            // the dialog.
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                KYGameSdk.onRequestPermissionsResult(233, permissions, grantResults);//向欣快授予回调
                Log.e("USDK","========权限授予完毕=========");
                // Init reads the game activity and callback from global statics, so they must be
                // stored before this activity is launched.
                UPayGameGloableParams.newInstance.initActivity(UPayGameGloableParams.gameActivity, UPayGameGloableParams.init);
                finish();
            } else {
                Resources resources = this.getResources();
                // Strings are looked up by name in the host app's package; getIdentifier returns 0
                // when a name is absent, and getString(0) then throws Resources.NotFoundException.
                int user_permission_request_title = resources.getIdentifier("usdk_permission_request_title", "string", this.getPackageName());
                String permission_title = resources.getString(user_permission_request_title);
                int usdk_permission_info = resources.getIdentifier("usdk_permission_info", "string", this.getPackageName());
                String permission_info = resources.getString(usdk_permission_info);
                int usdk_permission_request_allow = resources.getIdentifier("usdk_permission_request_allow", "string", this.getPackageName());
                String permission_allow = resources.getString(usdk_permission_request_allow);
                int usdk_permission_request_deny = resources.getIdentifier("usdk_permission_request_deny", "string", this.getPackageName());
                String permission_deny = resources.getString(usdk_permission_request_deny);
                AlertDialog.Builder canUpdataBuilder = new AlertDialog.Builder(this);
                canUpdataBuilder.setTitle(permission_title);
                canUpdataBuilder.setMessage(permission_info);
                canUpdataBuilder.setPositiveButton(permission_allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.out.println("继续请求用户权限");
                        // Requesting again makes the system call onRequestPermissionsResult once
                        // more with code 123, so this dialog comes back until everything is
                        // granted or the user denies.
                        UsdkUtils.requestRunTimePermission(PermissionCheckActivity.this, new ArrayList<String>());
                    }
                });
                canUpdataBuilder.setNegativeButton(permission_deny, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermissionCheckActivity.this.finish();//关闭当前Activity
                        // Deny ends the game as well, by finishing the stored game activity after
                        // this one.
                        UPayGameGloableParams.gameActivity.finish();
                    }
                });
                // With cancel off, the back key and outside taps cannot dismiss the dialog, so the
                // user has to choose one of the two buttons.
                canUpdataBuilder.setCancelable(false);
                canUpdataBuilder.show();
            }
        }
    }
}
