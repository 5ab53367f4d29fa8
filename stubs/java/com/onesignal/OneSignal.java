/*
 * Stand-in for the OneSignal push SDK (a push service, not rebuilt). There is no push server: a
 * notification that the user opens is handed in with notificationOpened and reaches the handler
 * that the app registered, telling it whether the app was in front.
 */
package com.onesignal;

import org.json.JSONObject;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    private static NotificationOpenedHandler handler;
    private static boolean active;

    public static void setNotificationOpenedHandler(NotificationOpenedHandler openedHandler) {
        handler = openedHandler;
    }

    public static void onResumed() {
        active = true;
    }

    public static void onPaused() {
        active = false;
    }

    public static void notificationOpened(String message, JSONObject additionalData) {
        if (handler != null) {
            handler.notificationOpened(message, additionalData, active);
        }
    }
}
