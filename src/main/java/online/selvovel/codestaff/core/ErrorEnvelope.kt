/*
 * Serializable wrapper that nests one ErrorBody under a single error property.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

@Serializable
data class ErrorEnvelope(val error: ErrorBody)
