/*
 * Immutable event carrying a single int, reloadPopUp, fixed at construction.
 */
package com.global.foodpanda.android.callbacks;

public class ReloadConfigEvent {

    public final int reloadPopUp;

    public ReloadConfigEvent(final int reloadPopUp) {
        this.reloadPopUp = reloadPopUp;
    }
}
