package com.valmelor.sdk.util

/**
 * 执行shell命令。
 */
object ShellCommand {

    class CommandResult(val exitCode: Int, val output: String?)

    @JvmStatic
    fun exec(command: String, isRoot: Boolean): CommandResult {
        return try {
            val process = Runtime.getRuntime().exec(if (isRoot) "su" else "sh")
            process.outputStream.bufferedWriter().use {
                it.write(command)
                it.newLine()
                it.write("exit")
                it.newLine()
            }
            val output = process.inputStream.bufferedReader().use { it.readText() }.trim()
            process.errorStream.close()
            CommandResult(process.waitFor(), output)
        } catch (e: Exception) {
            Logger.err("ShellCommand", "exec \"$command\" error.", e)
            CommandResult(-1, null)
        }
    }
}
