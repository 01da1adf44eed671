package com.hazz.kotlinmvp.rx.scheduler

/**
 * Work on Schedulers.io(), results on the Android main thread.
 */
object SchedulerUtils {

    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler()
    }
}
