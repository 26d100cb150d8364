/*
 * Checked exception that carries a message together with its underlying cause.
 */
package com.global.foodpanda.android.utils.payment;

public class EncrypterException extends Exception {
    private static final long serialVersionUID = 2699577096011945290L;

    public EncrypterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
