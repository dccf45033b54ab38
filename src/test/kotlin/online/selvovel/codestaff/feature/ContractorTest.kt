/*
 * UI tests of the contractor's home: the open-jobs list, a job's detail and apply form, and the
 * applications tab. An employer and a contractor are signed up before every test. Jobs and
 * applications are made through the API, so the screens only have to show them.
 */
package online.selvovel.codestaff.feature

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import online.selvovel.codestaff.AppTest
import org.junit.Before
import org.junit.Test

class ContractorTest : AppTest() {
    private lateinit var employer: Pair<String, String>
    private lateinit var contractor: Pair<String, String>

    @Before
    fun accounts() {
        employer = account("grace@example.com", "employer", "Grace Hopper")
        contractor = account("ada@example.com", "contractor")
    }

    private fun applyThroughApi(jobId: Int) = api("applications", "POST", buildJsonObject {
        put("job_id", jobId); put("cover_letter", "I build apps.")
    }, contractor.first)

    @Test
    fun theJobsTabListsOpenJobs() {
        postJob(employer.first, "Build an app", 2500)
        launchAs(contractor)
        waitForText("Build an app")
        compose.onNodeWithText("$2,500").assertExists()
        compose.onNodeWithText("Remote").assertExists()
        // A budget of 2500 shows as "$2,500", and the applicant count is singular or plural ("0
        // applicants", "1 applicant").
        compose.onNodeWithText("· 0 applicants").assertExists()
    }

    @Test
    fun noOpenJobsShowsTheEmptyStateAndAFailedLoadTheBanner() {
        launchAs(contractor)
        waitForText("No open jobs")
        // Stopping the server makes the next load fail, and the banner shows the connection error,
        // whose text includes 127.0.0.1.
        server.stop()
        click("Applications")
        waitForText("127.0.0.1", substring = true)
    }

    @Test
    fun applyingFromTheDetailShowsInTheReloadedList() {
        postJob(employer.first, "Build an app", 2500)
        launchAs(contractor)
        click("Build an app")
        waitForText("Details of Build an app")
        compose.onNodeWithText("Android").assertExists()
        compose.onNodeWithText("· Remote").assertExists()
        compose.onNodeWithText("Open").assertExists()
        click("Apply")
        // Send stays disabled until a cover letter is typed; the rate field is optional.
        button("Send application").assertIsNotEnabled()
        type("Cover letter", "I build apps.")
        type("Your rate (optional)", "$80/hr")
        click("Send application")
        waitForText("You've applied to this job.")
        click("‹ Back")
        waitForText("· 1 applicant")
        compose.onNodeWithText("Pending").assertExists()
    }

    @Test
    fun aServerErrorOnApplyShowsInTheBannerAndKeepsTheForm() {
        val jobId = postJob(employer.first, "Build an app")
        launchAs(contractor)
        click("Build an app")
        click("Apply")
        type("Cover letter", "I build apps.")
        // Applying through the API after the form opened makes the app's send a second
        // application, so the server rejects it and the form must stay.
        applyThroughApi(jobId)
        click("Send application")
        waitForText("You've already applied to this job.")
        button("Send application").assertExists()
    }

    @Test
    fun theApplicationsTabListsTheContractorsApplications() {
        launchAs(contractor)
        click("Applications")
        waitForText("No applications yet")
        applyThroughApi(postJob(employer.first, "Build an app", 2500))
        // Switching to Jobs and back reloads the Applications tab, so it picks up the application
        // made through the API.
        click("Jobs")
        click("Applications")
        waitForText("Build an app")
        compose.onNodeWithText("Pending").assertExists()
        compose.onNodeWithText("$2,500").assertExists()
        compose.onNodeWithText("just now").assertExists()
    }
}
