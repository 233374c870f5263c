/*
 * Full-screen, untitled activity that gates login on the app's runtime permissions. On creation,
 * requestFloatPermission collects the manifest's runtime permissions that are still denied; it
 * either requests them under code 123 or, when none are left, starts login and finishes this
 * activity itself. Results under code 123 are reduced to a map of denied permissions. An empty map
 * with results starts login through UPayGameGloableParams and closes. Anything else shows the same
 * non-cancellable allow/deny dialog used for the init permissions.
 */
package com.dalritra.sdk.upay_inland.base.core.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;
import com.dalritra.sdk.upay_inland.base.core.util.UsdkUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class PermissionFloatViewActivity extends Activity {
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_WRITE_SETTINGS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        System.out.println("启动权限授予");
        // The helper appends matching manifest permissions to the list it is given, so a new empty
        // list is passed each time to keep earlier entries out.
        UsdkUtils.requestFloatPermission(PermissionFloatViewActivity.this, new ArrayList<String>());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 123) {
            // For example, permissions {A, B} with results {GRANTED, DENIED} give a map
            // {B=DENIED}, so the dialog is shown.
            HashMap<String, Integer> deniedPermission = UsdkUtils.getMapForDeniedPermission(permissions, grantResults);
            // An empty map means every requested permission came back granted; an interrupted
            // request comes back with no results, and is asked again.
            if (deniedPermission.size() == 0 && grantResults.length > 0) {
                System.out.println("权限授予完毕");
                // Login uses the login activity and callback kept in global statics, which must be
                // set before this activity starts.
                UPayGameGloableParams.newInstance.Login(UPayGameGloableParams.loginActivity, UPayGameGloableParams.login);
                finish();
            } else {

                Resources resources = this.getResources();
                // Resource names are resolved at runtime in the host package; if a name is
                // missing, getIdentifier yields 0 and getString throws.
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
                canUpdataBuilder.setPositiveButton(permission_allow,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        System.out.println("继续请求用户权限");
                        // Each retry re-reads the manifest and checks again, so permissions
                        // granted in the meantime drop out and only the still-denied ones are
                        // requested.
                        UsdkUtils.requestFloatPermission(PermissionFloatViewActivity.this, new ArrayList<String>());
                    }
                });
                canUpdataBuilder.setNegativeButton(permission_deny,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PermissionFloatViewActivity.this.finish();//关闭当前Activity
                        // Denying closes both this activity and the stored game activity.
                        UPayGameGloableParams.gameActivity.finish();
                    }
                });
                // Not cancellable, so the user must pick allow or deny.
                canUpdataBuilder.setCancelable(false);
                canUpdataBuilder.show();
            }
        }
    }
}
