// Stand-in for the Appsee session-recording SDK's facade, com.appsee.Appsee. It records nothing on screen
// and sends nothing; it only keeps, in memory, the name of the screen the app says is shown.
package com.appsee;

public final class Appsee {

    private static volatile String currentScreen;

    private Appsee() {
    }

    public static void startScreen(String screenName) {
        currentScreen = screenName;
        android.util.Log.d("Appsee", "Screen started: " + screenName);
    }
}
