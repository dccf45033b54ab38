/*
 * Renders a scrolling profile form and saves it to the "me" endpoint. When editing, a one-time
 * effect fetches the stored profile and fills the form state, while onboarding starts blank apart
 * from the headline. The role read from the session decides which fields and help texts appear and
 * which keys go into the request body. Saving sends a PATCH, hands the returned profile to the
 * session, then either ends onboarding or calls the caller's completion callback.
 */
package online.selvovel.codestaff.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.Profile
import online.selvovel.codestaff.core.Role
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage
import online.selvovel.codestaff.ui.Brand
import online.selvovel.codestaff.ui.ErrorBanner
import online.selvovel.codestaff.ui.LabeledField
import online.selvovel.codestaff.ui.PrimaryButton

/** Shared by onboarding and profile editing. */
@Composable
fun CompleteProfileScreen(session: SessionViewModel, isOnboarding: Boolean, onDone: (() -> Unit)? = null) {
    // collectAsState recomposes the form when the session's user changes, so the role-dependent
    // fields and texts follow it.
    val user by session.user.collectAsState()
    // A null user counts as not a contractor, so skills and hourly rate stay hidden and are never
    // put in the body.
    val isContractor = user?.roleValue == Role.CONTRACTOR

    // Only the headline is seeded from the current user. Editing then fills the other fields from
    // the stored profile, so saving one change sends the rest back as they were.
    var headline by remember { mutableStateOf(user?.headline ?: "") }
    var location by remember { mutableStateOf("") }
    var website by remember { mutableStateOf("") }
    var skills by remember { mutableStateOf("") }
    var bio by remember { mutableStateOf("") }
    var hourlyRate by remember { mutableStateOf("") }
    // Starts as true, and loading keeps that value when the stored profile has no profilePublic
    // value.
    var listed by remember { mutableStateOf(true) }
    // Drives the button's loading state while a save is in flight.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the fetch runs once when the screen enters composition rather than on
    // every recomposition.
    LaunchedEffect(Unit) {
        if (isOnboarding) return@LaunchedEffect
        try {
            val stored = ApiClient.json.decodeFromJsonElement(
                Profile.serializer(),
                ApiClient.send("me", "GET", null, session.token)
            )
            location = stored.location ?: ""
            website = stored.website ?: ""
            skills = stored.skills ?: ""
            bio = stored.bio ?: ""
            listed = stored.profilePublic ?: listed
        } catch (e: Exception) {
            // A failed load only shows the message; the fields keep their current values, so the
            // form can still be filled in and saved.
            error = e.userMessage()
        }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            if (isOnboarding) "Complete your profile" else "Edit profile",
            color = Brand.navy, fontSize = 28.sp, fontWeight = FontWeight.Bold
        )

        LabeledField(
            "Headline", headline, { headline = it },
            placeholder = "Senior Android developer",
            supportingText = if (isContractor) "The first thing employers see in the directory."
                   else "Contractors see this when deciding whether to apply to your jobs."
        )
        LabeledField("Location", location, { location = it })
        LabeledField("Website", website, { website = it },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))

        // These fields are rendered only for contractors, matching the contractor-only keys added
        // to the body when saving.
        if (isContractor) {
            LabeledField("Skills", skills, { skills = it }, placeholder = "Kotlin, Compose, Node.js")
            LabeledField(
                "Hourly rate", hourlyRate, { hourlyRate = it },
                placeholder = "80",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                supportingText = "In dollars. The server stores cents."
            )
        }

        LabeledField("Bio", bio, { bio = it }, placeholder = "A short bio", singleLine = false, minLines = 4)

        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(Modifier.weight(1f)) {
                Text("List me in the directory", color = Brand.navy, fontWeight = FontWeight.SemiBold)
                Text(
                    if (isContractor) "Employers can find and message you. You can turn this off any time."
                    else "Contractors can see your company profile and open jobs.",
                    color = Brand.muted, fontSize = 12.sp
                )
            }
            Switch(
                checked = listed,
                onCheckedChange = { listed = it },
                colors = SwitchDefaults.colors(checkedTrackColor = Brand.blue)
            )
        }

        // The banner shows whichever error was set last, from either the initial load or a save.
        error?.let { ErrorBanner(it) }

        PrimaryButton(if (isOnboarding) "Finish" else "Save", loading = busy, onClick = {
            scope.launch {
                // Clearing the error first removes a banner left from the load or an earlier
                // attempt once a new save starts.
                busy = true; error = null
                try {
                    val body = buildJsonObject {
                        // Each shared field is sent trimmed even when empty, so clearing a field
                        // sends "" instead of dropping the key.
                        put("headline", headline.trim())
                        put("location", location.trim())
                        put("website", website.trim())
                        put("bio", bio.trim())
                        put("profilePublic", listed)
                        if (isContractor) {
                            put("skills", skills.trim())
                            // The rate goes out as trimmed text only when not blank: "  80 " is
                            // sent as "80", while an empty field leaves the key out entirely.
                            if (hourlyRate.isNotBlank()) put("hourlyRate", hourlyRate.trim())
                        }
                    }
                    val response = ApiClient.json.decodeFromJsonElement(
                        Profile.serializer(),
                        ApiClient.send("me", "PATCH", body, session.token)
                    )
                    // The session takes the server's returned copy rather than the local field
                    // values, so anything read from the session afterwards reflects what the
                    // server stored.
                    session.apply(response)
                    // Onboarding ends through the session; editing returns through onDone, which
                    // does nothing when the caller passed null.
                    if (isOnboarding) session.finishedProfile() else onDone?.invoke()
                } catch (e: Exception) {
                    error = e.userMessage()
                }
                // Runs after either success or a caught error, so the button leaves its loading
                // state in both cases.
                busy = false
            }
        })

        if (isOnboarding) {
            // Skipping marks the profile step finished without sending anything to the server.
            TextButton(onClick = { session.finishedProfile() }, Modifier.fillMaxWidth(), content = skipButtonLabel)
        } else if (onDone != null) {
            // Cancelling calls onDone directly and discards unsaved edits; without a callback no
            // button appears here.
            TextButton(onDone, Modifier.fillMaxWidth(), content = cancelButtonLabel)
        }
    }
}
