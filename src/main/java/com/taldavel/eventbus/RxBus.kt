/*
 * Provides a process-wide event bus. Any object published goes into a shared PublishSubject, and
 * each typed registration filters that stream down to one type. Subscribers only receive events
 * published after they subscribe.
 */
package com.taldavel.eventbus

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

object RxBus {
    /**
     * The SerializedSubject wrapper serializes concurrent onNext calls, so subscribers see one
     * event at a time.
     */
    val _bus = SerializedSubject<Any,Any>(PublishSubject.create())

    fun publish(obj:Any){
        _bus.onNext(obj)
    }

    private inline fun <reified T> register():Observable<T> {
        return _bus.filter { it is T }
                .map { it as T }
    }

    private inline fun <reified T> register(subscriber:Subscriber<T>): Subscription {
        return register<T>().subscribe(subscriber)
    }
    private inline fun <reified T> register(noinline onNext:(T)->Unit):Subscription {
        return register<T>().subscribe { onNext(it) }
    }
}
