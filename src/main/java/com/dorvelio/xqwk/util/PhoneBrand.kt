package com.dorvelio.xqwk.util

import android.os.Build

object PhoneBrand {

    /**
     * The device maker as the system reports it, e.g. "Xiaomi".
     */
    fun getPhoneBrand(): String = Build.BRAND ?: Build.MANUFACTURER ?: "other"
}
