/*
 * Keeps the activity given at construction for LogUploadThread and starts one new thread per
 * upLoad call.
 */
package com.dalritra.sdk.upay_inland.base.core.log;

import android.app.Activity;

/**
 * 日志上传：每条日志由一个 LogUploadThread 上传
 */
public class USDKLogUpLoad {
    final Activity tempInitActivity;

    public USDKLogUpLoad(Activity activity) {
        this.tempInitActivity = activity;
    }

    public void upLoad(String tag, String msg) {
        new LogUploadThread(this, tag, msg).start();
    }
}
