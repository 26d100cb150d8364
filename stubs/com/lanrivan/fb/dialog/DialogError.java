// Stand-in for the old Facebook Android SDK (v1) DialogError, which the app carries in its own
// package: a Facebook dialog that failed to load.
package com.lanrivan.fb.dialog;

/**
 * Empty in this stub, unlike the SDK's DialogError, which carries a message, error code and
 * failing URL.
 */
public class DialogError extends Throwable {
}
