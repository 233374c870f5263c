/*
 * Static permission helpers used by the two permission activities. requestRunTimePermission always
 * asks for the same three permissions. requestFloatPermission filters the app's declared
 * permissions down to those in ConstantValues.runTimePermissionList, drops the granted ones, and
 * either starts login directly or requests the remainder. Both request under code 123, the value
 * the activities match in onRequestPermissionsResult. getMapForDeniedPermission turns the result
 * arrays into a map that holds only the denied entries.
 */
package com.dalritra.sdk.upay_inland.base.core.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dalritra.sdk.upay_inland.base.commonparams.UPayGameGloableParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * USDK 相关工具类
 */
public class UsdkUtils {
    /**
     * 判断权限是否需要申请
     *
     * @param permission 权限
     * @return 如果权限存在于危险权限中，则返回true
     */
    public static boolean isRuntimePermission(String permission) {
        // Plain membership test, so only exact permission strings present in that list count as
        // runtime permissions.
        return ConstantValues.runTimePermissionList.contains(permission);
    }

    /**
     * 获取尚未获得授权的危险权限列表
     *
     * @param context     context
     * @param permissions 拟判断的权限列表
     * @return 未得到运行时授权列表
     */
    public static ArrayList<String> getDeniedPermissionList(Context context, ArrayList<String> permissions) {
        // Filters the caller's list in place and returns that same object; removing through the
        // iterator avoids ConcurrentModificationException.
        Iterator<String> iteratorPermissions = permissions.iterator();
        while (iteratorPermissions.hasNext()) {
            String permission = iteratorPermissions.next();
            // checkSelfPermission gives GRANTED or DENIED, so only denied entries stay.
            int permissionStatus = ContextCompat.checkSelfPermission(context, permission);
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                iteratorPermissions.remove();
            }
        }
        return permissions;
    }


    /**
     * 向Activity申请运行时权限
     *
     * @param activity context
     * @param permissions 待判断权限列表
     */
    @SuppressLint("InlinedApi")
    public static void requestRunTimePermission(Activity activity, ArrayList<String> permissions) {
        try {
            Log.e("USDK","=====申请权限===");
            // A fixed set, whatever the caller passes; permissions that are already granted come
            // back granted without prompting the user.
            String[] deniedPermissionStr = new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            // 123 is the code the permission activities check for in their result callback.
            ActivityCompat.requestPermissions(activity, deniedPermissionStr, 123);

        } catch (Exception e) {
            // On failure the error is only printed, so the activity gets no result callback and
            // stays open.
            e.printStackTrace();
        }
    }


    public static void requestFloatPermission(Activity activity, ArrayList<String> permissions) {
        try {

            // GET_PERMISSIONS is what fills requestedPermissions; without it the array would be
            // null.
            PackageInfo pack = activity.getPackageManager().getPackageInfo(
                    activity.getApplicationInfo().packageName, PackageManager.GET_PERMISSIONS);
            // 获取packagemanager的声明权限的内容
            String[] permissons = pack.requestedPermissions;
            for (int i = 0, length = permissons.length; i < length; i++) {
                System.out.println("清单文件权限：" + permissons[i]);
                boolean isRuntimePermission = isRuntimePermission(permissons[i]);
                if (isRuntimePermission) {
                    // Adds to the caller's list, which getDeniedPermissionList then trims down to
                    // the still-denied entries.
                    permissions.add(permissons[i]);
                }
            }
            System.out.println("权限过滤ok");
            ArrayList<String> deniyedPermissionList = getDeniedPermissionList(activity, permissions);
            // When nothing is denied, login starts right away and the activity is finished, and no
            // permission callback follows.
            if (deniyedPermissionList.size() == 0) {
                System.out.println("都已经授权");
                UPayGameGloableParams.newInstance.Login(UPayGameGloableParams.loginActivity, UPayGameGloableParams.login);
                activity.finish();

            } else {
                System.out.println("请求权限数组：" + deniyedPermissionList);
                // Copying into an array of the exact size fills that array directly, as
                // requestPermissions needs an array.
                String[] deniedPermissionStr = new String[deniyedPermissionList.size()];
                deniyedPermissionList.toArray(deniedPermissionStr);
                ActivityCompat.requestPermissions(activity, deniedPermissionStr, 123);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 检查授权结果，并将未授权权限存至hashMap中
     */
    public static HashMap<String, Integer> getMapForDeniedPermission(String[] permissions, int[] grantResults) {
        // Keys are permission names, so a repeated name keeps its last result; grantResults must
        // be at least as long as permissions.
        HashMap<String, Integer> permissionResult = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            permissionResult.put(permissions[i], grantResults[i]);
        }

        Iterator<Map.Entry<String, Integer>> iterator = permissionResult.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            Integer status = next.getValue();
            // Granted entries are removed, so for example {A=GRANTED, B=DENIED} becomes
            // {B=DENIED}, and an empty result array gives an empty map.
            if (status == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }

        return permissionResult;
    }


}
