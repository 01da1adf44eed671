package com.tencent.tinker.lib.util;

import android.util.Log;

/** Stand-in for Tinker's log: Bugly's TinkerManager logs through it when there is no Tinker app. */
public class TinkerLog {
    public static void e(String tag, String format, Object... params) {
        Log.e(tag, String.format(format, params));
    }
}
