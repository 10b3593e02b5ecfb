// Stand-in for Facebook's Android SDK 3.x, a sign-in service that needs Facebook's servers: a plain replacement.
package com.facebook;

import android.content.Context;

/** App events go nowhere here. */
public class AppEventsLogger {
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
