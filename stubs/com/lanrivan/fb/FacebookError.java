// Stand-in for the old Facebook Android SDK (v1) FacebookError, which the app carries in its own
// package: an error answered by Facebook.
package com.lanrivan.fb;

public class FacebookError extends RuntimeException {
}
