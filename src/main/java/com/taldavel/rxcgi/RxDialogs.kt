/*
 * Shows an AlertDialog from a Fragment when the returned Observable is subscribed. Button clicks
 * and cancel or dismiss callbacks become an emission followed by completion. The builder uses the
 * Fragment's activity, and the dialog is built on the subscribing thread, so subscribe on the main
 * thread while the Fragment is attached. No unsubscribe hook is registered, so unsubscribing
 * leaves the dialog open.
 */
package com.taldavel.rxcgi

import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import rx.Observable
import rx.lang.kotlin.observable

/**
 * Show an alert based on the string parameters passed
 */
fun Fragment.alertAsObservable(message: String, neutral: String, title: String? = null): Observable<Boolean> {
    return observable<Boolean> { s ->
        if (!s.isUnsubscribed) {
            AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNeutralButton(neutral, { dialog, which ->
                        s.onNext(true)
                        s.onCompleted()
                    })
                    .setOnDismissListener {
                        // Clicking the neutral button also closes the dialog, so this runs after
                        // true has already been sent.
                        s.onNext(false)
                        s.onCompleted()
                    }
                    .let {
                        if (title != null)
                            it.setTitle(title)
                        it.show()
                    }
        }
    }
}

/**
 * Show a prompt based on the string parameters passed
 */
fun Fragment.promptAsObservable(message: String, positive: String, negative: String,
                                neutral: String? = null, title: String? = null): Observable<RxDialogEvents> {
    return observable<RxDialogEvents> { s ->
        if (!s.isUnsubscribed) {
            AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(positive, { dialog, which ->
                        s.onNext(RxDialogEvents.YES)
                        s.onCompleted()
                    })
                    .setNeutralButton(neutral, { dialog, which ->
                        s.onNext(RxDialogEvents.NEUTRAL)
                        s.onCompleted()
                    })
                    .setNegativeButton(negative, { dialog, which ->
                        s.onNext(RxDialogEvents.NO)
                        s.onCompleted()
                    })
                    .setOnCancelListener {
                        // Cancelling dismisses the dialog, so the dismiss listener also runs after
                        // this one.
                        s.onNext(RxDialogEvents.CANCEL)
                        s.onCompleted()
                    }
                    .setOnDismissListener {
                        s.onNext(RxDialogEvents.DISMISS)
                        s.onCompleted()
                    }
                    .let {
                        if (title != null)
                            it.setTitle(title)
                        it.show()
                    }
        }
    }
}
