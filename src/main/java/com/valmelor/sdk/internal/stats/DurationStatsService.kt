/*
 * Reports play time for a started Android service. While the app is in the foreground, it reports
 * elapsed seconds once a minute, but only while a user is logged in. run is posted on mHandler and
 * calls reportPlayDuration, which enqueues the request; its callback posts run again after
 * INTERVAL unless the report came from going to the background. AppLifecycleObserver drives
 * pausing: onBackground drops the pending run and sends one last report, and onForeground restarts
 * the clock and the cycle. mStartTime is shared by the lifecycle and network callbacks. Only a
 * report the server accepts moves it forward.
 */
package com.valmelor.sdk.internal.stats

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.support.annotation.Keep
import android.util.Log

import com.valmelor.sdk.KYGameSdk
import com.valmelor.sdk.internal.AppLifecycleObserver
import com.valmelor.sdk.internal.http.ApiResponse
import com.valmelor.sdk.internal.http.ApiResult
import com.valmelor.sdk.internal.http.ApiService

import java.net.SocketTimeoutException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 后台服务，用于用户在线时长统计
 */
@Keep
class DurationStatsService : Service(), Runnable, AppLifecycleObserver.OnAppLifecycleChangeListener {

    private val mHandler = Handler()
    private var mStartTime: Long = 0

    /**
     * Whole seconds since mStartTime, truncated. For example, a start at 1,000,000 ms and now
     * 1,061,500 ms gives 61,500 / 1000 = 61.
     */
    private fun getPlayDuration(): Int {
        return ((System.currentTimeMillis() - mStartTime) / 1000).toInt()
    }

    /**
     * A true toBackground sends the report without posting the next run, so the cycle stays
     * stopped until onForeground.
     */
    private fun reportPlayDuration(toBackground: Boolean = false) {
        ApiService.reportApi().reportPlayDuration(
                duration = getPlayDuration()
        ).enqueue(object : Callback<ApiResponse<Void>> {
            override fun onFailure(call: Call<ApiResponse<Void>>, t: Throwable) {
                t.printStackTrace()
                // A cancelled call returns before rescheduling, so no further run is posted from
                // it.
                when (call.isCanceled) {
                    true -> return
                    false -> {
                        // Picks a timeout message or a generic failure message; the result is only
                        // used for the checks below.
                        val result: ApiResult<*> = ApiResult.Error(t.let {
                            when (it is SocketTimeoutException) {
                                true -> "网络连接超时，请稍后重试"
                                false -> "网络连接失败，请稍后重试"
                            }
                        })

                        if (result is ApiResult.Nil || result is ApiResult.Success) {
                            mStartTime = System.currentTimeMillis()
                        }
                        // The retry is posted after INTERVAL with mStartTime unchanged, so the
                        // next report still counts from the earlier start.
                        if (!toBackground) {
                            mHandler.postDelayed(this@DurationStatsService, INTERVAL)
                        }
                    }
                }
            }

            override fun onResponse(call: Call<ApiResponse<Void>>, response: Response<ApiResponse<Void>>) {
                when (call.isCanceled) {
                    true -> return
                    false -> {
                        when (response.isSuccessful) {
                            true -> {
                                val body = response.body()

                                // A null body or a non-zero code gives Error. Code 0 gives Nil
                                // when data is null, which is the usual case for a Void payload,
                                // and Success otherwise.
                                val result: ApiResult<*> = when (body) {
                                    null -> ApiResult.Error("网络连接失败，请稍后重试")
                                    else -> when (body.code != 0) {
                                        true -> ApiResult.Error(body.message, body.code)
                                        false -> when (val data = body.data) {
                                            null -> ApiResult.Nil
                                            else -> ApiResult.Success(data)
                                        }
                                    }
                                }

                                // Only an accepted report restarts the clock, so the next duration
                                // covers just the time after this one.
                                if (result is ApiResult.Nil || result is ApiResult.Success) {
                                    mStartTime = System.currentTimeMillis()
                                }
                                if (!toBackground) {
                                    mHandler.postDelayed(this@DurationStatsService, INTERVAL)
                                }
                            }

                            // HTTP status outside 2xx: the clock is kept and the cycle goes on.
                            false -> {
                                val result: ApiResult<*> = ApiResult.Error("服务器不稳定，请稍后重试")

                                if (result is ApiResult.Nil || result is ApiResult.Success) {
                                    mStartTime = System.currentTimeMillis()
                                }
                                if (!toBackground) {
                                    mHandler.postDelayed(this@DurationStatsService, INTERVAL)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    override fun onBackground() {
        // Removing the queued run first keeps it from sending a second report next to this final
        // one.
        mHandler.removeCallbacks(this)
        reportPlayDuration(true)
    }

    override fun onCreate() {
        Log.d(TAG, "DurationStatsService -> onCreate")
        // Time counts from service creation until the first accepted report.
        mStartTime = System.currentTimeMillis()
        AppLifecycleObserver.registerListener(this)
    }

    override fun onDestroy() {
        Log.d(TAG, "DurationStatsService -> onDestroy")
        // Unregistering and clearing the queue stop lifecycle events and queued runs from reaching
        // a destroyed service.
        AppLifecycleObserver.unregisterListener(this)
        mHandler.removeCallbacks(this)
    }

    override fun onForeground() {
        // Resetting here leaves background time out of the next reported duration. Clearing first
        // keeps a single pending run, as in onStartCommand.
        mStartTime = System.currentTimeMillis()
        mHandler.removeCallbacks(this)
        mHandler.postDelayed(this, INTERVAL)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Clearing first means repeated starter calls leave one pending run, INTERVAL from the
        // latest start.
        mHandler.removeCallbacks(this)
        mHandler.postDelayed(this, INTERVAL)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun run() {
        // With no user logged in, nothing is sent and nothing is re-posted. The cycle resumes on
        // the next onStartCommand or onForeground.
        if (KYGameSdk.isLogged()) {
            reportPlayDuration()
        }
    }

    /**
     * Binding returns null; the service is used only through startService and stopService.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val TAG = "DurationStatsService"
        /**
         * 60,000 ms, so one report per minute.
         */
        private const val INTERVAL = 60000L

        @JvmStatic
        fun starter(ctx: Context) {
            ctx.startService(Intent(ctx, DurationStatsService::class.java))
        }

        @JvmStatic
        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, DurationStatsService::class.java))
        }
    }
}
