// Stand-in for MobPush (com.mob.pushsdk) MobPush: there is no push service here, so the device never
// registers: getRegistrationId answers an empty id ("") at once, as an unregistered device does.
package com.mob.pushsdk;

public class MobPush {
    public static void restartPush() {
    }

    public static void getRegistrationId(MobPushCallback<String> callback) {
        if (callback != null) {
            callback.onCallback("");
        }
    }
}
