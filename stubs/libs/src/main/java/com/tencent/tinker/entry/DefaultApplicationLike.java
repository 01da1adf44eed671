/*
 * Discards constructor arguments, which Tinker's class keeps.
 */
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Intent;

/** Stand-in for Tinker's DefaultApplicationLike, the superclass of Bugly's TinkerApplicationLike. */
public class DefaultApplicationLike extends ApplicationLike {
    public DefaultApplicationLike(Application application, int tinkerFlags, boolean verifyMd5,
                                  long applicationStartElapsedTime, long applicationStartMillisTime,
                                  Intent resultIntent) {
    }
}
