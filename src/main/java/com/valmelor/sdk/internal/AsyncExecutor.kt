/*
 * Offers two places to run work: a shared fixed pool of three background threads, and the main
 * thread reached through Handler posts. Both executors are built lazily on first use, so the
 * pool's threads start only when runOnIoThread is first called. Blocks on the pool run
 * concurrently in no set order, while main-thread posts run in the order they were posted.
 */
package com.valmelor.sdk.internal

import android.os.Handler
import android.os.Looper
import android.support.annotation.Keep
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@Keep
@PluginApi
object AsyncExecutor {
    private object IoThreadPoolFactory : () -> ExecutorService {
        override fun invoke(): ExecutorService {
            // At most three blocks run at once; further submissions wait in the pool's queue.
            return Executors.newFixedThreadPool(3)
        }
    }

    private val ioExecutor: Executor by lazy(IoThreadPoolFactory)

    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }

    private object UiExecutorFactory : () -> MainThreadExecutor {
        override fun invoke(): MainThreadExecutor {
            return MainThreadExecutor()
        }
    }

    private val uiExecutor: Executor by lazy(UiExecutorFactory)

    @JvmStatic
    fun runOnIoThread(block: () -> Unit) {
        ioExecutor.execute(block)
    }

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        uiExecutor.execute(block)
    }
}
