// Stand-in for the Facebook Android SDK 4.x FacebookException: a Facebook call that failed.
package com.facebook;

public class FacebookException extends RuntimeException {
}
