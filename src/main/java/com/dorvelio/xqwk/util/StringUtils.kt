package com.dorvelio.xqwk.util

import java.net.URL
import java.text.DecimalFormat

object StringUtils {

    /**
     * 1536 -> "1.50KB"; sizes under 1 KB in B.
     */
    fun formatFileSize(size: Long): String {
        val df = DecimalFormat("#.00")
        return when {
            size < 1024 -> size.toString() + "B"
            size < 1024 * 1024 -> df.format(size.toDouble() / 1024) + "KB"
            size < 1024 * 1024 * 1024 -> df.format(size.toDouble() / (1024 * 1024)) + "MB"
            else -> df.format(size.toDouble() / (1024 * 1024 * 1024)) + "GB"
        }
    }

    /**
     * The scheme, host and port of a URL followed by "/", as Retrofit wants its base URL:
     * "http://host:8080/a/b.apk" -> "http://host:8080/".
     */
    fun getBaseUrl(url: String): String {
        val u = URL(url)
        return u.protocol + "://" + u.host + (if (u.port != -1) ":" + u.port else "") + "/"
    }
}
