/*
 * Wraps EncryptUtils as string-in, string-out ciphers for three key sets from SecurityKeys: a
 * general AES pair, an API AES pair and a DES pair for passwords. AES output is a hex string and
 * DES output is Base64 text. Each decrypt reverses only its matching encrypt, with the same key
 * set and transformation. All of them use CBC with PKCS5 padding and a fixed IV, so equal
 * plaintexts produce equal ciphertexts.
 */
@file:JvmName("Encipher")
@file:Keep

package com.valmelor.sdk.internal

import android.support.annotation.Keep
import com.valmelor.sdk.util.EncryptUtils
import kotlin.text.Charsets

private const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding"
private const val DES_TRANSFORMATION = "DES/CBC/PKCS5Padding"

fun aesEncrypt(data: String): String {
    return EncryptUtils.encryptAES2HexString(
        data.toByteArray(),
        SecurityKeys.getAesCipherKey(),
        AES_TRANSFORMATION,
        SecurityKeys.getAesCipherIv()
    )
}

/**
 * The decrypted bytes become text using Kotlin's default UTF-8, which matches the toByteArray()
 * call in aesEncrypt.
 */
fun aesDecrypt(data: String): String {
    return String(
        EncryptUtils.decryptHexStringAES(
            data,
            SecurityKeys.getAesCipherKey(),
            AES_TRANSFORMATION,
            SecurityKeys.getAesCipherIv()
        )
    )
}

@PluginApi
fun aesDecryptApi(data: String): String {
    return EncryptUtils.decryptHexStringAES(
        data,
        SecurityKeys.getApiAesCipherKey(),
        AES_TRANSFORMATION,
        SecurityKeys.getApiAesCipherIv()
    ).toString(Charsets.UTF_8)
}

@PluginApi
fun aesEncryptApi(data: String): String {
    return EncryptUtils.encryptAES2HexString(
        data.toByteArray(Charsets.UTF_8),
        SecurityKeys.getApiAesCipherKey(),
        AES_TRANSFORMATION,
        SecurityKeys.getApiAesCipherIv()
    )
}

@PluginApi
fun encryptPassword(password: String): String {
    return String(
        EncryptUtils.encryptDES2Base64(
            password.toByteArray(Charsets.UTF_8),
            SecurityKeys.getDesCipherKey(),
            DES_TRANSFORMATION,
            SecurityKeys.getDesCipherIv()
        )
    )
}

/**
 * Expects the Base64 text that encryptPassword returned, passed in as its UTF-8 bytes.
 */
@PluginApi
fun decryptPassword(data: String): String {
    return String(
        EncryptUtils.decryptBase64DES(
            data.toByteArray(Charsets.UTF_8),
            SecurityKeys.getDesCipherKey(),
            DES_TRANSFORMATION,
            SecurityKeys.getDesCipherIv()
        )
    )
}
