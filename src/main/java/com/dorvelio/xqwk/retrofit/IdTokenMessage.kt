package com.dorvelio.xqwk.retrofit

import java.security.MessageDigest

/**
 * The "signature" sent with an auth-code request. The code holds no signing key, so this is a
 * plain SHA-256 digest (lower-case hex) of the given text: it proves nothing to a server and the
 * server does not check it.
 */
object IdTokenMessage {

    fun getSignature(token: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(token.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
