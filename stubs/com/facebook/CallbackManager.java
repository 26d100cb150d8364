// Stand-in for the Facebook Android SDK 4.x CallbackManager: takes the activity results meant
// for Facebook screens. This stand-in opens no such screen, so no result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** @return true if the result belonged to a Facebook screen and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
