package com.tencent.tinker.entry;

/**
 * Stand-in for Tinker's ApplicationLike (Tencent's hotfix engine, not served here). Bugly's
 * Beta.installTinker() refers to it; the app has no Tinker application, so none is ever made.
 */
public abstract class ApplicationLike {
}
