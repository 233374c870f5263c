/*
 * Helpers for the Upay requests: an HttpClient with timeouts, cookies kept in SharedPreferences,
 * RSA public-key encryption in blocks, and lookups of device id, IPv4 address and manifest
 * meta-data. SaveCookies stores each Set-Cookie name and value, and AddCookies later joins all
 * stored pairs from the "Cookie" preferences into one header, so SaveCookies must be given those
 * same preferences for the two to meet.
 */
package com.cybelio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Description: Upay工具类.
 * 
 * 
 */
public class UPeiUtils {

	/**
	 * Description: 获取带超时设置的HttpClient.
	 * 
	 */
	@SuppressWarnings("deprecation")
	public static HttpClient getNewHttpClient(Context context) {
		HttpParams httpParameters = new BasicHttpParams();
		// Both limits are in milliseconds: 10 s to connect, and 10 s of silence while reading,
		// before the call fails.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		return new DefaultHttpClient(httpParameters);
	}

	/**
	 * Description: 把"Cookie"配置中保存的cookies(名称 -> 值)加到请求头.
	 * 
	 */
	public static void AddCookies(HttpPost httpPost, Context context) {
		Map<String, ?> cookies = context.getSharedPreferences("Cookie", Context.MODE_PRIVATE)
				.getAll();
		// When nothing is stored, no Cookie header is added at all rather than an empty one.
		if (cookies.isEmpty()) {
			return;
		}
		StringBuffer cookie = new StringBuffer();
		for (Map.Entry<String, ?> entry : cookies.entrySet()) {
			// Pairs are joined with "; " in the map's iteration order; for example, stored sid=a
			// and lang=zh give "sid=a; lang=zh".
			if (cookie.length() > 0) {
				cookie.append("; ");
			}
			cookie.append(entry.getKey()).append("=").append(entry.getValue());
		}
		httpPost.addHeader("Cookie", cookie.toString());
	}

	/**
	 * Description: 把响应中Set-Cookie的名称和值保存到给定的配置中.
	 * 
	 */
	public static void SaveCookies(HttpResponse httpResponse, Context context,
			SharedPreferences preferences) {
		Header[] headers = httpResponse.getHeaders("Set-Cookie");
		if (headers == null || headers.length == 0) {
			return;
		}
		SharedPreferences.Editor editor = preferences.edit();
		for (Header header : headers) {
			// Only the text before the first ';' is kept, so attributes such as Path or Expires
			// are dropped; "sid=a; Path=/" stores sid -> a.
			String pair = header.getValue().split(";")[0];
			int index = pair.indexOf('=');
			// A pair with no '=', or with nothing before it, is skipped; a value may itself
			// contain '=' because only the first one splits.
			if (index > 0) {
				editor.putString(pair.substring(0, index).trim(),
						pair.substring(index + 1).trim());
			}
		}
		editor.commit();
	}

	/**
	 * Description: 用Upay公钥(Base64的X.509)做RSA/ECB/PKCS1Padding分段加密, 拼接后返回Base64.
	 * 
	 */
	public static String encrypt(byte[] data, String publicKey)
			throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(
				publicKey, Base64.DEFAULT));
		RSAPublicKey pubKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(keySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pubKey);
		// 每段最多 密钥字节数-11 (1024位密钥为117字节).
		int blockSize = pubKey.getModulus().bitLength() / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each block is encrypted on its own and the ciphertexts are concatenated: with a 1024-bit
		// key, 200 bytes become blocks of 117 and 83 bytes and 256 output bytes. Empty data skips
		// the loop, so the result encodes zero bytes.
		for (int offset = 0; offset < data.length; offset += blockSize) {
			out.write(cipher.doFinal(data, offset,
					Math.min(blockSize, data.length - offset)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Description: 获取设备ID(ANDROID_ID).
	 * 
	 */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Description: 获取设备的IPv4地址, 没有时返回"".
	 * 
	 */
	public static String getIp(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			// The null check covers the case where no interface is listed; the first non-loopback
			// IPv4 address wins, so the interface order decides when there are several.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement()
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()
							&& address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Description: 获取application的meta-data值, 原样返回, 没有时返回null.
	 * 
	 */
	public static Object getMetaDataValue(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all, so that case
			// returns null just like a missing key.
			if (appInfo.metaData != null) {
				// The value keeps the type the manifest gave it, for example an Integer for a
				// numeric value, so callers must convert it themselves.
				return appInfo.metaData.get(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
