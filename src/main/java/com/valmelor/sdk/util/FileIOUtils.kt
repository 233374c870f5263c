package com.valmelor.sdk.util

import java.io.File
import java.io.InputStream

object FileIOUtils {
    /**
     * 将输入流写入文件（必要时创建父目录），写完关闭输入流。
     */
    @JvmStatic
    fun writeFileFromIS(file: File, input: InputStream): Boolean {
        return try {
            file.parentFile?.mkdirs()
            input.use { ins -> file.outputStream().use { ins.copyTo(it) } }
            true
        } catch (e: Exception) {
            Logger.err("FileIOUtils", "write ${file.path} error.", e)
            false
        }
    }
}
