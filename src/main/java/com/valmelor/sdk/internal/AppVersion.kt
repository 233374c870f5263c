package com.valmelor.sdk.internal

import com.google.gson.annotations.SerializedName

/**
 * SDK主包版本信息。
 */
data class AppVersion(
    @SerializedName("new_version")
    var versionCode: Int = 0,

    @SerializedName("version")
    var versionName: String?,

    @SerializedName("callback")
    var downloadUrl: String?,

    @SerializedName("plugins")
    var plugins: List<PluginVersion>
)
