/*
 * Runtime-visible marker recording the SdkApi version that an annotated class, function, field or
 * property requires.
 */
package com.valmelor.sdk.internal

import android.support.annotation.Keep

/**
 * 标记此方法/字段/整个类为SdkApi中特定版本才提供的方法或者字段。
 *
 * - 混淆时保留此注解。
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.FIELD,
    AnnotationTarget.PROPERTY
)
@Keep
annotation class RequireSdkApi(val version: Int)
