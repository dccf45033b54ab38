/*
 * Click action that marks its job as open by writing the job's id into openJobId.
 */
package online.selvovel.codestaff.feature.contractor

import androidx.compose.runtime.MutableState
import online.selvovel.codestaff.core.Job

internal class OpenJobAction(
    private val job: Job,
    private val openJobId: MutableState<Int?>,
) : () -> Unit {

    override fun invoke() {
        openJobId.value = job.id
    }
}
