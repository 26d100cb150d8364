/*
 * Immutable event carrying one flag, set at construction, telling whether the keyboard is up.
 */
package com.global.foodpanda.android.callbacks;

public class KeyboardEvent {

    public final boolean isKeyboardUp;

    public KeyboardEvent(final boolean isKeyboardUp) {
        this.isKeyboardUp = isKeyboardUp;
    }
}
