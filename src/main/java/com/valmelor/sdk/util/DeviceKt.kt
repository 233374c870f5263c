/*
 * Reads device identifiers and caches each result in Preferences, so later calls skip the system
 * lookups. The identifiers are the Android ID, IMEI, default user agent and MAC address, plus an
 * emulator flag. The IMEI is fixed to a default on Android 10 and later. The MAC address is tried
 * from four sources in turn, and the placeholder "02:00:00:00:00:00" is never cached. The OAID is
 * not looked up here; it is only held in memory after cacheOAID stores it.
 */
@file:PluginApi
@file:Keep

package com.valmelor.sdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.support.annotation.Keep
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.valmelor.sdk.internal.PluginApi
import com.valmelor.sdk.internal.RequireSdkApi
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException

/**
 * Fallback IMEI, returned on Android 10 and later and whenever the lookup yields nothing. It is
 * never written to Preferences.
 */
private const val DEFAULT_IMEI = "fffffffffffffff"

/**
 * Preferences keys under which the looked-up values are cached.
 */
private const val KEY_IMEI = "IMEI"

private const val KEY_ANDROID_ID = "ANDROID_ID"

private const val KEY_UA = "UA"

private const val KEY_IS_EMULATOR = "IS_EMULATOR"

private const val KEY_MAC = "MAC"

fun getBrand(): String {
  return Build.BRAND
}

fun getModel(): String {
  // For example, model "X1" on release "9" gives "X1(9)".
  return Build.MODEL + "(" + Build.VERSION.RELEASE + ")"
}

@SuppressLint("HardwareIds")
fun getAndroidId(ctx: Context): String {
  // A cached value wins. An empty cached string counts as missing and triggers a fresh read from
  // Settings.
  var androidId = Preferences.getStringOrNull(KEY_ANDROID_ID)

  if (androidId.isNullOrEmpty()) {
    androidId = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)

    if (!androidId.isNullOrEmpty()) {
      Preferences.putString(KEY_ANDROID_ID, androidId)
    }
  }

  return androidId!!
}

// 针对 Android 10 以上设备，直接返回默认值 "fffffffffffffff"；
fun getImei(ctx: Context): String {
  var imei: String? = null

  // On Android 10 and later, the default is returned without reading the cache or
  // TelephonyManager.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    imei = DEFAULT_IMEI
  } else {
    imei = Preferences.getStringOrNull(KEY_IMEI)
    if (imei.isNullOrEmpty()) {
      // Any exception from the lookup is swallowed and treated the same as finding no IMEI.
      try {
        imei = getImei1(ctx)
      } catch (e: Exception) {
      }

      if (!imei.isNullOrEmpty()) {
        Preferences.putString(KEY_IMEI, imei)
      } else {
        imei = DEFAULT_IMEI
      }
    }
  }

  return imei!!
}

@SuppressLint("MissingPermission", "HardwareIds")
private fun getImei1(context: Context): String? {
  val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

  var imei: String?

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    imei = tm.getImei(0)
    if (!imei.isNullOrEmpty()) return imei
  }

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    imei = getImei1Reflect(tm)
    if (!imei.isNullOrEmpty()) return imei
  }

  imei = tm.deviceId

  if (imei == null) imei = ""

  return imei
}

/**
 * Invokes getImei(int) for slot 0 by reflection. A missing method or an invocation error
 * propagates up to getImei, which swallows it.
 */
private fun getImei1Reflect(tm: TelephonyManager): String? {
  val c = Class.forName(tm.javaClass.name)
  val m = c.getMethod("getImei", Int::class.javaPrimitiveType)
  val v = m.invoke(tm, 0)

  return v as String?
}

fun getUserAgent(ctx: Context): String {
  var userAgent = Preferences.getStringOrNull(KEY_UA)

  if (userAgent.isNullOrEmpty()) {
    // Only reached when nothing is cached. The string is stored, so later calls do not read it
    // again; it is read without a WebView, so any thread may call this.
    userAgent = WebSettings.getDefaultUserAgent(ctx)

    Preferences.putString(KEY_UA, userAgent)
  }

  return userAgent!!
}

/**
 * 获取设备 IP 地址
 */
private fun getInetAddress(): InetAddress? {
  try {
    val en = NetworkInterface.getNetworkInterfaces()
    while (en.hasMoreElements()) {
      val networkInterface = en.nextElement()
      if (networkInterface.isUp) {
        val enumIpAddress = networkInterface.inetAddresses
        while (enumIpAddress.hasMoreElements()) {
          val inetAddress = enumIpAddress.nextElement()
          if (!inetAddress.isLoopbackAddress) {
            val hostAddress = inetAddress.hostAddress
            // 判断是ipv4地址
            val isIPV4 = hostAddress.indexOf(':') < 0
            if (isIPV4) {
              return inetAddress
            }
          }
        }
      }
    }
  } catch (e: SocketException) {
    e.printStackTrace()
  }

  return null
}

/**
 * When excepts is non-empty, any address not in the list is accepted, including the placeholder.
 * When excepts is empty, only the placeholder is rejected.
 */
