/*
 * Builds the contractor's side of the app as three tabs: open jobs, the contractor's own
 * applications, and the shared account settings. Each screen keeps its data in remembered Compose
 * state and fetches it through ApiClient with the session token, decoding the JSON into Job or
 * Application values. Every list checks loading first, then error, then empty, so an error
 * replaces the list and an empty result shows a placeholder. Within the Jobs tab, navigation is
 * done with state: setting a job id or the applying flag changes what the composable returns, and
 * clearing it goes back.
 */
package online.selvovel.codestaff.feature.contractor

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.Application
import online.selvovel.codestaff.core.Dates
import online.selvovel.codestaff.core.Job
import online.selvovel.codestaff.core.Money
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.core.userMessage
import online.selvovel.codestaff.feature.shared.HomeScaffold
import online.selvovel.codestaff.feature.shared.SettingsScreen
import online.selvovel.codestaff.feature.shared.Tab
import online.selvovel.codestaff.ui.Brand
import online.selvovel.codestaff.ui.EmptyState
import online.selvovel.codestaff.ui.ErrorBanner
import online.selvovel.codestaff.ui.LabeledField
import online.selvovel.codestaff.ui.LoadingState
import online.selvovel.codestaff.ui.PrimaryButton
import online.selvovel.codestaff.ui.StatusTag

/**
 * Contractor home: browse open jobs, apply, and see your own application statuses.
 */
@Composable
fun ContractorHome(session: SessionViewModel) {
    HomeScaffold(
        listOf(
            Tab("Jobs", Icons.Outlined.WorkOutline) { JobsScreen(session) },
            Tab("Applications", Icons.Outlined.Send) { MyApplicationsScreen(session) },
            Tab("Account", Icons.Outlined.AccountCircle) { SettingsScreen(session) },
        )
    )
}

// --- Browse jobs -----------------------------------------------------------------------------

@Composable
private fun JobsScreen(session: SessionViewModel) {
    // These three are kept as MutableState holders, not only delegated vars, because the same
    // holders are passed to JobsLoader, which writes into them from a coroutine; the delegated
    // reads below then recompose with the new values.
    val jobsState = remember { mutableStateOf<List<Job>>(emptyList()) }
    val jobs by jobsState
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    // A non-null value means that job's detail is open; null shows the list.
    var openJobId by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    // The loader is remembered so that the first load and every reload after closing a job use the
    // same object, bound to these state holders.
    val loader = remember { JobsLoader(session, errorState, jobsState, loadingState) }

    // Keyed on Unit, this effect runs once when JobsScreen enters composition. It does not run
    // again when a detail screen closes, because JobsScreen stays composed throughout, so onBack
    // launches the loader itself.
    LaunchedEffect(Unit, block = loader)

    // While a job is open, only its detail is composed and the function returns early. The
    // remember calls above still run on every pass, so the loaded list survives, but the
    // LazyColumn and its scroll position leave composition.
    openJobId?.let { jobId ->
        JobDetailScreen(session, jobId,
            onBack = {
                openJobId = null
                // reload the list on return
                scope.launch(block = loader)
            })
        return
    }

    Column(Modifier.fillMaxSize()) {
        ScreenTitle("Open jobs")
        when {
            loading -> LoadingState()
            // The !! is needed because a delegated property cannot be smart-cast after the null
            // check.
            error != null -> ErrorBanner(error!!, Modifier.padding(16.dp))
            jobs.isEmpty() -> EmptyState("No open jobs", "Check back soon — new work is posted regularly.")
            else -> LazyColumn {
                // Rows are keyed by job id, so each row keeps its identity when a reload reorders
                // or changes the list.
                items(jobs, key = { it.id }) { job ->
                    JobRow(job, Modifier.clickable { openJobId = job.id })
                }
            }
        }
    }
}

/**
 * Clears the old error and fetches up to 50 jobs. On success it replaces the list; any exception
 * turns into a user message in error and leaves the previous list untouched. loading is set false
 * on both paths, but this function never sets it back to true.
 */
