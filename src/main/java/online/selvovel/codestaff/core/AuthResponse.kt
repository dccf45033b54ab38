/*
 * Holds a kotlinx.serialization authentication reply with token, expiry, user and two-factor
 * ticket fields.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload missing any of these keys still decodes.
 */
@Serializable
data class AuthResponse(
    val token: String? = null,
    val expiresAt: String? = null,
    val user: ApiUser? = null,
    val twoFactorRequired: Boolean? = null,
    val ticket: String? = null,
    val expiresInMinutes: Int? = null,
)
