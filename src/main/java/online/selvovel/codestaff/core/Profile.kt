/*
 * Holds a profile as an immutable, serializable record: four required strings plus optional fields
 * that default to null.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

/**
 * Because each optional field has a default, decoded input may omit it, and the value then stays
 * null.
 */
@Serializable
data class Profile(
    val publicId: String, val name: String, val email: String, val role: String,
    val headline: String? = null, val phone: String? = null, val location: String? = null,
    val timezone: String? = null, val website: String? = null, val bio: String? = null,
    val skills: String? = null, val hourlyRateCents: Int? = null,
    val available: Boolean? = null, val profilePublic: Boolean? = null,
)
