package com.global.foodpanda.android.callbacks;

/**
 * This event is posted when authentication related events occur.
 */
public class AuthenticationEvent {

}
