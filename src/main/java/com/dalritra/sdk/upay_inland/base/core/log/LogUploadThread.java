/*
 * Sends one log entry off the caller's thread: run builds device info plus the tag and message,
 * wraps it in a one-element JSON array and passes its text to the upload helper together with the
 * activity held by the owning USDKLogUpLoad. Any throwable from building or uploading leaves run
 * unchanged, not wrapped.
 */
package com.dalritra.sdk.upay_inland.base.core.log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalritra.sdk.upay_inland.base.core.UPayGameChannelHelper;

/**
 * 日志上传线程
 */

class LogUploadThread extends Thread {
    /**
     * Read only for its tempInitActivity, which both helper calls receive, so it must be set
     * before the thread starts.
     */
    private final USDKLogUpLoad logUpLoad;
    private final String tag;
    private final String logMsg;
     LogUploadThread(USDKLogUpLoad logUpLoad, String tag, String logMsg) {
        this.logUpLoad = logUpLoad;
        this.tag = tag;
        this.logMsg=logMsg;
    }

    @Override
    public void run() {
        try {
            JsonObject infos = UPayGameChannelHelper.getDevciesInfors(logUpLoad.tempInitActivity,tag,logMsg);
            JsonArray resultJsonArray = new JsonArray();
            resultJsonArray.add(infos);
            UPayGameChannelHelper.doUpLoad(logUpLoad.tempInitActivity,resultJsonArray.toString());
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows the throwable unchanged, checked exceptions included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so the original exception is thrown and the
        // declared RuntimeException return is never reached.
        throw (T) thrown;
    }
}
