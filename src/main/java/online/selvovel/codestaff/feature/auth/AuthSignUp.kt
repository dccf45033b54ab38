/*
 * Creates an account by posting the trimmed name and email, the untrimmed password, the role's
 * wire value and the device name to auth/signup, then decodes the reply into AuthResponse. The
 * user is signed in only when both token and user come back. Any other reply, or a caught
 * Exception, puts a message in error, and busy is cleared at the end in every one of these cases.
 */
package online.selvovel.codestaff.feature.auth

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.AuthResponse
import online.selvovel.codestaff.core.Role
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage

internal suspend fun signUpAccount(
    session: SessionViewModel,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    role: Role,
    name: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
) {
    busy.value = true
    // Clears the message from a previous attempt so a stale error isn't shown while this request
    // runs.
    error.value = null
    try {
        val body = buildJsonObject {
            put("name", name.value.trim())
            put("email", email.value.trim())
            put("password", password.value)
            put("role", role.wire)
            put("deviceName", session.deviceName)
        }
        val raw = ApiClient.send("auth/signup", "POST", body, null)
        val res = ApiClient.json.decodeFromJsonElement(AuthResponse.serializer(), raw)
        val token = res.token
        val user = res.user
        if (token != null && user != null) {
            // isNewAccount is true only here; login and two-factor sign-ins pass false.
            session.authenticated(token, user, isNewAccount = true)
        } else {
            error.value = "The server didn't return a session. Try logging in."
        }
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
    busy.value = false
}
