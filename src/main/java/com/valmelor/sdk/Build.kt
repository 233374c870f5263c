/*
 * Exposes the SDK's version code, version name and release date as read-only top-level properties,
 * each backed by a private constant.
 */
@file:PluginApi
@file:Keep

package com.valmelor.sdk

import android.support.annotation.Keep
import com.valmelor.sdk.internal.PluginApi

private const val VERSION_CODE = 658

private const val VERSION_NAME = "6.5.8"

private const val RELEASE_DATE = "2020.9.18"

@PluginApi
val sdkVersionCode: Int get() = VERSION_CODE

@PluginApi
val sdkVersionName: String get() = VERSION_NAME

@PluginApi
val sdkReleaseDate: String get() = RELEASE_DATE
