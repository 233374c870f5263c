/*
 * Guards three runtime permissions: phone state and read and write external storage.
 * requestPermissionsIfNeeded asks the system for them. checkPermissionsThen runs the given action
 * when all are held and otherwise shows a dialog that cannot be cancelled. Both of its buttons
 * finish the activity and end the process, and "去设置" first opens the app's settings page.
 */
package com.valmelor.sdk.internal

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import com.valmelor.sdk.util.getAppName
import com.valmelor.sdk.util.hasPermissions
import kotlin.system.exitProcess

/**
 * Description: 申请权限
 */

private val PERMISSIONS = arrayOf(
    Manifest.permission.READ_PHONE_STATE,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)

/**
 * Android returns this code in onRequestPermissionsResult, so the result can be matched to this
 * request.
 */
internal const val REQUEST_CODE = 233

fun requestPermissionsIfNeeded(activity: Activity) {
    if (!activity.hasRequiredPermissions()) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
    }
}

fun showPermissionDialog(activity: Activity) {
    // The Material alert theme only exists from API 21 (LOLLIPOP); older devices get a
    // device-default dialog theme.
    val theme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        android.R.style.Theme_Material_Light_Dialog_Alert
    else
        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth

    val appName = activity.getAppName()

    AlertDialog.Builder(activity, theme)
        .setTitle("权限申请")
        .setMessage("在设置-应用-$appName-权限中开启储存空间与电话权限，以便正常使用。（有关授权仅用于存储游戏相关操作）")
        .setCancelable(false)
        .setPositiveButton("去设置") { _, _ ->
            startAppSettings(activity)
            activity.finish()
            // Ending the process means that on returning from settings the app starts fresh and
            // checks the permissions again.
            exitProcess(0)
        }
        .setNegativeButton("退出") { _, _ ->
            activity.finish()
            exitProcess(0)
        }
        .show()
}

private fun startAppSettings(activity: Activity) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    intent.data = Uri.fromParts("package", activity.packageName, null)
    // NEW_TASK puts the settings screen in its own task, so it stays open after this activity
    // finishes and the process exits.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    activity.startActivity(intent)
}

fun Context.hasRequiredPermissions(): Boolean = hasPermissions(*PERMISSIONS)

/**
 * 检测权限并申请
 */
fun Activity.checkPermissionsThen(grantedAction: () -> Unit) {
    // This does not ask the system for the permissions; when any are missing, the dialog path ends
    // the process.
    if (hasPermissions(*PERMISSIONS)) {
        grantedAction()
    } else {
        showPermissionDialog(this)
    }
}
