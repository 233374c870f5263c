@file:Keep

package com.valmelor.sdk.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.support.annotation.Keep
import android.support.v4.content.ContextCompat

/**
 * 应用meta-data中key对应的值（文本形式），没有时返回`null`。
 */
fun Context.getConfigString(key: String): String? =
  packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()

/**
 * 当前进程名与包名相同时为主进程。
 */
fun Context.isMainProcess(): Boolean {
  val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
  val pid = Process.myPid()
  return am.runningAppProcesses?.any { it.pid == pid && it.processName == packageName } == true
}

fun Context.hasPermissions(vararg permissions: String): Boolean = permissions.all {
  ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
}

fun Activity.getAppName(): String = applicationInfo.loadLabel(packageManager).toString()

@Suppress("DEPRECATION")
fun getAppVersionCode(ctx: Context): Int = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode

fun getApplicationId(ctx: Context): String = ctx.packageName

/**
 * 应用签名证书的MD5，没有签名时返回空字符串。
 */
@Suppress("DEPRECATION")
@Throws(PackageManager.NameNotFoundException::class)
fun getApplicationSignature(ctx: Context): String {
  val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
  val cert = info.signatures?.firstOrNull() ?: return ""
  return EncryptUtils.encryptMD5ToString(cert.toByteArray())
}
