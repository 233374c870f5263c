/*
 * Thread-hopping helpers: ui hands a block to AsyncExecutor's UI thread, and async hands one to
 * its IO thread.
 */
@file:PluginApi
@file:Keep

package com.valmelor.sdk.internal.ktx

import android.support.annotation.Keep
import android.support.annotation.UiThread
import android.support.annotation.WorkerThread

import com.valmelor.sdk.internal.AsyncExecutor
import com.valmelor.sdk.internal.PluginApi

@WorkerThread
fun ui(block: () -> Unit) {
  AsyncExecutor.runOnUiThread { block() }
}

@UiThread
fun async(block: () -> Unit) {
  AsyncExecutor.runOnIoThread { block() }
}
