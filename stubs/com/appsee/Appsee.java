// Stand-in for the Appsee session-recording SDK's facade, com.appsee.Appsee. It records nothing on screen
// and sends nothing; it only logs the name of the screen the app says is shown.
package com.appsee;

public final class Appsee {

    private Appsee() {
    }

    public static void startScreen(String screenName) {
        android.util.Log.d("Appsee", "Screen started: " + screenName);
    }
}