internal suspend fun loadJobs(
    session: SessionViewModel,
    error: MutableState<String?>,
    jobs: MutableState<List<Job>>,
    loading: MutableState<Boolean>,
) {
    error.value = null
    try {
        val raw = ApiClient.send("jobs?limit=50", "GET", null, session.token)
        jobs.value = ApiClient.json.decodeFromJsonElement<List<Job>>(raw)
    } catch (e: Exception) {
        error.value = e.userMessage()
    }
    loading.value = false
}

/**
 * Lays out one job on three lines: the title; the budget with an optional location; then the age,
 * the applicant count, a video icon and the contractor's own status tag. A null or blank optional
 * field is left out rather than shown empty.
 */
@Composable
internal fun JobRow(job: Job, modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(job.title, fontWeight = FontWeight.SemiBold, fontSize = 16.sp, color = Brand.navy)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(Money.format(job.budgetCents), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            job.location?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 14.sp, color = Brand.muted) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(Dates.relative(job.createdAt), fontSize = 12.sp, color = Brand.muted)
            // A count of 1 gives "· 1 applicant" and a count of 4 gives "· 4 applicants"; a null
            // count hides the text.
            job.applicantCount?.let { count -> Text("· $count applicant${if (count == 1) "" else "s"}", fontSize = 12.sp, color = Brand.muted) }
            // hasVideo is nullable, so comparing it with true treats null the same as false.
            if (job.hasVideo == true) Icon(Icons.Filled.Videocam, null, tint = Brand.blue, modifier = Modifier.padding(0.dp))
            job.myApplicationStatus?.let { StatusTag(it) }
        }
    }
}

/**
 * Fetches one job each time jobId changes and shows it with an Apply action. The applied flag
 * records a successful apply because the job is not fetched again afterwards, so its
 * myApplicationStatus would still be null.
 */
@Composable
private fun JobDetailScreen(session: SessionViewModel, jobId: Int, onBack: () -> Unit) {
    var job by remember { mutableStateOf<Job?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var applying by remember { mutableStateOf(false) }
    var applied by remember { mutableStateOf(false) }

    LaunchedEffect(jobId) {
        try {
            val raw = ApiClient.send("jobs/$jobId", "GET", null, session.token)
            // Decoding as Job? lets a JSON null body leave job null, which is shown below as "Job
            // not found."
            job = ApiClient.json.decodeFromJsonElement<Job?>(raw)
        } catch (e: Exception) {
            error = e.userMessage()
        }
        loading = false
    }

    // The state above stays remembered while the form is shown, so cancelling returns to the
    // already loaded job without fetching it again.
    if (applying) {
        ApplyScreen(session, jobId, onCancel = { applying = false }, onApplied = { applied = true; applying = false })
        return
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
        TextButton(onClick = onBack) { Text("‹ Back") }
        val j = job
        when {
            loading -> LoadingState()
            // This branch covers both a failed fetch, which shows its message, and a null body.
            j == null -> ErrorBanner(error ?: "Job not found.", Modifier.padding(16.dp))
            else -> Column(Modifier.padding(horizontal = 24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Text(j.title, fontSize = 24.sp, fontWeight = FontWeight.Bold, color = Brand.navy)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(Money.format(j.budgetCents), fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                    StatusTag(j.status)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    j.category?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 12.sp, color = Brand.muted) }
                    j.location?.takeIf { it.isNotBlank() }?.let { Text("· $it", fontSize = 12.sp, color = Brand.muted) }
                }
                if (j.hasVideo == true) {
                    Text(
                        "This job has an intro video. Watch it on worksite.example — video playback lands in the next build.",
                        fontSize = 13.sp, color = Brand.muted,
                    )
                }
                j.description?.let { Text(it, fontSize = 15.sp) }

                error?.let { ErrorBanner(it) }
                when {
                    // The already-applied check comes first, so a job that closed after the
                    // contractor applied still shows the confirmation. Only status "open" offers
                    // Apply. For example, status "closed" with myApplicationStatus "pending" shows
                    // the check row, and "closed" with no application shows the closed text.
                    applied || j.myApplicationStatus != null -> Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.CheckCircle, null, tint = Brand.success)
                        Text("You've applied to this job.", fontSize = 14.sp)
                    }
                    j.status == "open" -> PrimaryButton("Apply", onClick = { applying = true })
                    else -> Text("This job is no longer accepting applications.", fontSize = 14.sp, color = Brand.muted)
                }
            }
        }
    }
}

