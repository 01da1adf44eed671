/*
 * Carries an integer code and a msg, plus two groups, family and tenant, each built from
 * ImpowerItemMessageBean's nested entry types.
 */
package com.dorvelio.xqwk.bean

data class ImpowerMessageBean(
        val code: Int,
        val family: FamilyBean,
        val msg: String,
        val tenant: TenantBean
) {
    /**
     * FamilyBean and TenantBean have identical fields but are separate types, so one cannot be
     * passed where the other is expected.
     */
    data class FamilyBean(
            val authstr: List<ImpowerItemMessageBean.AuthstrBean>,
            val certified: List<ImpowerItemMessageBean.CertifiedBean>
    )

    data class TenantBean(
            val authstr: List<ImpowerItemMessageBean.AuthstrBean>,
            val certified: List<ImpowerItemMessageBean.CertifiedBean>
    )
}
