/*
 * Submits a contractor's application for one job and mirrors its progress in Compose state. Each
 * run sets busy, clears the old error, and POSTs the trimmed fields with the session token. It
 * calls onApplied once the reply decodes as an Application. Failures go to error, and busy drops
 * back to false after every caught outcome.
 */
package online.selvovel.codestaff.feature.contractor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.ApiException
import online.selvovel.codestaff.core.Application
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage

// Posts the application for the job; an "already_applied" error counts as success.
class ApplyScreenSubmit(
    private val jobId: Int,
    private val session: SessionViewModel,
    private val onApplied: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val coverLetter: MutableState<String>,
    private val rate: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        error.value = null
        try {
        ApiClient.send(
            "jobs/$jobId/apply",
            "POST",
            buildJsonObject {
                // Both fields are trimmed, so "  40 " is sent as "40".
                put("coverLetter", coverLetter.value.trim())
                put("rate", rate.value.trim())
            },
            session.token
        ).let { ApiClient.json.decodeFromJsonElement(Application.serializer(), it) }
        onApplied()
        } catch (e: ApiException) {
        if (e.code == "already_applied") onApplied() else error.value = e.message
        } catch (e: Exception) {
        // Covers non-API failures, including a reply that fails to decode as an Application.
        error.value = e.userMessage()
        }
        busy.value = false
        }
}
