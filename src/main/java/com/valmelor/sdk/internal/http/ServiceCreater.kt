/*
 * Exposes ServiceCreator.create to plugin code through a kept top-level function.
 */
@file:Keep

package com.valmelor.sdk.internal.http

import android.support.annotation.Keep

import com.valmelor.sdk.internal.PluginApi

@PluginApi
fun <T> createHttpService(service: Class<T>): T = ServiceCreator.create(service)
