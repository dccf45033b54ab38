package online.selvovel.codestaff.feature

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import online.selvovel.codestaff.AppTest
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.Duration

class AuthTest : AppTest() {
    override val twoFactorEmails = setOf("grace@example.com")

    /**
     * Fills the first sign-up step and moves on to the role choice, which each caller then makes.
     */
    private fun fillDetails(email: String) {
        click("Create account")
        type("Name", "Ada Lovelace")
        type("Email", email)
        type("Password", "password1")
        click("Continue")
    }

    @Test
    fun signUpLeadsToTheProfileScreen() {
        launch()
        fillDetails("ada@example.com")
        click("I'm looking for work")
        click("Create account")
        waitForText("Complete your profile")
    }

    @Test
    fun signUpStepsWaitForValidDetailsAndARole() {
        launch()
        click("Create account")
        type("Name", "Ada")
        type("Email", "ada.example.com")
        // Continue stays disabled with a seven-character password and becomes enabled once an
        // eighth character is typed and the email is valid.
        type("Password", "passwor")
        button("Continue").assertIsNotEnabled()
        replace("Email", "ada@example.com")
        button("Continue").assertIsNotEnabled()
        type("Password", "d")
        button("Continue").assertIsEnabled()
        // A name of only a space counts as empty.
        replace("Name", " ")
        button("Continue").assertIsNotEnabled()
        replace("Name", "Ada")
        click("Continue")
        waitForText("Which are you?")
        button("Create account").assertIsNotEnabled()
    }

    @Test
    fun signUpWithAnEmailInUseShowsTheServerError() {
        account("ada@example.com", "employer")
        launch()
        fillDetails("ada@example.com")
        click("I'm hiring")
        click("Create account")
        waitForText("That email is already in use.")
    }

    @Test
    fun launchWithASavedTokenOpensTheRolesHome() {
        launchAs(account("ada@example.com", "employer"))
        waitForText("Post a job")
    }

    @Test
    fun launchWithATokenTheServerNoLongerKnowsSignsOut() {
        // A token the stub server never issued: launch must drop it from the store and show the
        // welcome screen.
        store.token = "forgotten"
        launch()
        waitForText("I already have an account")
        assertNull(store.token)
    }

    @Test
    fun logInOpensTheHomeOfAProfileCompletedOnThisDevice() {
        // The profile flag is set for the account's public id before login, so login goes straight
        // to the contractor home.
        store.setProfileCompleted(account("ada@example.com", "contractor").second)
        launch()
        logIn("ada@example.com")
        waitForText("Open jobs")
    }

    @Test
    fun logInWithAWrongPasswordShowsTheServersMessage() {
        account("ada@example.com", "contractor")
        launch()
        logIn("ada@example.com", "wrong-password")
        waitForText("Wrong email or password.")
    }

    @Test
    fun twoFactorSignsInWithTheEmailedCode() {
        account("grace@example.com", "contractor")
        launch()
        logIn("grace@example.com")
        waitForText("We emailed a 6-digit code to grace@example.com.")
        waitForText("It expires in 10 minutes.")
        // A wrong code shows an error but keeps the code screen; the right code is then read from
        // what the stub server recorded as emailed.
        type("Code", "000000")
        click("Verify")
        waitForText("That code isn't right.")
        replace("Code", server.emailedCodes.getValue("grace@example.com"))
        click("Verify")
        waitForText("Complete your profile")
    }

    @Test
    fun anExpiredTicketOffersStartAgainWhichKeepsTheForm() {
        account("grace@example.com", "contractor")
        // A zero lifetime makes the login ticket expire at once, so any code is rejected as
        // expired.
        server.ticketLifetime = Duration.ZERO
        launch()
        logIn("grace@example.com")
        type("Code", "123456")
        click("Verify")
        waitForText("That code has expired. Start again.")
        button("Verify").assertIsNotEnabled()
        click("Start again")
        // Start again returns to the login form with the email still filled in and Log in enabled.
        waitFor(hasText("grace@example.com"))
        button("Log in").assertIsEnabled()
    }
}
