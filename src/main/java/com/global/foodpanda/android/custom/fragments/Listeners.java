package com.global.foodpanda.android.custom.fragments;

/**
 * Shared callback interfaces for fragments and their hosts.
 */
public class Listeners {

    /**
     * Loading methods for stopping and starting the loading process.
     */
    public interface FPLoadingListener {

        void showLoading(boolean unlocked, int textResId);

        void hideLoading(boolean unlocked, int textResId);
    }
}
