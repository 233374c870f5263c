package com.valmelor.sdk.util

import java.io.File

object FileUtils {
    /**
     * 在同一目录下重命名文件，同名文件已存在时返回`false`。
     */
    @JvmStatic
    fun rename(file: File, newName: String): Boolean {
        if (file.name == newName) return file.exists()
        val dest = File(file.parentFile, newName)
        return !dest.exists() && file.renameTo(dest)
    }
}
