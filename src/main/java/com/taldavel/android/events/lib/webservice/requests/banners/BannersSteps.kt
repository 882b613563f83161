package com.taldavel.android.events.lib.webservice.requests.banners

import android.os.StrictMode

/**
 * True once the app has set a StrictMode VM policy, the policy that reports file descriptors left
 * open (leaked closable objects). BannerItemsRequest logs it when it ends.
 */
val isFdLeakCheckActivated: Boolean
    get() = StrictMode.getVmPolicy() != StrictMode.VmPolicy.LAX
