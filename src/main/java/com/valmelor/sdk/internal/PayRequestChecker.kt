/*
 * Validates a pay request by testing its required string fields one by one and returning a pass
 * flag paired with a message.
 */
package com.valmelor.sdk.internal

import com.valmelor.sdk.PayRequest

/**
 * 充值请求验证器
 */
object PayRequestChecker {

    @JvmStatic
    fun validate(payRequest: PayRequest): Pair<Boolean, String> {
        // Checks stop at the first null or empty field, so with orderId and roleName both empty
        // only "orderId is null." is returned.
        return when {
            payRequest.orderId.isNullOrEmpty() -> false to "orderId is null."
            payRequest.productId.isNullOrEmpty() -> false to "productId is null."
            payRequest.productName.isNullOrEmpty() -> false to "productName is null."
            payRequest.productDesc.isNullOrEmpty() -> false to "productDesc is null."
            payRequest.serverId.isNullOrEmpty() -> false to "serverId is null."
            payRequest.serverName.isNullOrEmpty() -> false to "serverName is null."
            payRequest.roleId.isNullOrEmpty() -> false to "roleId is null."
            payRequest.roleName.isNullOrEmpty() -> false to "roleName is null."
            else -> true to "pass"
        }
    }
}
