/*
 * Serializable offer record for a job; decoding requires id, jobId and status, while the other
 * fields fall back to defaults.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

@Serializable
data class Offer(
    val id: Int,
    val jobId: Int,
    val jobTitle: String? = null,
    val contractorPublicId: String? = null,
    val status: String,
    val createdAt: String = "",
)
