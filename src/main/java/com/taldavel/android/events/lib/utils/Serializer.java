package com.taldavel.android.events.lib.utils;

/**
 * The events lib's name for the auctions module's Serializer, which does the work.
 */
public class Serializer extends com.taldavel.android.auctions.utils.Serializer {
}
