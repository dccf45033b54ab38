/*
 * Builds the employer side of the app: a five-tab home whose tabs post a job, list the employer's
 * own jobs, browse contractors and invite them, list received applications, and open account
 * settings. Each screen keeps its form or list state in remember and reaches the backend through
 * ApiClient.send, passing the session token. The list screens fetch when first composed, decode
 * the JSON into Job, Application or Contractor lists, and then show the first that applies of
 * loading, error, empty and list. While a contractor is selected, the Contractors screen hands its
 * whole area to an invite view. That view loads the employer's open jobs and posts an invitation
 * for the chosen one.
 */
package online.selvovel.codestaff.feature.employer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.AddBox
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.PersonSearch
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.Application
import online.selvovel.codestaff.core.Contractor
import online.selvovel.codestaff.core.Job
import online.selvovel.codestaff.core.Money
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage
import online.selvovel.codestaff.feature.contractor.ApplicationRow
import online.selvovel.codestaff.feature.contractor.JobRow
import online.selvovel.codestaff.feature.shared.HomeScaffold
import online.selvovel.codestaff.feature.shared.SettingsScreen
import online.selvovel.codestaff.feature.shared.Tab
import online.selvovel.codestaff.ui.Brand
import online.selvovel.codestaff.ui.EmptyState
import online.selvovel.codestaff.ui.ErrorBanner
import online.selvovel.codestaff.ui.LabeledField
import online.selvovel.codestaff.ui.LoadingState
import online.selvovel.codestaff.ui.PrimaryButton

@Composable
fun EmployerHome(session: SessionViewModel) {
    // Every tab screen gets the same session, whose token is sent with each request that screen
    // makes.
    HomeScaffold(
        tabs = listOf(
            Tab("Post", Icons.Outlined.AddBox) { PostJobScreen(session) },
            Tab("My jobs", Icons.Outlined.WorkOutline) { MyJobsScreen(session) },
            Tab("Contractors", Icons.Outlined.PersonSearch) { ContractorsScreen(session) },
            Tab("Applicants", Icons.Outlined.Group) { ApplicantsScreen(session) },
            Tab("Account", Icons.Outlined.AccountCircle) { SettingsScreen(session) },
        ),
    )
}

// --- Post a job ----------------------------------------------------------------------------

@Composable
private fun PostJobScreen(model: SessionViewModel) {
    // Form fields hold the raw typed text; budget stays a string until submit parses it.
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("") }
    var location by remember { mutableStateOf("") }
    var budget by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Holds the trimmed title of the last successful post for the confirmation row; submit clears
    // it when a new attempt starts.
    var postedTitle by remember { mutableStateOf<String?>(null) }

    // Required fields before the button lights up.
    val missing = buildList {
        // isBlank treats whitespace-only input as missing, so "   " in the title still keeps the
        // button disabled; category and location are optional and never listed here.
        if (title.isBlank()) add("title")
        if (description.isBlank()) add("description")
        if (budget.isBlank()) add("budget")
    }

    // The scope is bound to this composable, so a post in flight is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    // Clears the old error and confirmation before sending, so a stale message from a previous
    // attempt never shows beside the new result.
    fun submit() {
        scope.launch {
            busy = true
            error = null
            postedTitle = null
            try {
                val body = buildJsonObject {
                    put("title", title.trim())
                    put("description", description.trim())
                    put("category", category.trim())
                    put("location", location.trim())
                    // The budget goes out as the parsed number, or as JSON null when the text
                    // doesn't parse, e.g. "2,500" or "$50".
                    put("budget", budget.trim().toDoubleOrNull())
                }
                // The response body is ignored; a failure surfaces only as an exception, which the
                // catch below turns into a message.
                ApiClient.send("jobs", "POST", body, model.token)
                // Captured before the fields are cleared below, otherwise the confirmation would
                // read the emptied title.
                postedTitle = title.trim()
                title = ""
                description = ""
                category = ""
                location = ""
                budget = ""
            } catch (e: Exception) {
                // On failure the fields are left as typed so the user can correct them and retry.
                error = e.userMessage()
            } finally {
                // Runs on both success and failure, so the button never stays in its loading
                // state.
                busy = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Post a job", color = Brand.navy, fontSize = 28.sp, fontWeight = FontWeight.Bold)

        LabeledField("Title", title, { title = it }, placeholder = "Build an Android app")
        LabeledField(
            "Description",
            description,
            { description = it },
            placeholder = "What needs building?",
            singleLine = false,
            minLines = 6,
        )
        LabeledField("Category", category, { category = it }, placeholder = "e.g. Android, Kotlin")
        LabeledField("Location", location, { location = it }, placeholder = "Remote")
        LabeledField(
            "Budget",
            budget,
            { budget = it },
            placeholder = "2500",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            supportingText = "Dollars. Minimum $50. CodeStaff charges a 1% fee when you hire.",
        )

        // After a submit only one of these two can be set: success sets postedTitle, failure sets
        // error, and both were cleared at the start.
        error?.let { ErrorBanner(it) }
        postedTitle?.let {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Brand.success)
                Text("Posted “$it”. Contractors can see it now.", fontSize = 14.sp)
            }
        }

        // Enabled only once title, description and budget are all non-blank.
        PrimaryButton(
            text = "Post job",
            enabled = missing.isEmpty(),
            loading = busy,
            onClick = { submit() },
        )

        // Names the missing fields in the fixed order title, description, budget; with only budget
        // empty it reads "Still needed: budget."
        if (missing.isNotEmpty()) {
            Text(
                "Still needed: ${missing.joinToString(", ")}.",
                color = Brand.muted,
                fontSize = 12.sp,
            )
        }
    }
}

