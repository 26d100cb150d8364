package com.global.foodpanda.android.utils;

/**
 * Values fixed for this build.
 */
public class BuildConstants {

    /**
     * Country codes the country list is limited to; empty means every country the server lists.
     */
    public static final String[] ALLOWED_COUNTRIES = new String[]{};
}
