/*
 * Sends each log line to logcat under the "OkHttp" tag, and re-indents lines that look like JSON
 * before logging them.
 */
package com.valmelor.sdk.proguard.http

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

class OkHttpLogger : LogSink.Printer {

    /**
     * Only the outer brackets are checked, so text such as "{not json}" passes here and then fails
     * to parse in log.
     */
    private fun isJsonString(s: String): Boolean {
        return s.startsWith("{") && s.endsWith("}") || s.startsWith("[") && s.endsWith("]")
    }

    override fun log(message: String) {
        if (isJsonString(message)) {
            // If parsing fails, the exception is swallowed and nothing is logged for that message.
            try {
                // Re-serialises the parsed object or array with two-space indentation.
                Log.d("OkHttp", if (message.startsWith("[")) JSONArray(message).toString(2)
                        else JSONObject(message).toString(2))
            } catch (e: Exception) {
                // ignore
            }

        } else {
            Log.d("OkHttp", message)
        }
    }
}
