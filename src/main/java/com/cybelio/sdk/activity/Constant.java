/*
 * Holds server endpoints, result markers and bundle keys; the three URLs share a base read once
 * from the system property "upay.url" with a default. payUrl ends in "encryptedData=", so
 * BaPActivity appends the encrypted order directly.
 */
package com.cybelio.sdk.activity;

public class Constant {
	public static final String	payUrl				= System.getProperty("upay.url", "http://upay.gamepay.example") + "/alipay/V2/wap/getSign.json?encryptedData=";
	/**
	 * Searched for as substrings in the page HTML by showSource.
	 */
	public static String		PAY_SUCCESS			= "title=\"成功\"";
	public static String		PAY_FAILED			= "title=\"失败\"";
	public static String 		PAYINFO_BEAN		= "payInfoBean";
	public static int			PAY_USER_CANCEL_CODE= 100;
	public static String		PAYMENT_FALG_CANCEL	= "UPAY_CANCELS";
	public static String		HTTP_TRANSID		= "transId";
	public static final String	HTTP_DEVICEID		= "deviceId";
	public static String		RESULT_INFO			= "EncodedProcessMessage";
	public static String		URL_BASE_UPAY		= System.getProperty("upay.url", "http://upay.gamepay.example") + "/common/genTransId.json";
	public static String		VXPei_URL			= System.getProperty("upay.url", "http://upay.gamepay.example") + "/zhangling/createOrder.json?";
	public static final String	UQ_TOKEN			= "accessToken";

}
