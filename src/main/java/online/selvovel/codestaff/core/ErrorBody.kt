/*
 * Serializable error payload pairing a code with a message; ErrorEnvelope wraps it.
 */
package online.selvovel.codestaff.core

import kotlinx.serialization.Serializable

@Serializable
data class ErrorBody(val code: String, val message: String)
