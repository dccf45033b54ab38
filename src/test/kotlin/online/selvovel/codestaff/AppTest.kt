/*
 * Serves as the base class for the UI tests. Each test gets a fresh stub API server, and ApiClient
 * is pointed at it before the test launches MainActivity under Robolectric. Helpers seed data
 * straight through the API, for example signing up and posting jobs. Others drive the screen by
 * visible text, waiting up to ten seconds for nodes because replies arrive asynchronously.
 */
package online.selvovel.codestaff

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import online.selvovel.codestaff.core.ApiClient
import online.selvovel.codestaff.core.TokenStore
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubApiServer

/** Runs the real MainActivity against a fresh stub API server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule: it sets no content itself and only finds the composition of the activity that
     * launch() starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var server: StubApiServer
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Read in startServer, so subclasses override it as a property; logging in with these emails
     * needs an emailed code.
     */
    open val twoFactorEmails = emptySet<String>()

    @Before
    fun startServer() {
        server = StubApiServer(twoFactorEmails = twoFactorEmails)
        // Must happen before launch, since the activity's first requests go to ApiClient.baseUrl.
        ApiClient.baseUrl = server.url
    }

    @After
    fun stopServer() {
        scenario?.close()
        server.stop()
    }

    fun launch() {
        // Closes any earlier activity first, so a test can launch again to act out an app restart
        // with the stored token.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * A new TokenStore is built on the application context each time this is read.
     */
    val store get() = TokenStore(ApplicationProvider.getApplicationContext())

    fun api(path: String, method: String = "GET", body: JsonObject? = null, token: String? = null): JsonElement =
        runBlocking { ApiClient.send(path, method, body, token) }

    /** Signs up through the API; returns the token and the public id. */
    fun account(email: String, role: String, name: String = "Ada Lovelace"): Pair<String, String> {
        val reply = api("auth/signup", "POST", buildJsonObject {
            put("name", name); put("email", email); put("password", "password1"); put("role", role)
        }).jsonObject
        // The pair is (token, publicId); the !! calls make the test fail at once if the signup
        // reply lacks either.
        return reply["token"]!!.jsonPrimitive.content to reply["user"]!!.jsonObject["publicId"]!!.jsonPrimitive.content
    }

    /** Launches signed in as this account, its profile done on this device. */
    fun launchAs(account: Pair<String, String>) {
        store.token = account.first
        // Marking the profile complete lets the app skip the profile screen and open the role's
        // home.
        store.setProfileCompleted(account.second)
        launch()
    }

    fun logIn(email: String, password: String = "password1") {
        click("I already have an account")
        type("Email", email)
        type("Password", password)
        click("Log in")
    }

    fun postJob(token: String, title: String, budget: Int = 2500) = api("jobs", "POST", buildJsonObject {
        put("title", title); put("description", "Details of $title"); put("category", "Android")
        // Returns the new job's id, read from the reply's id field as an Int.
        put("location", "Remote"); put("budget", budget)
    }, token).jsonObject["id"]!!.jsonPrimitive.content.toInt()

    /**
     * Polls for up to 10,000 ms until at least one node matches; otherwise waitUntil throws and
     * the test fails.
     */
    fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    /**
     * Does not wait, so use it only to check a node already known to be shown.
     */
    fun button(text: String) = compose.onNode(hasClickAction() and hasText(text))

    fun field(label: String): SemanticsNodeInteraction {
        waitFor(hasSetTextAction() and hasText(label))
        return compose.onNode(hasSetTextAction() and hasText(label))
    }

    fun type(label: String, text: String) = field(label).performTextInput(text)

    fun replace(label: String, text: String) = field(label).performTextReplacement(text)

    fun click(text: String) {
        waitFor(hasClickAction() and hasText(text))
        val node = button(text)
        // Scrolls only when the node has a scrollable ancestor, since performScrollTo fails for a
        // node without one.
        if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
        node.performClick()
    }
}
