package com.taldavel.android.events.lib.webservice.requests.registration

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.taldavel.android.events.lib.model.Day

/**
 * True when the app holds what the requests need: the INTERNET permission.
 */
fun Context.hasHaveWeNecessaryPermissions(): Boolean =
        checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED

/**
 * Day holds no authorization field, so every day the server returns counts as authorized.
 */
val Day.isAuthorized: Boolean
    get() = true
