/*
 * UI tests of the employer's home: posting a job, the employer's own jobs, the contractor
 * directory with invites, and the applicants tab. Each test starts with one employer account.
 * Contractors and jobs are created through the API, and the test leaves and reopens a tab so that
 * it reloads after such changes.
 */
package online.selvovel.codestaff.feature

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import online.selvovel.codestaff.AppTest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class EmployerTest : AppTest() {
    private lateinit var employer: Pair<String, String>

    @Before
    fun signIn() {
        employer = account("grace@example.com", "employer", "Grace Hopper")
    }

    /**
     * Signs up a contractor and fills the profile through the API, so they appear in the directory
     * unless public is false.
     */
    private fun contractor(email: String, skills: String, public: Boolean = true): Pair<String, String> {
        val account = account(email, "contractor")
        api("me", "PATCH", buildJsonObject {
            put("headline", "Developer of $skills"); put("location", "Lisbon"); put("skills", skills)
            put("hourlyRate", "80"); put("profilePublic", public)
        }, account.first)
        return account
    }

    @Test
    fun postingAJobListsWhatIsMissingThenPostsAndClears() {
        launchAs(employer)
        // With every field empty, the form lists each missing one and keeps Post job disabled.
        waitForText("Still needed: title, description, budget.")
        button("Post job").assertIsNotEnabled()
        type("Title", "Build an app")
        type("Description", "An Android app.")
        type("Budget", "2500")
        click("Post job")
        waitForText("Posted “Build an app”. Contractors can see it now.")
        // After a post the fields are cleared, so the missing-fields note comes back.
        waitForText("Still needed: title, description, budget.")
        val posted = api("jobs?mine=true", token = employer.first).jsonArray.single().jsonObject
        // The budget typed in dollars is stored in cents: 2500 becomes 250000.
        assertEquals(250000, posted["budgetCents"]!!.jsonPrimitive.content.toInt())
    }

    @Test
    fun aBudgetUnderTheMinimumShowsTheServersError() {
        launchAs(employer)
        type("Title", "Fix a bug")
        type("Description", "A small one.")
        type("Budget", "20")
        click("Post job")
        // "20" is under the server's minimum, and the app shows the server's message as returned.
        waitForText("The minimum budget is $50.")
    }

    @Test
    fun myJobsListsTheEmployersJobs() {
        launchAs(employer)
        click("My jobs")
        waitForText("No jobs yet")
        postJob(employer.first, "Build an app")
        // A job from another employer must not appear in this employer's list.
        postJob(account("other@example.com", "employer").first, "Someone else's job")
        click("Post")
        click("My jobs")
        waitForText("Build an app")
        compose.onNodeWithText("Someone else's job").assertDoesNotExist()
    }

    @Test
    fun theDirectoryListsPublicContractorsAndSearchIgnoresCase() {
        val kotlin = contractor("ada@example.com", "Kotlin")
        val swift = contractor("linus@example.com", "Swift")
        val hidden = contractor("hidden@example.com", "Kotlin", public = false)
        launchAs(employer)
        click("Contractors")
        // Each directory entry shows the contractor's public id, so the test finds entries by it.
        waitForText(kotlin.second)
        compose.onNodeWithText(swift.second).assertExists()
        compose.onNodeWithText(hidden.second).assertDoesNotExist()
        compose.onNodeWithText("Developer of Swift").assertExists()
        type("Search", "KOTLIN")
        // Waits for the list to recompose; typing KOTLIN still matches the skill Kotlin.
        compose.waitForIdle()
        compose.onNodeWithText(kotlin.second).assertExists()
        compose.onNodeWithText(swift.second).assertDoesNotExist()
    }

    @Test
    fun invitingAContractorToAnOpenJob() {
        val ada = contractor("ada@example.com", "Kotlin")
        postJob(employer.first, "Build an app")
        launchAs(employer)
        click("Contractors")
        click(ada.second)
        waitForText("Build an app")
        // Send invite stays disabled until one of the employer's open jobs is picked.
        button("Send invite").assertIsNotEnabled()
        click("Build an app")
        button("Send invite").assertIsEnabled()
        click("Send invite")
        waitForText("Invite sent.")
    }

    @Test
    fun invitingWithNoOpenJobSaysSo() {
        val ada = contractor("ada@example.com", "Kotlin")
        launchAs(employer)
        click("Contractors")
        click(ada.second)
        waitForText("You have no open jobs to invite them to.")
    }

    @Test
    fun theApplicantsTabShowsWhoApplied() {
        val ada = contractor("ada@example.com", "Kotlin")
        launchAs(employer)
        click("Applicants")
        waitForText("No applicants yet")
        // The contractor applies through the API, then the test reopens the tab so it reloads.
        api("applications", "POST", buildJsonObject {
            put("job_id", postJob(employer.first, "Build an app")); put("cover_letter", "Hi.")
        }, ada.first)
        click("Post")
        click("Applicants")
        waitForText(ada.second)
        compose.onNodeWithText("Build an app").assertExists()
        compose.onNodeWithText("Pending").assertExists()
    }
}
