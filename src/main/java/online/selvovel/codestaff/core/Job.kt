/*
 * Holds one job listing as an immutable value that kotlinx.serialization can encode and decode.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, title or status is missing; every other field has a default, so input
 * may leave it out.
 */
@Serializable
data class Job(
    val id: Int, val title: String, val status: String,
    val category: String? = null, val location: String? = null,
    val budgetCents: Int = 0, val employerPublicId: String? = null,
    val createdAt: String = "",
    val description: String? = null, val applicantCount: Int? = null,
    val myApplicationStatus: String? = null, val hasVideo: Boolean? = null,
    val videoSeconds: Int? = null, val videoUrl: String? = null
)
