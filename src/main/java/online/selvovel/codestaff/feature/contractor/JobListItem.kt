/*
 * Renders one job row by index and follows it with a divider. The row is clickable, and a tap
 * stores that job's id in openJobId.
 */
package online.selvovel.codestaff.feature.contractor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import online.selvovel.codestaff.core.Job

private class JobListItem(
    private val items: List<Job>,
    private val openJobId: MutableState<Int?>,
) {

    @Composable
    fun LazyItemScope.invoke(
        index: Int
    ) {
        val job = items[index]
        JobRow(
            job,
            Modifier.clickable(
                onClick = remember<() -> Unit>(job) {
                    OpenJobAction(job, openJobId)
                }
            )
        )
        Divider()
        }
}
