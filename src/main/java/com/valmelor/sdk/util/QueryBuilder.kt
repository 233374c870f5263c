package com.valmelor.sdk.util

/**
 * 按参数名排序拼接成`k1=v1&k2=v2`，用于签名和加密。
 */
object QueryBuilder {
    @JvmStatic
    fun build(params: Map<String, String>): String =
        params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
}
