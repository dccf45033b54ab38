/*
 * Submits the trimmed email, the password exactly as typed and the session's device name to
 * auth/login, then decodes the reply into AuthResponse. busy stays true for the whole request, and
 * any earlier error is cleared before it starts.
 */
package online.selvovel.codestaff.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.AuthResponse
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage

// Logs in with email and password; a two-factor answer stores the ticket and its
// expiry so the screen can move on to code entry.
internal suspend fun loginWithPassword(
    session: SessionViewModel,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    email: MutableState<String>,
    password: MutableState<String>,
    expiryMinutes: MutableState<Int?>,
    ticket: MutableState<String?>,
) {
    busy.value = true
    error.value = null
    try {
        val body = buildJsonObject {
            put("email", email.value.trim())
            put("password", password.value)
            put("deviceName", session.deviceName)
        }
        val raw = ApiClient.send("auth/login", "POST", body, null)
        val res = ApiClient.json.decodeFromJsonElement(AuthResponse.serializer(), raw)
        val token = res.token
        val user = res.user
        // The two-factor case is checked first. A reply with twoFactorRequired true but no ticket
        // falls through to the token check, and if it also lacks a token it ends in the error
        // branch.
        if (res.twoFactorRequired == true && res.ticket != null) {
            expiryMinutes.value = res.expiresInMinutes
            ticket.value = res.ticket
        } else if (token != null && user != null) {
            session.authenticated(token, user, isNewAccount = false)
        } else {
            error.value = "Unexpected response from the server."
        }
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
    // This runs after success and after any caught Exception, so the busy flag is cleared either
    // way.
    busy.value = false
}
