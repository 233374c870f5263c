/*
 * Static holder of the app's files-directory path, written by UPayGameSDK.
 */
package com.dalritra.sdk.upay_inland.base.upaytopcore;

public class FileHelper {
	/** Set by UPayGameSDK.initApplication; empty before it. */
	static String appPath = "";

	public static String getAppPath() {
		return appPath;
	}
}
