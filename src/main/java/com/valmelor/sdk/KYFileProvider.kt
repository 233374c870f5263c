/*
 * A kept FileProvider subclass that adds no behavior of its own.
 */
package com.valmelor.sdk

import android.support.annotation.Keep
import android.support.v4.content.FileProvider

@Keep
class KYFileProvider : FileProvider()