// --- My jobs (session-gated) ---------------------------------------------------------------

@Composable
private fun MyJobsScreen(model: SessionViewModel) {
    var jobs by remember { mutableStateOf<List<Job>>(emptyList()) }
    // Starts true so the first frame shows the spinner instead of the empty state.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // The employer's own jobs (`?mine=true`), every status.
    LaunchedEffect(Unit) {
        try {
            jobs = ApiClient.json.decodeFromJsonElement<List<Job>>(
                ApiClient.send("jobs?mine=true", "GET", null, model.token),
            )
        } catch (e: Exception) {
            error = e.userMessage()
        }
        // Cleared after both success and failure, so the when below moves on to the error or list
        // branch.
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        SectionTitle("My jobs")
        // Order matters: loading wins over error, and error over empty, so a failed fetch is never
        // shown as "No jobs yet".
        when {
            loading -> LoadingState()
            // error is a state delegate and can't be smart-cast, hence the !! right after its null
            // check.
            error != null -> ErrorBanner(error!!, Modifier.padding(16.dp))
            jobs.isEmpty() -> EmptyState("No jobs yet", "Post one and it'll appear here.")
            else -> LazyColumn { items(jobs, key = { it.id }) { JobRow(it) } }
        }
    }
}

// --- Applicants ----------------------------------------------------------------------------

@Composable
private fun ApplicantsScreen(model: SessionViewModel) {
    var applications by remember { mutableStateOf<List<Application>>(emptyList()) }
    // Same load pattern as My jobs: spinner first, then error, empty or list.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // The applications the employer has received on their jobs.
    LaunchedEffect(Unit) {
        try {
            applications = ApiClient.json.decodeFromJsonElement<List<Application>>(
                ApiClient.send("applications", "GET", null, model.token),
            )
        } catch (e: Exception) {
            error = e.userMessage()
        }
        // Set on both paths; a failed fetch keeps the list empty and shows the banner instead.
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        SectionTitle("Applicants")
        when {
            loading -> LoadingState()
            error != null -> ErrorBanner(error!!, Modifier.padding(16.dp))
            applications.isEmpty() -> EmptyState(
                "No applicants yet",
                "When someone applies to one of your jobs, they'll appear here.",
            )
            else -> LazyColumn { items(applications, key = { it.id }) { ApplicationRow(it) } }
        }
    }
}

// --- Contractors (browse directory, then invite-to-apply per contractor) -------------------

