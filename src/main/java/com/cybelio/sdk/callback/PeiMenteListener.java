package com.cybelio.sdk.callback;

import android.os.Bundle;

/**
 * Description: 支付结果的CallBack方法.
 * 
 * 
 */
public interface PeiMenteListener {

	/**
	 * 支付成功回调方法
	 * 
	 * @param msg
	 *            保存返回信息的Bundle
	 */
	void paySucess(Bundle msg);

	/**
	 * 支付失败时的回调函数.
	 * 
	 * @param errorCode
	 *            错误代码.
	 * @param msg
	 *            提示信息.
	 * @param infor
	 *            附加信息.
	 */
	void payError(int errorCode, String msg, String infor);
}
