/*
 * Installed as the process-wide uncaught exception handler. On a crash it writes a plain-text
 * report to a new file from CrashLogs, then passes the exception to the handler that was the
 * default when it was created, or kills the process if there was none. The report holds the time,
 * the logged user id, the SDK, app and Android versions, the device and CPU ABI, and the stack
 * trace.
 */
package com.valmelor.sdk.internal

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.format.DateFormat
import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.sdkVersionCode
import com.valmelor.sdk.sdkVersionName
import com.valmelor.sdk.util.Logger
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.PrintWriter

internal class CrashHandler(private val context: Context):
    Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, before install replaces the default, so the crash is still passed
     * on to the earlier handler.
     */
    private var defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * 写入异常日志
     *
     * @param tr 异常
     */
    @Throws(Exception::class)
    private fun writeCrashLog(tr: Throwable) {
        // Game versions info.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)

        // Time.
        val date = System.currentTimeMillis()
        val formatTime = DateFormat.format("yyyy-MM-dd HH:mm:ss", date)

        val file = CrashLogs.getCrashLogFile(context)

        // Try to auto closes writer (and release resources).
        val pw = PrintWriter(BufferedWriter(FileWriter(file)))
        // use closes the writer even if a write throws; that exception then propagates to
        // uncaughtException.
        pw.use {
            // Crash time.
            pw.println("KYGameFxSdkV2 Crash：")
            pw.println(formatTime)

            // Game user info.
            if (KYGameSdk.isLogged()) {
                val loggedUser = KYGameSdk.getLoggedUser()!!

                pw.println("-----")
                pw.println("Login User: ${loggedUser.userId}")
            }

            pw.println("SDK Version: $sdkVersionCode -- $sdkVersionName")
            pw.println("App Version: ${getVersionCodeString(packageInfo)} -- ${packageInfo.versionName}")
            // Android info.
            pw.println("Android Version: ${Build.VERSION.RELEASE} -- ${Build.VERSION.SDK_INT}")
            pw.println("Vendor: ${Build.MANUFACTURER}")
            pw.println("Model: ${Build.MODEL}")
            pw.println("CPU ABI: ${getCpuAbi()}")

            pw.println()
            tr.printStackTrace(pw)

            pw.flush()
        }

        Logger.debug("Crash", "Crash log written in ${file.absolutePath}")
    }

    private fun getVersionCodeString(info: PackageInfo): String {
        // longVersionCode exists only from API 28; older versions use the int versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode.toString()
        } else {
            info.versionCode.toString()
        }
    }

    private fun getCpuAbi(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The first entry of SUPPORTED_ABIS is the preferred ABI; before API 21 only CPU_ABI
            // exists.
            Build.SUPPORTED_ABIS[0]
        } else {
            Build.CPU_ABI
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Logger.debug("Crash", "begin capture exception")

        // Any failure while writing the log is only logged, so the crash still reaches the default
        // handler.
        try {
            writeCrashLog(e)
        } catch (ex: Exception) {
            Logger.err("Crash", "capture exception error")
        }

        if (defaultHandler != null) {
            defaultHandler?.uncaughtException(t, e)
        } else {
            Process.killProcess(Process.myPid())
        }
    }
}
