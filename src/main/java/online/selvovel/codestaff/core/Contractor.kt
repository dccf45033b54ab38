package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

/** A contractor as the directory lists them. */
@Serializable
data class Contractor(
    val publicId: String,
    val headline: String? = null,
    val skills: String? = null,
    val location: String? = null,
    val bio: String? = null,
    val hourlyRateCents: Int? = null,
    val hiredCount: Int = 0,
    val ratingAvg: Double? = null,
)
