/*
 * Lets any object publish to RxBus's shared subject through extension functions. The typed
 * registration repeats RxBus's filter-then-cast logic, and the receiver object itself is not used.
 */
package com.taldavel.eventbus

import rx.Observable
import rx.Subscriber
import rx.Subscription

/**
 * The reified `is T` filter runs before the cast, so map only ever sees values of type T.
 */
private inline fun <reified T> Any.registerForEvent():Observable<T>{
    return RxBus._bus.filter { it is T }
            .map { it as T }
}

private inline fun <reified T> Any.registerForEvent(subscriber: Subscriber<T>):Subscription{
    return registerForEvent<T>().subscribe(subscriber)
}

private inline fun <reified T> Any.registerForEvent(noinline onNext:(T)->Unit):Subscription{
    return registerForEvent<T>().subscribe { onNext(it) }
}

fun Any.publishEvent(obj:Any){
    RxBus.publish(obj)
}
