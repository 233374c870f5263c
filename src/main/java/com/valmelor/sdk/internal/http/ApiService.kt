package com.valmelor.sdk.internal.http

import com.valmelor.sdk.internal.Endpoints
import okhttp3.OkHttpClient

/**
 * SdkApi（FX_URL）、ReportApi（API_URL）和OkHttp客户端的唯一持有者，首次使用时创建。
 */
class ApiService private constructor() {

    companion object {
        private val sdk: SdkApi by lazy { ServiceCreator.create(SdkApi::class.java, Endpoints.FX_URL) }

        private val report: ReportApi by lazy { ServiceCreator.create(ReportApi::class.java, Endpoints.API_URL) }

        @JvmStatic
        val instance: SdkApi
            get() = sdk

        @JvmStatic
        fun getApi(): SdkApi = sdk

        @JvmStatic
        fun instance(): ReportApi = report

        @JvmStatic
        fun api(): ReportApi = report

        @JvmStatic
        fun reportApi(): ReportApi = report

        @JvmStatic
        fun getHttpClient(): OkHttpClient = ServiceCreator.httpClient
    }
}
