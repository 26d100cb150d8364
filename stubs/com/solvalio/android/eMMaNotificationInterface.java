// Stand-in for the eMMa SDK's notification interface: what an activity implements to hear a
// push notification's tag and message.
package com.solvalio.android;

public interface eMMaNotificationInterface {

    void pushTag(String tag);

    void pushMessage(String message);
}
