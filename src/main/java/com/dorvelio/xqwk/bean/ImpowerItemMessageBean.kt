/*
 * Holds two lists of entries that share id, name, mobile and room: AuthstrBean entries and
 * CertifiedBean entries.
 */
package com.dorvelio.xqwk.bean

data class ImpowerItemMessageBean(
        val authstr: List<AuthstrBean>,
        val certified: List<CertifiedBean>
) {
    data class AuthstrBean(
            val id: Int,
            val name: String,
            val mobile: String,
            val room: String
    )

    /**
     * Has every AuthstrBean field, plus an endtime kept as a raw string and an integer whocheck.
     */
    data class CertifiedBean(
            val id: Int,
            val name: String,
            val mobile: String,
            val room: String,
            val endtime: String,
            val whocheck: Int
    )
}