/**
 * Collects a cover letter and an optional rate, posts them as an application, and calls onApplied
 * on success. A failure keeps the form open with the error shown.
 */
@Composable
private fun ApplyScreen(session: SessionViewModel, jobId: Int, onCancel: () -> Unit, onApplied: () -> Unit) {
    var coverLetter by remember { mutableStateOf("") }
    var rate by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text("Apply", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Brand.navy)
        LabeledField("Cover letter", coverLetter, { coverLetter = it }, placeholder = "Why you're a fit", singleLine = false, minLines = 6,
            supportingText = "Required. This goes straight to the employer by email.")
        LabeledField("Your rate (optional)", rate, { rate = it }, placeholder = "e.g. $80/hr or $4,000 fixed")
        error?.let { ErrorBanner(it) }
        // The button stays disabled until the cover letter contains non-whitespace text.
        PrimaryButton("Send application", enabled = coverLetter.isNotBlank(), loading = busy, onClick = {
            scope.launch {
                // busy is not reset on success, because onApplied makes the parent drop this
                // screen. On failure it is cleared so the button can be pressed again.
                busy = true; error = null
                try {
                    val body = buildJsonObject {
                        put("job_id", jobId)
                        put("cover_letter", coverLetter)
                        // The rate is sent exactly as typed, so "$80/hr" goes through unchanged; a
                        // blank rate leaves the key out entirely.
                        if (rate.isNotBlank()) put("rate", rate)
                    }
                    // The response body is ignored; only whether the call throws matters.
                    ApiClient.send("applications", "POST", body, session.token)
                    onApplied()
                } catch (e: Exception) {
                    error = e.userMessage()
                    busy = false
                }
            }
        })
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Cancel") }
    }
}

// --- My applications -------------------------------------------------------------------------

@Composable
private fun MyApplicationsScreen(session: SessionViewModel) {
    // Loads once each time this screen enters composition and uses the same loading, error, empty
    // and list order as the job list.
    var applications by remember { mutableStateOf<List<Application>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        try {
            val raw = ApiClient.send("applications", "GET", null, session.token)
            applications = ApiClient.json.decodeFromJsonElement<List<Application>>(raw)
        } catch (e: Exception) {
            error = e.userMessage()
        }
        loading = false
    }

    Column(Modifier.fillMaxSize()) {
        ScreenTitle("Your applications")
        when {
            loading -> LoadingState()
            error != null -> ErrorBanner(error!!, Modifier.padding(16.dp))
            applications.isEmpty() -> EmptyState("No applications yet", "Apply to a job and it'll show up here.")
            else -> LazyColumn {
                items(applications, key = { it.id }) { ApplicationRow(it) }
            }
        }
    }
}

/** One application; the employer's Applicants list shows who applied as well. */
@Composable
internal fun ApplicationRow(app: Application) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // A missing title falls back to the job id, so job 12 shows as "Job #12".
            Text(app.jobTitle ?: "Job #${app.jobId}", fontWeight = FontWeight.SemiBold, fontSize = 15.sp, color = Brand.navy)
            StatusTag(app.status)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each optional field is dropped when null, so the row can shrink to just the relative
            // date.
            app.contractorPublicId?.let { Text(it, fontSize = 13.sp, fontFamily = FontFamily.Monospace) }
            app.jobBudgetCents?.let { Text(Money.format(it), fontSize = 13.sp) }
            Text(Dates.relative(app.createdAt), fontSize = 12.sp, color = Brand.muted)
        }
    }
}

// --- Shared chrome ---------------------------------------------------------------------------
@Composable
fun ScreenTitle(text: String) {
    // This heading is shared by both list screens, with 20 dp of padding on three sides and 12 dp
    // below.
    Text(text, fontSize = 26.sp, fontWeight = FontWeight.Bold, color = Brand.navy,
        modifier = Modifier.padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 12.dp))
}
