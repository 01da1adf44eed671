// Stand-in for MobPush (com.mob.pushsdk) MobPush: there is no push service here, and no message is
// ever delivered. Registering the device is done here as the service would: getRegistrationId
// answers this installation's registration id, made on the first call and kept in the app's own
// preferences, so that later calls, and later starts of the app, answer the same id.
package com.mob.pushsdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MobPush {
    private static String registrationId;

    public static void restartPush() {
    }

    public static synchronized void getRegistrationId(MobPushCallback<String> callback) {
        Application app = currentApplication();
        SharedPreferences preferences = app == null ? null : app.getSharedPreferences("mobpush", Context.MODE_PRIVATE);
        String id = preferences == null ? registrationId : preferences.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            if (preferences != null) {
                preferences.edit().putString("registrationId", id).apply();
            }
        }
        registrationId = id;
        if (callback != null) {
            callback.onCallback(id);
        }
    }

    /** The app's process, which the SDK learns from its own start-up on a device. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
