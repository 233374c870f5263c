/*
 * Signs text with an RSA private key and returns the signature as a single Base64 line, which fits
 * into a request field without line breaks.
 */
package com.cybelio.sdk.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Description: RSA签名类.
 * 
 * 
 */
public class RSASignatureManager {

	/**
	 * Description: 用商户私钥(Base64的PKCS#8)对数据的utf-8字节做SHA1WithRSA签名, 返回Base64; 失败时返回null.
	 * 
	 */
	public static String sign(String data, String privateKey) {
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance("RSA").generatePrivate(
					keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(data.getBytes("utf-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
