package com.global.foodpanda.android.callbacks;

/**
 * This is an event that is used to tell the thank you screen to close.
 */
public class ThankYouScreenClose {
}
