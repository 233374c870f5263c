/*
 * Rewrites outgoing POST form requests before they are sent. The form fields are copied into a
 * map, device and session fields are added, and the map is signed with an MD5 over the joined
 * query plus an app key. The whole query is then encrypted into a single "data" field that
 * replaces the original body. Two hosts use fxAppKey with aesEncrypt; every other host uses
 * appKey, password encryption and aesEncryptApi. A User-Agent header is added unless it contains
 * Chinese characters or the listed full-width punctuation.
 */
package com.valmelor.sdk.proguard.http

import android.text.TextUtils
import android.util.Base64
import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.internal.AppContextHolder
import com.valmelor.sdk.internal.*
import com.valmelor.sdk.internal.SdkConfig
import com.valmelor.sdk.internal.ktx.putIfNil
import com.valmelor.sdk.util.ChannelUtils
import com.valmelor.sdk.util.EncryptUtils
import com.valmelor.sdk.util.QueryBuilder
import com.valmelor.sdk.util.getAndroidId
import com.valmelor.sdk.util.getCachedOAID
import com.valmelor.sdk.util.getImei
import com.valmelor.sdk.util.getUserAgent
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern

class SignInterceptor : Interceptor {

  companion object {
    private const val TAG = "ParamsSignInterceptor"

    private const val PASSWORD_FIELD = "password"

    private const val NEW_PASSWORD_FIELD = "newpwd"
  }

  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val body = request.body()

    if (request.method() == "POST" && body is FormBody) {
      val host = request.url().host()
      val path = request.url().encodedPath()

      // Values are kept in their encoded form. A repeated field name keeps only its last value, so
      // a=1&a=2 becomes a=2.
      val params = mutableMapOf<String, String>()

      for (i in 0 until body.size()) {
        val name = body.encodedName(i)
        val value = body.encodedValue(i)

        params[name] = value
      }

      // 添加公共参数
      addCommonParams(params)

      // 对 crash_log 参数 base64 编码
      if (path.endsWith("crash_base64")) {
        // A crash_base64 request must carry crash_log, because getValue throws when the key is
        // absent.
        val crashLogStr = params.getValue("crash_log")
        val base64Bytes = Base64.encode(crashLogStr.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        // The Base64 text is URL-encoded to match the other values, which arrive already encoded
        // from FormBody.
        val base64Str: String =
          URLEncoder.encode(String(base64Bytes, Charsets.UTF_8), "UTF-8")

        params["crash_log"] = base64Str
      }

      val newBody: FormBody.Builder
      if (host == "alpha.sdk.example" || host == "beta.sdk.example") {
        // 签名
        params["sign"] = computeSign(params, SdkConfig.fxAppKey)

        // The sign is stored in params before the query is built, so the encrypted payload carries
        // the sign alongside the fields it covers.
        val encryptedData: String = aesEncrypt(QueryBuilder.build(params))

        newBody = FormBody.Builder()
          .add("data", encryptedData)
      } else {
        // 签名
        params["sign"] = computeSign(params, SdkConfig.appKey)

        // Passwords are replaced only after signing, so the sign covers the plain values while the
        // encrypted payload carries the encrypted ones.
        encryptPasswords(params)

        val encryptedData: String = aesEncryptApi(QueryBuilder.build(params))

        newBody = FormBody.Builder()
          .add("data", encryptedData)
      }

      // 使用加密后新的请求包体
      val newRequestBuilder: Request.Builder = request.newBuilder()
        .method(request.method(), newBody.build())

      // 仅在 User-Agent 不含中文字符时添加请求头
      val userAgent = getUserAgent(AppContextHolder.get())
      // The header is only added here; any User-Agent already on the original request stays as
      // well.
      if (!containsChinese(userAgent)) {
        newRequestBuilder.addHeader("User-Agent", userAgent)
      }

      // 发起请求
      return chain.proceed(newRequestBuilder.build())
    }

    // GET requests and POST bodies that are not FormBody, such as JSON or multipart, are forwarded
    // unchanged.
    return chain.proceed(request)
  }

  /**
   * Joins the params with QueryBuilder, appends the key with no separator, hashes the result with
   * MD5 and lowercases the hex string.
   */
  private fun computeSign(params: Map<String, String>, key: String): String {
    val joinedQuery = QueryBuilder.build(params)

    val md5 = EncryptUtils.encryptMD5ToString(joinedQuery + key)

    return md5.toLowerCase(Locale.getDefault())
  }

  /**
   * When a field is present, its value is replaced by the encrypted value, URL-encoded like the
   * other values. When a field is absent, it stays absent.
   */
  private fun encryptPasswords(params: MutableMap<String, String>) {
    if (params.containsKey(PASSWORD_FIELD)) {
      val passwordValue = params.getValue(PASSWORD_FIELD)
      val encrypted = encryptPassword(passwordValue)

      params[PASSWORD_FIELD] = URLEncoder.encode(encrypted, "UTF-8")
    }

    if (params.containsKey(NEW_PASSWORD_FIELD)) {
      val newPassword = params.getValue(NEW_PASSWORD_FIELD)
      val encrypted = encryptPassword(newPassword)

      params[NEW_PASSWORD_FIELD] = URLEncoder.encode(encrypted, "UTF-8")
    }
  }

  /**
   * Both "appid" and "appId" are sent. "oaid" is added only after cacheOAID has stored a non-empty
   * value. "userid" and "sessionid" are added only while a user is logged in and getLoggedUser
   * returns one.
   */
  private fun addCommonParams(params: MutableMap<String, String>) {
    val ctx = AppContextHolder.get()

    params.putIfNil("appid", SdkConfig.appId.toString())
    params.putIfNil("appId", SdkConfig.appId.toString())

    params.putIfNil("imei", getImei(ctx))
    params.putIfNil("channel_id", ChannelUtils.getChannel(ctx))
    params.putIfNil("android_id", getAndroidId(ctx))

    val oaid = getCachedOAID()
    if (!oaid.isNullOrEmpty()) {
      params.putIfNil("oaid", oaid)
    }

    if (KYGameSdk.isLogged()) {
      val loggedUser = KYGameSdk.getLoggedUser()
      if (loggedUser != null) {
        params.putIfNil("userid", loggedUser.userId)
        params.putIfNil("sessionid", loggedUser.accessToken)
      }
    }
  }

  /**
   * Returns false for null or empty input. Otherwise it returns true when any character is in
   * U+4E00–U+9FA5 or is one of the listed full-width punctuation marks.
   */
  private fun containsChinese(str: String?): Boolean {
    if (TextUtils.isEmpty(str)) {
      return false
    }

    return Pattern
      .compile("[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]")
      .matcher(str)
      .find()
  }
}
