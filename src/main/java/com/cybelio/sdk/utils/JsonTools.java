/*
 * Converts an object to json with a fresh Gson per call, using the given class instead of the
 * object's runtime class.
 */
package com.cybelio.sdk.utils;

import com.google.gson.Gson;

/**
 * Description: json工具类.
 * 
 * 
 */
public class JsonTools {

	/**
	 * Description: 按指定类型把对象转为json; 只写出该类型声明的字段.
	 * 
	 */
	public static String toJson(Object object, Class<?> clazz) {
		return new Gson().toJson(object, clazz);
	}
}
