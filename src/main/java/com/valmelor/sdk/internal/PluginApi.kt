/*
 * A marker annotation for classes, functions, fields, properties and whole files. Runtime
 * retention lets reflection find it.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.FIELD,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.FILE
)
@Retention(AnnotationRetention.RUNTIME)
@Keep
annotation class PluginApi
