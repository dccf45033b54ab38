/*
 * Submits a new job posting from form fields held in Compose state and reports progress, failure
 * and success back through that same state. It marks the form busy, sends the trimmed fields with
 * the session token as a JSON POST to "jobs", then stores the returned job's title and empties the
 * form.
 */
package online.selvovel.codestaff.feature.employer

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.Job
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage

internal suspend fun postJob(
    session: SessionViewModel,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    postedTitle: MutableState<String?>,
    title: MutableState<String>,
    description: MutableState<String>,
    category: MutableState<String>,
    location: MutableState<String>,
    budget: MutableState<String>
) {
    // Both outcome states are cleared first, so only the current attempt's result is shown.
    busy.value = true
    error.value = null
    postedTitle.value = null
    try {
        val body = buildJsonObject {
            put("title", title.value.trim())
            put("description", description.value.trim())
            put("category", category.value.trim())
            put("location", location.value.trim())
            put("budget", budget.value.trim())
        }
        val created: Job =
            ApiClient.json.decodeFromJsonElement(Job.serializer(), ApiClient.send("jobs", "POST", body, session.token))
        postedTitle.value = created.title
        // The fields are emptied only after the response decodes, so a failed post keeps the
        // entered text.
        title.value = ""
        description.value = ""
        category.value = ""
        location.value = ""
        budget.value = ""
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
    // This runs after both success and a caught failure, so busy returns to false either way.
    busy.value = false
}