@Composable
private fun ContractorsScreen(model: SessionViewModel) {
    var contractors by remember { mutableStateOf<List<Contractor>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var search by remember { mutableStateOf("") }
    // When non-null, this whole screen is replaced by the invite view for that contractor.
    var inviting by remember { mutableStateOf<Contractor?>(null) }

    // Fetches one page of the contractor directory and filters it client-side over
    // id/headline/skills/location.
    LaunchedEffect(Unit) {
        try {
            contractors = ApiClient.json.decodeFromJsonElement<List<Contractor>>(
                ApiClient.send("contractors?limit=100", "GET", null, model.token),
            )
        } catch (e: Exception) {
            error = e.userMessage()
        }
        loading = false
    }

    // The effect above sits before this early return and stays in composition, so Back shows the
    // same list and search text without a new request.
    inviting?.let { contractor ->
        InviteScreen(model, contractor, onBack = { inviting = null })
        return
    }

    // Case-insensitive substring match; listOfNotNull drops absent fields, so a query of "kotlin"
    // matches skills "Android, Kotlin" even when headline is null.
    val query = search.trim().lowercase()
    val shown = if (query.isEmpty()) {
        contractors
    } else {
        contractors.filter { c ->
            listOfNotNull(c.publicId, c.headline, c.skills, c.location).any { value ->
                value.lowercase().contains(query)
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        SectionTitle("Contractors")
        LabeledField(
            "Search",
            search,
            { search = it },
            modifier = Modifier.padding(horizontal = 20.dp),
            placeholder = "Skill, headline or location",
        )
        when {
            loading -> LoadingState()
            error != null -> ErrorBanner(error!!, Modifier.padding(16.dp))
            // Checks the full list, not the filtered one, so a search with no matches shows an
            // empty list instead of this message.
            contractors.isEmpty() -> EmptyState(
                "No contractors yet",
                "Contractors appear here once they publish a profile.",
            )
            else -> LazyColumn {
                // publicId is the key here, so it must be unique across the fetched page.
                items(shown, key = { it.publicId }) { contractor ->
                    ContractorRow(contractor, modifier = Modifier.clickable { inviting = contractor })
                }
            }
        }
    }
}

/**
 * The caller's modifier goes first in the chain, so a clickable passed in covers the whole padded
 * row.
 */
@Composable
internal fun ContractorRow(contractor: Contractor, modifier: Modifier = Modifier) {
    Column(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                contractor.publicId,
                color = Brand.navy,
                fontFamily = FontFamily.Monospace,
                fontWeight = FontWeight.SemiBold,
            )
            // The rate text appears only when the contractor has set one.
            contractor.hourlyRateCents?.let { rate ->
                Text(
                    "${Money.format(rate)}/hr",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        // Null and blank headlines are both skipped, so no empty Text takes up space.
        contractor.headline?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 14.sp) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            contractor.location?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Brand.muted, fontSize = 12.sp)
            }
            // Singular only for exactly 1: 0 gives "· 0 hires", 1 gives "· 1 hire", 2 gives "· 2
            // hires".
            Text(
                "· ${contractor.hiredCount} hire${if (contractor.hiredCount == 1) "" else "s"}",
                color = Brand.muted,
                fontSize = 12.sp,
            )
            // Shown only when a rating exists; String.format rounds to one decimal in the default
            // locale, so 4.75 prints as "4.8", or "4,8" where the comma is the decimal separator.
            contractor.ratingAvg?.let { avg ->
                Text(
                    "· ★ " + String.format("%.1f", avg),
                    color = Brand.muted,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

@Composable
private fun InviteScreen(model: SessionViewModel, contractor: Contractor, onBack: () -> Unit) {
    var jobs by remember { mutableStateOf<List<Job>>(emptyList()) }
    // Stays null until a job row is tapped, which keeps the send button disabled.
    var selectedJobId by remember { mutableStateOf<Int?>(null) }
    var message by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Once true, the job picker and button are replaced by the confirmation; the state resets only
    // when this view is reopened.
    var sent by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Invitable jobs = the employer's own open jobs (`jobs?mine=true`), same source as My jobs.
    LaunchedEffect(Unit) {
        try {
            jobs = ApiClient.json.decodeFromJsonElement<List<Job>>(
                ApiClient.send("jobs?mine=true", "GET", null, model.token),
            ).filter { it.status == "open" }
        } catch (e: Exception) {
            error = e.userMessage()
        }
    }

    fun sendInvite() {
        // Returns before launching anything when no job is selected.
        val jobId = selectedJobId ?: return
        scope.launch {
            busy = true
            error = null
            try {
                val body = buildJsonObject {
                    // The job goes by numeric id and the contractor by publicId; the message is
                    // sent as typed, untrimmed and possibly empty.
                    put("job_id", jobId)
                    put("contractor_id", contractor.publicId)
                    put("message", message)
                }
                ApiClient.send("invitations", "POST", body, model.token)
                // Flipping this swaps the form for the "Invite sent." row on the next
                // recomposition.
                sent = true
            } catch (e: Exception) {
                error = e.userMessage()
            } finally {
                busy = false
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onBack) { Text("Back") }
        Column(
            Modifier.padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                contractor.publicId,
                color = Brand.navy,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace,
            )
            contractor.headline?.takeIf { it.isNotBlank() }?.let {
                Text(it, fontWeight = FontWeight.SemiBold)
            }
            contractor.bio?.takeIf { it.isNotBlank() }?.let {
                Text(it, fontSize = 14.sp)
            }
            contractor.skills?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = Brand.muted, fontSize = 13.sp)
            }

            if (sent) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = Brand.success)
                    Text("Invite sent.", fontSize = 14.sp)
                }
            } else {
                Text("Invite to apply", color = Brand.navy, fontWeight = FontWeight.SemiBold)
                // Also true when the job fetch failed; its error then appears in the banner below.
                if (jobs.isEmpty()) {
                    Text(
                        "You have no open jobs to invite them to.",
                        color = Brand.muted,
                        fontSize = 14.sp,
                    )
                } else {
                    // Rows behave like radio buttons: tapping one sets selectedJobId, and the
                    // filled marker follows it.
                    jobs.forEach { job ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable { selectedJobId = job.id },
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                if (selectedJobId == job.id) "●" else "○",
                                color = if (selectedJobId == job.id) Brand.blue else Brand.muted,
                            )
                            Text(job.title, fontSize = 14.sp)
                        }
                    }
                    LabeledField(
                        "Message",
                        message,
                        { message = it },
                        placeholder = "Why you think they're a fit",
                        singleLine = false,
                        minLines = 3,
                    )
                }
                // Shows either a job-fetch error or a send error, whichever was set last.
                error?.let { ErrorBanner(it) }
                PrimaryButton(
                    text = "Send invite",
                    enabled = selectedJobId != null,
                    loading = busy,
                    onClick = { sendInvite() },
                )
            }
        }
    }
}

/**
 * Shared heading for the list screens, padded to line up with the 20.dp row insets.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 12.dp),
        color = Brand.navy,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
    )
}
