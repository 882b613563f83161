package com.taldavel.android.auctions.utils;

import android.content.Context;

import com.taldavel.commonlibs.ContextExtKt;

public class NetworkUtils {

    /**
     * True while the mobile or the wifi network is connected or connecting (commonlibs'
     * Context.isConnected).
     */
    public static boolean isConnected(Context context) {
        return ContextExtKt.isConnected(context);
    }
}
