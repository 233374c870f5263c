package com.valmelor.sdk.proguard.http

import com.valmelor.sdk.util.Logger
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 打印HTTP请求和响应（文本/JSON响应体）的拦截器，日志关闭时不打印。
 */
class LogSink(private val printer: Printer) : Interceptor {

    interface Printer {
        fun log(message: String)
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!Logger.sLogEnabled) return chain.proceed(request)

        printer.log("--> ${request.method()} ${request.url()}")
        val body = request.body()
        if (body is FormBody) {
            for (i in 0 until body.size()) {
                printer.log("${body.name(i)}=${body.value(i)}")
            }
        }

        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        printer.log("<-- ${response.code()} ${response.request().url()} (${tookMs}ms)")

        val contentType = response.body()?.contentType()
        if (contentType != null && (contentType.type() == "text" || contentType.subtype() == "json")) {
            printer.log(response.peekBody(MAX_BODY_SIZE).string())
        }
        return response
    }

    companion object {
        private const val MAX_BODY_SIZE = 1024 * 1024L
    }
}
