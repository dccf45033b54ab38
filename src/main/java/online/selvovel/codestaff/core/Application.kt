/*
 * Carries one application to a job as a kotlinx-serializable record, linked to the job by jobId.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

/**
 * Decoding needs id, jobId and status; the other fields fall back to their defaults when absent.
 */
@Serializable
data class Application(
    val id: Int,
    val jobId: Int,
    val jobTitle: String? = null,
    val status: String,
    val rate: String? = null,
    val createdAt: String = "",
    val contractorPublicId: String? = null,
    val jobBudgetCents: Int? = null,
)
