/*
 * Transformer for Observable.compose that moves subscription work to one scheduler and emissions
 * to another; subclasses only choose the pair.
 */
package com.hazz.kotlinmvp.rx.scheduler

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

/**
 * Subscribes the upstream on one scheduler and delivers its results on another.
 */
abstract class BaseScheduler<T> protected constructor(private val subscribeOnScheduler: Scheduler,
                                                      private val observeOnScheduler: Scheduler) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // subscribeOn sets where the upstream runs, and observeOn then moves only the downstream
        // delivery.
        return upstream.subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }
}
