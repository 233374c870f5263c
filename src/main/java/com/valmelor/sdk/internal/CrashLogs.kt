package com.valmelor.sdk.internal

import android.content.Context
import android.os.Build
import com.valmelor.sdk.internal.http.ApiService
import com.valmelor.sdk.util.Logger
import com.valmelor.sdk.util.getModel
import java.io.File

/**
 * 用于管理和处理异常/崩溃日志。
 */
/* internal */ object CrashLogs {
    private const val CRASH_DIR_NAME = "Crash"

    /**
     * 8 * 1024 = 8192 bytes; longer logs send only their first 8192 bytes.
     */
    private const val BUFFER_SIZE = 8 * 1024 // 8KB

    /**
     * 返回新的异常日志文件（必要时创建日志目录）。
     *
     * @param context The application context.
     * @return Returns the crash log file.
     */
    /* internal */ fun getCrashLogFile(context: Context): File {
        return createCrashLogFile(context)
    }

    /**
     * 在日志目录中生成以当前时间命名的异常日志文件。
     *
     * @param context The application context.
     *
     * @return Returns crash info saved file.
     */
    private fun createCrashLogFile(context: Context): File {
        // Must be the same directory that reportSavedCrashes() scans.
        var dir = File(context.externalCacheDir, CRASH_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        // Named by the current time in milliseconds, so each crash gets a new file; two crashes in
        // the same millisecond share one name.
        return File(dir, System.currentTimeMillis().toString() + ".log")
    }

    /**
     * 安装崩溃处理器。
     *
     * @param ctx The application context.
     */
    /* internal */ fun install(ctx: Context) {
        // Installed before the upload starts, so a crash during the upload is also recorded.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(ctx))

        // Logs saved by earlier runs are uploaded here, in the background.
        reportSavedCrashes(ctx)
    }

    /**
     * 上报已保存的崩溃/异常日志文件。
     *
     * @param ctx The application context.
     */
    private fun reportSavedCrashes(ctx: Context) {
        val crashDir = File(ctx.externalCacheDir, CRASH_DIR_NAME)

        // Directory not exists ...
        if (!crashDir.exists()) {
            return
        }

        Logger.debug("Crash", "crashDir.listFiles().size = ${crashDir.listFiles()?.size}")

        // Runs off the calling thread because each upload blocks on execute().
        AsyncExecutor.runOnIoThread {
            val osVersion = "${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT})"

            crashDir.listFiles()?.forEach { f ->
                Logger.debug("Crash", f.path)

                // Errors are caught per file, so one unreadable file or failed request does not
                // stop the rest.
                try {
            Logger.debug("Crash", "f length = ${f.length()}")

                    // NOTE: This may throw an exception.
                    val text = if (f.length() < BUFFER_SIZE) {
                        f.readText()
                    } else {
                        val buffer = ByteArray(BUFFER_SIZE)
                        val fis = f.inputStream()
                        fis.read(buffer)
                        fis.close()

                        String(buffer)
                    }

                    val resp = ApiService.api()
                        .reportCrash(text, getModel(), osVersion)
                        .execute()

                    // OK
                    if (resp.isSuccessful && resp.body()?.code == 0) {
                        Logger.debug("Crash", "Report crash log success.")

                        // Delete the report success crash log file.
                        f.delete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    } // reportSavedCrashes
}
