package com.lanrivan;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name constants; this one is the push-message permission under the solvalio
     * package.
     */
    public static final class permission {
        /**
         * Permission required to receive push notifications
         */
        public static final String C2D_MESSAGE = "com.solvalio.android.permission.C2D_MESSAGE";
    }
}
