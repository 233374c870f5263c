/*
 * Sends form-encoded POST requests and turns each response into a JSONObject with statusCode and
 * statusInfor. connectService gets its client from UPeiUtils, calls UPeiUtils.AddCookies before
 * the request, and calls UPeiUtils.SaveCookies with the "Cookie" preferences after it.
 * connectServiceByHttp builds its own client with fixed timeouts and no cookie handling. Both pass
 * the response to getCodeInfor, which uses the body from getSuccessInfor on status 200 and
 * otherwise a URL-decoded header or a localized error string. An IOException or JSONException is
 * printed, and the method then returns null.
 */
package com.cybelio.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.cybelio.sdk.activity.Constant;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 连接Upay服务类.
 * 
 * 
 */
public class ConnectionNet {

	/**
	 * Description: 带cookies向服务器发送请求,返回响应信息.
	 * 
	 */
	public static JSONObject connectService(String url,
			HashMap<String, String> paramer, Context context) {
		// A null url or context returns null before any network work; a null paramer just sends an
		// empty form.
		if (url == null || context == null) {
			return null;
		}
		try {
			HttpClient client = UPeiUtils.getNewHttpClient(context);
			HttpPost httpPost = new HttpPost(url);
			/** 获取cookies */
			UPeiUtils.AddCookies(httpPost, context);
			// 请求参数.
			List<NameValuePair> lstParamer = new ArrayList<NameValuePair>();
			StringBuffer params = new StringBuffer();
			if (paramer != null) {
				Set<Map.Entry<String, String>> set = paramer.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					lstParamer.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
					params.append(entry.getKey()).append("=")
							.append(entry.getValue()).append("#");
				}
			}
			// Parameters are encoded as UTF-8 form fields, in HashMap iteration order, so their
			// order in the body is not fixed.
			UrlEncodedFormEntity formEntityParams = new UrlEncodedFormEntity(
					lstParamer, "utf-8");
			httpPost.setEntity(formEntityParams);
			// Blocks the calling thread until the response arrives or an IOException is thrown.
			HttpResponse httpResponse = client.execute(httpPost);
			/** 保存cookies */
			UPeiUtils.SaveCookies(httpResponse, context,
					context.getSharedPreferences("Cookie", Context.MODE_PRIVATE));
			/** 响应的状态码 */
			int code = httpResponse.getStatusLine().getStatusCode();
			return getCodeInfor(code, httpResponse, context);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 方法名称: connectServiceByHttp
	 * <p>
	 * 说明: 使用http请求的方式
	 * </p>
	 * <p>
	 * 参数: 接口
	 * </p>
	 * <p>
	 * 返回值: 返回的数据
	 * </p>
	 */
	@SuppressWarnings("deprecation")
	public static JSONObject connectServiceByHttp(String url,
			HashMap<String, String> paramer, Context context) {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Timeouts are in milliseconds: 10 seconds to connect, and 5 seconds of socket
			// inactivity while reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 5000);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> lstParamer = new ArrayList<NameValuePair>();
			StringBuffer params = new StringBuffer();
			if (paramer != null) {
				Set<Map.Entry<String, String>> set = paramer.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					lstParamer.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
					params.append(entry.getKey()).append("=")
							.append(entry.getValue()).append("#");
				}
			}
			HttpEntity postParams = new UrlEncodedFormEntity(lstParamer, "UTF-8");
			httpPost.setEntity(postParams);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int code = httpResponse.getStatusLine().getStatusCode();
			// context must be non-null: getCodeInfor dereferences it and the NullPointerException
			// is not caught here. The client is shut down once the answer is read.
			try {
				return getCodeInfor(code, httpResponse, context);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Description: 获取code码对应的描述信息.
	 * 
	 */
	public static JSONObject getCodeInfor(int code, HttpResponse httpResponse,
			Context context) throws JSONException, UnsupportedEncodingException {
		// The fallback message is looked up by name in the host package and stays for non-200
		// codes without a result header; if that string is absent, getIdentifier gives 0 and
		// getString throws Resources.NotFoundException, which neither caller catches.
		Resources resources = context.getResources();
		String msg = "";
		msg = resources.getString(resources.getIdentifier(
				"upay_sdk_txt_service_error", "string",
				context.getPackageName()));
		JSONObject jsonObject = new JSONObject();

		// For example, a 200 response puts the trimmed body in statusInfor, while a 500 response
		// with the result-info header set gives statusCode 500 and the decoded header text.
		switch (code) {
		case 200:
			msg = getSuccessInfor(httpResponse);
			break;
		default:
			Header headerInfor = httpResponse
					.getFirstHeader(Constant.RESULT_INFO);
			if (headerInfor != null) {
				/** Header中的信息进行utf-8解码. */
				msg = URLDecoder.decode(headerInfor.getValue(), "utf-8");
			}
			break;
		}
		jsonObject.put("statusCode", code);
		jsonObject.put("statusInfor", msg);
		Log.d("ConnectionNet.response--->: " + jsonObject.toString(), "");
		return jsonObject;
	}

	/**
	 * Description: 请求成功时,响应的Entity中的信息.
	 * 
	 */
	public static String getSuccessInfor(HttpResponse response) {
		// Returns an empty string for a null response or when reading fails; otherwise it reads
		// the stream in 512-byte chunks until end of stream.
		String result = "";
		if (response != null) {
			HttpEntity httpEntity = response.getEntity();
			try {
				InputStream inputStream = httpEntity.getContent();
				BufferedInputStream input = new BufferedInputStream(inputStream);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[512];
				int length = 0;
				while ((length = input.read(buf)) != -1) {
					baos.write(buf, 0, length);
				}
				// Bytes are decoded with the platform default charset and then trimmed of
				// surrounding whitespace.
				result = new String(baos.toByteArray()).trim();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
