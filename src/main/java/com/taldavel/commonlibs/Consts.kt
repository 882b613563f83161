/*
 * Singleton holding two app package name strings as constants.
 */
package com.taldavel.commonlibs

/*********************** CONSTS ****************************/
object Consts {
    val twitterPackage = "com.twitter.android"
    val instagramPackage = "com.instagram.android"
}
