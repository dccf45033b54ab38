/*
 * Completes a two-factor sign-in by posting the challenge ticket, the trimmed code and the device
 * name to auth/verify, then decoding the reply into AuthResponse. A reply holding both token and
 * user signs the session in. An ApiException shows the exception's own message and may flag the
 * challenge as expired, while other exceptions go through userMessage.
 */
package online.selvovel.codestaff.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.ApiException
import online.selvovel.codestaff.core.AuthResponse
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage

internal suspend fun verifyTwoFactor(
    session: SessionViewModel,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    ticket: String,
    code: MutableState<String>,
    expired: MutableState<Boolean>,
) {
    busy.value = true
    error.value = null
    try {
        val body = buildJsonObject {
            put("ticket", ticket)
            put("code", code.value.trim())
            put("deviceName", session.deviceName)
        }
        val raw = ApiClient.send("auth/verify", "POST", body, null)
        val res = ApiClient.json.decodeFromJsonElement(AuthResponse.serializer(), raw)
        val token = res.token
        val user = res.user
        if (token != null && user != null) {
            session.authenticated(token, user, isNewAccount = false)
        } else {
            error.value = "Unexpected response from the server."
        }
    } catch (e: ApiException) {
        error.value = e.message
        // mark the two-factor challenge as expired
        if (e.code == "challenge_expired") expired.value = true
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
    busy.value = false
}
