/*
 * Outcomes a prompt dialog reports: which button, cancel, or dismiss.
 */
package com.taldavel.rxcgi

enum class RxDialogEvents {
    YES, NO, NEUTRAL, CANCEL, DISMISS
}
