/*
 * Serializable user record; headline and isAdmin become null when missing from the input.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

@Serializable
data class ApiUser(
    val publicId: String,
    val name: String,
    val email: String,
    val role: String,
    val headline: String? = null,
    val isAdmin: Boolean? = null,
) {
    /**
     * Recomputed from role on every read, not stored.
     */
    val roleValue: Role get() = Role.from(role)
}
