/*
 * Describes one plugin release received from the server; Gson maps the JSON keys version, filename
 * and path onto the fields. loadOrUpgradePlugin compares version with the local APK and downloads
 * from downloadUrl.
 */
package com.valmelor.sdk.internal

import com.google.gson.annotations.SerializedName

data class PluginVersion (
    /**
     * 插件版本号
     */
    @SerializedName("version")
    var version: Int = 0,
    /**
     * 插件文件名
     */
    @SerializedName("filename")
    var name: String,
    /**
     * 插件下载地址
     */
    @SerializedName("path")
    var downloadUrl: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PluginVersion) return false
        return version == other.version
                && name == other.name
                && downloadUrl == other.downloadUrl
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, in declaration order, using the
        // multiplier 31.
        var result = version
        result = 31 * result + name.hashCode()
        result = 31 * result + downloadUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "PluginVersion(version=$version, name=$name, downloadUrl=$downloadUrl)"
    }
}
