/*
 * Loads the SDK's plugin APKs into the VirtualAPK PluginManager from a private directory tied to
 * the SDK version. A missing APK is first copied from the bundled assets. When a server-supplied
 * PluginVersion has a higher versionCode than the local file, a new copy is downloaded to a
 * ".downloading" file and renamed into place before loading. A plugin that PluginManager already
 * reports as loaded is left alone. The two async entry points run this work on the IO executor:
 * one applies upgrades from a server list, the other loads only local copies.
 */
package com.valmelor.sdk.internal

import android.content.Context
import android.content.pm.PackageManager
import com.didi.virtualapk.PluginManager
import com.valmelor.sdk.sdkVersionName
import com.valmelor.sdk.internal.http.ApiService
import com.valmelor.sdk.util.FileIOUtils
import com.valmelor.sdk.util.FileUtils
import com.valmelor.sdk.util.Logger
import java.io.File
import okhttp3.Request

/* 插件加载
* 1.本地没有插件时先从assets复制，然后判断有没有更新，没有更新跳过
* 2.如果有更新，重新下载
*   2.1 先下载到 name.downloading
*   2.2 然后改名为 name.apk
*   2.3 然后加载
 */

private const val TAG = "PluginLoader"

/**
 * The SDK version name is part of the directory name, so a new SDK build starts with an empty
 * directory and refills it from its own assets.
 */
private val PLUGIN_DIR_NAME = "plugins-$sdkVersionName"

private const val PLUGIN_DIRECTORY = "xinkuaisdk/plugins"

/**
 * asyncLoadPluginsQuickly loads plugins in this order, so base is loaded first.
 */
private val PLUGIN_NAMES = arrayOf("base", "login", "pay", "center", "stats")

/**
 * Maps plugin file names to the package names that PluginManager uses for loaded plugins. A name
 * missing from this map gives a null package.
 */
private val PLUGIN_PACKAGES = mapOf(
    "base" to "com.valmelor.sdk.plugin.base",
    "login" to "com.valmelor.sdk.plugin.login",
    "pay" to "com.valmelor.sdk.plugin.pay",
    "center" to "com.valmelor.sdk.plugin.center",
    "stats" to "com.valmelor.sdk.plugin.stats"
)

private const val APK_SUFFIX = ".apk"

fun getPluginNames() = PLUGIN_NAMES

/**
 * 本地插件存在且给定的版本号大于本地插件的版本号时返回`true`，
 * 否则返回`false`。
 */
private fun isUpgradeNeeded(context: Context, plugin: PluginVersion): Boolean {
    // Example: server version 5 against local 3 gives true, and against local 5 gives false. A
    // local version of 0 (file missing or unreadable) never triggers a download.
    val localVersion = getLocalVersionCode(context, plugin)
    return when {
        localVersion == 0 -> false
        plugin.version > localVersion -> true
        else -> false
    }
}

/**
 * Exceptions from copying assets, downloading or loading are passed on to the caller.
 */
@Throws(Exception::class)
fun loadOrUpgradePlugin(context: Context, plugin: PluginVersion) {
    val pluginName = plugin.name
    val pluginPkg = PLUGIN_PACKAGES[pluginName]
    val loadedPlugin = PluginManager.getInstance(context).getLoadedPlugin(pluginPkg)
    if (loadedPlugin == null) {      // not loaded
        val apk = getPluginFile(context, pluginName)
        if (!apk.exists()) {
            Logger.debug(TAG, "plugin :$pluginName not exist, copy form assets.")
            FileIOUtils.writeFileFromIS(apk, context.assets.open("$PLUGIN_DIRECTORY/$pluginName"))
        }

        if (isUpgradeNeeded(context, plugin)) {  // 升级当前版本
            Logger.debug(TAG, "upgrade plugin: $pluginName")

            // download and then replace the file; a failed download keeps the old one
            val downloading = File(getPluginDir(context), getDownloadingFileName(pluginName))
            if (downloadToFile(plugin.downloadUrl, downloading)) {
                apk.delete()
                FileUtils.rename(downloading, getApkFileName(pluginName))
            }
        }

        // The file is checked again because the upgrade path deletes the APK before it renames the
        // download.
        if (apk.exists()) {
            Logger.debug(TAG, "load plugin : $pluginName")
            PluginManager.getInstance(context).loadPlugin(apk)
        } else {
            Logger.debug(TAG, "load plugin : $pluginName failed.")
        }
    } else {
        Logger.debug(TAG, "plugin : $pluginName is loaded.")
    }
}

