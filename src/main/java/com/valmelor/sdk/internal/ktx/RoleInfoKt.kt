/*
 * Flattens RoleInfo into role-update form fields. Null strings become empty and numbers are
 * stringified, so no value is null.
 */
package com.valmelor.sdk.internal.ktx

import com.valmelor.sdk.RoleInfo

fun RoleInfo.toMap(): Map<String, String> {
  // linkedMapOf keeps the fields in this insertion order.
  val map = linkedMapOf("dataType" to behavior.toString())
  map["game_uid"] = cpUid.orEmpty()
  map["roleID"] = roleId.orEmpty()
  map["roleName"] = roleName.orEmpty()
  map["roleLevel"] = roleGrade.toString()
  map["serverID"] = serverId.orEmpty()
  map["serverName"] = serverName.orEmpty()
  map["coin_num"] = virtualCurrencyAmount.toString()
  map["vip"] = vipGrade.toString()
  map["union"] = union.orEmpty()
  return map
}
