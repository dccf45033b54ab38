/*
 * Suspending job-list loader that forwards the session and its error, jobs and loading state
 * holders to loadJobs. It can be passed wherever a suspend CoroutineScope block is expected.
 */
package online.selvovel.codestaff.feature.contractor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import online.selvovel.codestaff.core.Job
import online.selvovel.codestaff.core.SessionViewModel

// ── Job list ─────────────────────────────────────────────────────────────
class JobsLoader(
    private val session: SessionViewModel,
    private val error: MutableState<String?>,
    private val jobs: MutableState<List<Job>>,
    private val loading: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        loadJobs(session, error, jobs, loading)
    }
}
