/*
 * Holds a logged-in user read from JSON, with a Gson key on every field except password.
 */
package com.valmelor.sdk.internal.fx

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class FxUser(
    /** 用户UID */
    @SerializedName("userid")
    var uid: String,

    /** 用户名称 */
    @SerializedName("username")
    var username: String,

    /** 用户会话 */
    @SerializedName("sessionid")
    var sessionId: String,

    var password: String? = null,

    @SerializedName("isnewuser")
    var registerMode: Int = 0,

    /** 注册时间 */
    @SerializedName("regdate")
    var registerTime: Int = 0,


    @SerializedName("thirdparty_id")
    var thirdpartyId: String? = null,

    @SerializedName("thirdparty_token")
    var thirdpartyToken: String? = null
) {
    /**
     * Derived from registerMode: the value 1 gives true, while 0, the default, or any other number
     * gives false.
     */
    val isNewRegister: Boolean
        get() = registerMode == 1
}