@Throws(Exception::class)
private fun ensurePluginLoaded(context: Context, pluginName: String) {
    val pluginPkg = PLUGIN_PACKAGES[pluginName]
    val loadedPlugin = PluginManager.getInstance(context).getLoadedPlugin(pluginPkg)
    if (loadedPlugin == null) {      // not loaded
        val apk = getPluginFile(context, pluginName)
        if (!apk.exists()) {
            Logger.debug(TAG, "plugin :$pluginName not exist, copy form assets.")
            FileIOUtils.writeFileFromIS(apk, context.assets.open("$PLUGIN_DIRECTORY/$pluginName"))
        }

        if (apk.exists()) {
            Logger.debug(TAG, "load plugin : $pluginName")
            PluginManager.getInstance(context).loadPlugin(apk)
        } else {
            Logger.debug(TAG, "load plugin : $pluginName failed.")
        }
    } else {
        Logger.debug(TAG, "plugin : $pluginName is loaded.")
    }
}

@Throws(Exception::class)
fun loadPluginByName(context: Context, pluginName: String) =
    ensurePluginLoaded(context, pluginName)

private fun getPluginFile(context: Context, pluginName: String): File =
    File(getPluginDir(context), getApkFileName(pluginName))

/**
 * One try wraps the whole loop, so the first plugin that throws stops the remaining ones from
 * loading. The finally block still runs action on the IO thread.
 */
fun asyncLoadPluginsQuickly(context: Context, action: (() -> Unit)? = null) {
    Logger.debug(TAG, "asyncLoadPluginsQuickly...")
    AsyncExecutor.runOnIoThread {
        try {
            getPluginNames().forEach { pluginName ->
                loadPluginByName(context, pluginName)
            }
        } catch (e: Exception) {
            Logger.err(TAG, "load plugin error.", e)
        } finally {
            action?.invoke()
        }
    }
}

private fun getApkFileName(pluginName: String) = "${pluginName}${APK_SUFFIX}"

fun asyncLoadAndUpgradePlugins(context: Context, newPlugins: List<PluginVersion>) {
    Logger.debug(TAG, "asyncLoadAndUpgradePlugins...")
    AsyncExecutor.runOnIoThread {

        // Each plugin has its own try, so a failure skips only that plugin. The exception is a
        // failing "base", which ends the loop for the plugins after it.
        for (plugin in newPlugins) {
            try {
                loadOrUpgradePlugin(context, plugin)
            } catch (e: Exception) {
                Logger.err(TAG, "load plugin error.", e)

                // base plugin failed, don't load other plugins
                if (plugin.name == "base") break
            }
        }
    }
}

/**
 * Returns false for a non-2xx response or a missing body, and otherwise returns the result of
 * writing the stream to the file. Network errors from execute are thrown to the caller. The use
 * block closes the response on every path.
 */
private fun downloadToFile(url: String, file: File): Boolean {
    val client = ApiService.getHttpClient()
    val req = Request.Builder()
        .get()
        .url(url)
        .build()
    val resp = client.newCall(req).execute()
    resp.use {
        if (resp.isSuccessful) {
            resp.body()?.byteStream()?.use { input ->
                return FileIOUtils.writeFileFromIS(file, input)
            }
        }
    }
    return false
}

/**
 * Reads versionCode from the APK archive. Returns 0 when the file is missing or the package
 * manager cannot parse it.
 */
private fun getLocalVersionCode(context: Context, plugin: PluginVersion): Int {
    val apk = getPluginFile(context, plugin.name)
    if (apk.exists()) {
        context.packageManager.getPackageArchiveInfo(
            apk.path,
            PackageManager.GET_ACTIVITIES
        )?.let {
            return it.versionCode
        }
    }
    return 0
}

private fun getDownloadingFileName(pluginName: String): String =
    "${pluginName}.downloading"

private fun getPluginDir(context: Context) =
    context.getDir(PLUGIN_DIR_NAME, Context.MODE_PRIVATE)

/**
 * If the plugin is not loaded, always replaces the local APK with the assets copy before loading,
 * which discards any downloaded upgrade.
 */
@Throws(Exception::class)
private fun reinstallPlugin(context: Context, pluginName: String) {
    val pluginPkg = PLUGIN_PACKAGES[pluginName]
    val loadedPlugin = PluginManager.getInstance(context).getLoadedPlugin(pluginPkg)
    if (loadedPlugin == null) {      // not loaded
        val apk = getPluginFile(context, pluginName)
        if (apk.exists()) {
            apk.delete()
        }
        Logger.debug(TAG, "plugin :$pluginName not exist, copy form assets.")
        FileIOUtils.writeFileFromIS(apk, context.assets.open("$PLUGIN_DIRECTORY/$pluginName"))

        Logger.debug(TAG, "load plugin : $pluginName")
        PluginManager.getInstance(context).loadPlugin(apk)
    } else {
        Logger.debug(TAG, "plugin : $pluginName is loaded.")
    }
}
