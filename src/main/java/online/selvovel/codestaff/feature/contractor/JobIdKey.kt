/*
 * Maps a job to its id, giving each job a key value.
 */
package online.selvovel.codestaff.feature.contractor

import online.selvovel.codestaff.core.Job

private class JobIdKey : (Job) -> Any {

    override fun invoke(job: Job) = job.id
}
