package com.global.foodpanda.android.callbacks;

/**
 * It is used to display error messages in the UI.
 */
public interface ErrorMessageListener {
    /**
     * Two overloads let callers pass either ready text or a string resource id.
     */
    void displayError(String errorMessage);

    void displayError(int errorId);
}
