/*
 * Routes payment results to one static PeiMenteListener and closes the activities registered for
 * the payment flow. setCallback runs first: it installs the listener and empties the activity
 * list, and setMianActivity then registers activities. Either result method finishes those
 * activities. All state is static, so a later setCallback replaces the listener for every caller.
 */
package com.cybelio.sdk.callback;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.cybelio.sdk.activity.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 回调类
 * 
 * 
 */
public class CallbackCp {

	/**
	 * Activities to finish when a result arrives; emptied by setCallback and by finishActivity.
	 */
	private static List<Activity> mainActivity = new ArrayList<Activity>();

	private static PeiMenteListener callback;

	/**
	 * 支付成功的回调方法.
	 * 
	 * @param msg
	 */
	public static void callBackSuccess(Bundle msg) {
		Log.d("callback: " + callback, "");
		if (callback != null) {
			callback.paySucess(msg);
		}
		/** 结束activity. */
		finishActivity();
	}

	/**
	 * 支付错误的回调方法.
	 * 
	 * @param errorCode
	 *            错误代码.
	 * @param errorInfor
	 *            错误信息.
	 * @param transId
	 *            订单号.
	 */
	public static void callBackError(int errorCode, String errorInfor,
			String transId) {
		// On the error path activities are finished before the listener hears of it, while
		// callBackSuccess notifies first and finishes afterwards.
		finishActivity();
		/** 错误代码为负或错误信息为空时,按用户取消回调.*/
		if (errorCode < 0 || errorInfor == null) {
			// For example, callBackError(-1, "x", "T1") reaches the listener as the cancel code
			// and cancel text with a null transId.
			errorCode = Constant.PAY_USER_CANCEL_CODE;
			errorInfor = Constant.PAYMENT_FALG_CANCEL;
			transId = null;
		}
		if (callback != null) {
			callback.payError(errorCode, errorInfor, transId);
		}
	}

	/**
	 * Description: 给回调赋值
	 * 
	 */
	public static void setCallback(PeiMenteListener c) {
		callback = c;
		/** mainActivity清空,以保证每次获取数据都是新的数据集合 .*/
		mainActivity.clear();
	}

	/**
	 * Description: 将需要执行finish方法的Activity添加到集合里.
	 * 
	 */
	public static void setMianActivity(Activity activity) {
		mainActivity.add(activity);
	}

	/**
	 * Description: 需要执行finish方法结束Activity的方法
	 * 
	 */
	public static void finishActivity() {
		if (mainActivity != null && !mainActivity.isEmpty()) {
			int size = mainActivity.size();
			// Walking from the end lets remove(i) shrink the list without shifting entries still
			// to be visited, and the list is empty afterwards.
			for (int i = size - 1; i >= 0; i--) {
				Activity activity = mainActivity.remove(i);
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
