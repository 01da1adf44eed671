/*
 * Holds a user profile as UserMessage → Data → Userinfo; every property is var, so instances can
 * be modified after creation.
 */
package com.dorvelio.xqwk.bean

data class UserMessage(
    var code: Int,
    var `data`: Data,
    var msg: String?
) {
    data class Data(
        var userinfo: Userinfo
    ) {
        /**
         * Every field is nullable, so each must be null-checked before use.
         */
        data class Userinfo(
            var userid: String?,
            var nick: String?,
            var sex: String?,
            var mobile: String?,
            var jobs: String?,
            var marital: String?,
            var interest: String?,
            var icon: String?
        )
    }
}
