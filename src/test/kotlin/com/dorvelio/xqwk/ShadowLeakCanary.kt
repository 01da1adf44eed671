package com.dorvelio.xqwk

import android.app.Application
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * On a device the application starts once per process; under Robolectric once per test in one
 * JVM, and LeakCanary refuses a second install. Tests get its disabled watcher (robolectric.properties).
 */
@Implements(LeakCanary::class)
class ShadowLeakCanary {
    companion object {
        @JvmStatic
        @Implementation
        fun install(application: Application): RefWatcher = RefWatcher.DISABLED
    }
}