private fun isAddressNotInExcepts(address: String?, vararg excepts: String?): Boolean {
  if (excepts.isNotEmpty()) {
    for (filter in excepts) {
      if (address == filter) {
        return false
      }
    }
    return true
  }
  return "02:00:00:00:00:00" != address
}

/**
 * 依次通过 WifiInfo、NetworkInterface、IP 地址和网卡文件获取 mac 地址，
 * 都不可用时返回空字符串。
 *
 * @return mac address
 */
private fun getMacAddress(context: Context, vararg excepts: String?): String {
  var macAddress = getMacAddressByWifiInfo(context)
  if (isAddressNotInExcepts(macAddress, *excepts)) {
    return macAddress
  }

  macAddress = getMacAddressByNetworkInterface()
  if (isAddressNotInExcepts(macAddress, *excepts)) {
    return macAddress
  }

  macAddress = getMacAddressByInetAddress()
  if (isAddressNotInExcepts(macAddress, *excepts)) {
    return macAddress
  }

  macAddress = getMacAddressByFile()
  if (isAddressNotInExcepts(macAddress, *excepts)) {
    return macAddress
  }
  return ""
}

/**
 * 根据wifi信息获取本地mac
 */
@SuppressLint("HardwareIds", "MissingPermission")
private fun getMacAddressByWifiInfo(context: Context): String {
  try {
    val wifi = context
      .applicationContext
      .getSystemService(Context.WIFI_SERVICE) as WifiManager?

    wifi?.connectionInfo?.let { info ->
      return info.macAddress
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }

  return "02:00:00:00:00:00"
}

/**
 * 根据IP地址获取MAC地址
 */
private fun getMacAddressByInetAddress(): String {
  var mac = "02:00:00:00:00:00"

  try {
    val inetAddress = getInetAddress()
    inetAddress?.let { inetAddr ->
      val network = NetworkInterface.getByInetAddress(inetAddr)

      network?.let {
        val macBytes = it.hardwareAddress
        if (macBytes != null && macBytes.isNotEmpty()) {
          val sb = StringBuilder()
          for (b in macBytes) {
            sb.append(String.format("%02x:", b))
          }
          mac = sb.substring(0, sb.length - 1)
        }
      }
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }

  return mac
}

/**
 * 根据NetworkInterface获取本地mac
 */
private fun getMacAddressByNetworkInterface(): String {
  var mac = "02:00:00:00:00:00"
  try {
    val en = NetworkInterface.getNetworkInterfaces()
    while (en.hasMoreElements()) {
      val nif = en.nextElement()
      if (nif != null && nif.name.equals("wlan0", ignoreCase = true)) {
        val macBytes = nif.hardwareAddress

        if (macBytes != null && macBytes.isNotEmpty()) {
          val sb = StringBuilder()
          for (b in macBytes) {
            sb.append(String.format("%02x:", b))
          }

          mac = sb.substring(0, sb.length - 1)
          return mac
        }
      }
    }
  } catch (e: Exception) {
    e.printStackTrace()
  }
  return mac
}

/**
 * 通过 shell 命令读取网卡的 address 文件获取本地mac
 */
private fun getMacAddressByFile(): String {
  val execResult = ShellCommand.exec("getprop wifi.interface", false)// 执行脚本
  if (execResult.exitCode == 0) {
    val result = execResult.output
    if (result != null) {
      val execResultRes = ShellCommand.exec("cat /sys/class/net/" + result + "/address", false)
      if (execResultRes.exitCode == 0) {
        val mac = execResultRes.output
        if (mac != null && mac.length > 0) {
          return mac
        }
      }
    }
  }

  return "02:00:00:00:00:00"
}

/**
 * Uses the cached value when there is one. Otherwise it runs the source chain and caches any
 * result other than the placeholder, so the lookup repeats on later calls until a real address is
 * found.
 */
fun getMacAddress(ctx: Context): String {
  var macAddress = Preferences.getStringOrNull(KEY_MAC)

  if (!macAddress.isNotNullOrEmpty()) {
    macAddress = getMacAddress(ctx, null)
    if (macAddress != "02:00:00:00:00:00") {
      Preferences.putString(KEY_MAC, macAddress)
    }
  }


  return macAddress!!
}

/**
 * Held only in memory: null until cacheOAID is called, and not kept across process restarts.
 */
private var sOAID: String? = null

fun cacheOAID(oaid: String) {
  sOAID = oaid
}

fun getCachedOAID(): String? {
  return sOAID
}

/**
 * The cached flag wins. Otherwise it resolves a dial intent: a handler found returns false without
 * caching. An exception caches true and returns it. No handler returns true without caching.
 */
@RequireSdkApi(version = 657)
fun isEmulator(context: Context): Boolean {
  if (Preferences.contains(KEY_IS_EMULATOR)) {
    return Preferences.getBoolean(KEY_IS_EMULATOR)
  } else {
    try {
      val intent = Intent()
      intent.action = Intent.ACTION_DIAL
      intent.data = Uri.parse("tel:10086")
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

      val resolveInfo = context.packageManager.resolveActivity(intent, 0)
      if (resolveInfo != null) {
        return false
      }
    } catch (e: Exception) {
      Preferences.putBoolean(KEY_IS_EMULATOR, true)
      return true
    }
  }

  return true
}
