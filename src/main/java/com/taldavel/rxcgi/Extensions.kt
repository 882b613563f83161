/*
 * Extension functions for RxJava Observables: thread-switching shortcuts, plus branching operators
 * built on Statement. Each branching operator uses flatMap, so every upstream item picks its own
 * inner Observable, and the items of all the chosen inner streams are merged into the result.
 */
package com.taldavel.rxcgi

import rx.Observable
import rx.Statement
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Each subscription starts a fresh thread rather than reusing a pooled one.
 */
fun <T> Observable<T>.subscribeOnNewThread(): Observable<T> {
    return this.subscribeOn(Schedulers.newThread())
}

fun <T> Observable<T>.observeOnMainThread(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread())
}

/**
 * Only onNext is handled here; there is no error callback. The caller unsubscribes with the
 * returned Subscription.
 */
fun <T> Observable<T>.subscribeMainThread(onNext: (T) -> Unit): Subscription {
    return this.observeOnMainThread().subscribe { onNext(it) }
}

fun <T> Observable<T>.ifThen(predicate: (T) -> Boolean,
                             ifTrue: Observable<T>,
                             ifFalse: Observable<T> = Observable.empty()): Observable<T> {
    // With the default empty ifFalse, items that fail the predicate produce nothing downstream.
    return this.flatMap { Statement.ifThen({predicate(it)}, ifTrue, ifFalse) }
}

fun <T, U> Observable<T>.ifThen(predicate: (T) -> Boolean,
                                ifTrue: (T) -> Observable<U>,
                                ifFalse: (T) -> Observable<U>): Observable<U> {
    // Both factories are called for every item, before the predicate picks which of the two
    // results is used.
    return this.flatMap { Statement.ifThen({predicate(it)}, ifTrue(it), ifFalse(it)) }
}

fun <T> Observable<Boolean>.ifThen(ifTrue: Observable<T>,
                                   ifFalse: Observable<T> = Observable.empty()): Observable<T> {
    return this.flatMap { Statement.ifThen({it}, ifTrue, ifFalse) }
}

fun <T, U> Observable<T>.switchCase(map: Map<T, Observable<U>>): Observable<U> {
    return this.flatMap { Statement.switchCase({it}, map) }
}

/**
 * The selector turns each item into the key that is looked up in map.
 */
fun <T, U> Observable<T>.switchCase(predicate: (T) -> T, map: Map<T, Observable<U>>): Observable<U> {
    return this.flatMap { Statement.switchCase({predicate(it)}, map) }
}
