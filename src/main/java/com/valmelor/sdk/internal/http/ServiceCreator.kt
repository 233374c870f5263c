package com.valmelor.sdk.internal.http

import android.os.Handler
import android.os.Looper
import com.valmelor.sdk.internal.Endpoints
import com.valmelor.sdk.proguard.http.LogSink
import com.valmelor.sdk.proguard.http.OkHttpLogger
import com.valmelor.sdk.proguard.http.SignInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit服务的创建者：OkHttp（先打印日志，再签名加密）和Gson转换。
 */
object ServiceCreator {
    private const val TIMEOUT_SECONDS = 15L

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(LogSink(OkHttpLogger()))
            .addInterceptor(SignInterceptor())
            .build()
    }

    @JvmStatic
    @JvmOverloads
    fun <T> create(service: Class<T>, baseUrl: String = Endpoints.API_URL): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
            // On the main thread, as Retrofit calls back on Android (it does not detect Robolectric).
            .callbackExecutor { mainHandler.post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
