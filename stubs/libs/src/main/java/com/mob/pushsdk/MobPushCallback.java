// Stand-in for MobPush (com.mob.pushsdk) MobPushCallback: an answer from the push service.
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
