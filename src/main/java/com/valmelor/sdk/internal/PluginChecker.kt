/*
 * Reports whether each of four plugins (base, login, pay, center) is loaded. Each check asks the
 * plugin framework's PluginManager singleton for the loaded plugin under that package name, and a
 * null result means false.
 */
package com.valmelor.sdk.internal

import android.content.Context
import com.didi.virtualapk.PluginManager

private const val BASE_PLUGIN = "com.valmelor.sdk.plugin.base"
private const val LOGIN_PLUGIN = "com.valmelor.sdk.plugin.login"
private const val PAY_PLUGIN = "com.valmelor.sdk.plugin.pay"
private const val CENTER_PLUGIN = "com.valmelor.sdk.plugin.center"

fun isBasePluginLoaded(context: Context): Boolean {
  return PluginManager.getInstance(context).getLoadedPlugin(BASE_PLUGIN) != null
}

fun isCenterPluginLoaded(context: Context): Boolean {
  return PluginManager.getInstance(context).getLoadedPlugin(CENTER_PLUGIN) != null
}

fun isLoginPluginLoaded(context: Context): Boolean {
  return PluginManager.getInstance(context).getLoadedPlugin(LOGIN_PLUGIN) != null
}

fun isPayPluginLoaded(context: Context): Boolean {
  return PluginManager.getInstance(context).getLoadedPlugin(PAY_PLUGIN) != null
}
