/*
 * Builds a Uri for a file. On Android 7.0 and later it is a FileProvider content Uri; below that
 * it is a plain file Uri.
 */
@file:Keep

package com.valmelor.sdk.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.annotation.Keep
import android.support.v4.content.FileProvider
import java.io.File

/**
 * Package name plus a fixed suffix, for example com.example.game.KYGameSdk.FileProvider.
 */
private fun getFileProviderAuthority(context: Context): String {
  return context.packageName + ".KYGameSdk.FileProvider"
}

fun getUriForFile(ctx: Context, file: File): Uri {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    return FileProvider.getUriForFile(ctx, getFileProviderAuthority(ctx), file)
  } else {
    return Uri.fromFile(file)
  }
}
