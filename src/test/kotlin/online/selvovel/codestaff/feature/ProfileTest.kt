/*
 * UI tests of profile completion after login, the Account tab and signing out. Accounts are made
 * through the API with no profile flag on this device, so logging in shows the Complete your
 * profile screen. Results are checked by reading the account back with GET me.
 */
package online.selvovel.codestaff.feature

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import online.selvovel.codestaff.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ProfileTest : AppTest() {
    private fun me(token: String) = api("me", token = token).jsonObject

    @Test
    fun finishingTheProfileSavesItOpensHomeAndIsNotAskedAgain() {
        val ada = account("ada@example.com", "contractor")
        launch()
        logIn("ada@example.com")
        waitForText("Complete your profile")
        type("Headline", "Android developer")
        type("Skills", "Kotlin, Compose")
        type("Hourly rate", "80")
        click("Finish")
        waitForText("Open jobs")
        // The saved profile shows in the directory listing, with the rate "80" stored as 8000
        // cents.
        val listed = api("contractors?limit=10", token = ada.first).jsonArray.single().jsonObject
        assertEquals("Android developer", listed["headline"]!!.jsonPrimitive.content)
        assertEquals(8000, listed["hourlyRateCents"]!!.jsonPrimitive.content.toInt())

        click("Account")
        click("Sign out")
        // After signing out, logging in again goes straight home, because this account's
        // completion flag stays on the device.
        logIn("ada@example.com")
        waitForText("Open jobs")
    }

    @Test
    fun skipForNowOpensHomeWithoutSaving() {
        val ada = account("ada@example.com", "employer")
        launch()
        logIn("ada@example.com")
        type("Headline", "Hiring")
        click("Skip for now")
        waitForText("Post a job")
        // Skipping sends nothing, so the headline typed before is still null on the server.
        assertEquals(JsonNull, me(ada.first)["headline"])
    }

    @Test
    fun aServerErrorShowsInTheBannerAndKeepsTheFields() {
        account("ada@example.com", "contractor")
        launch()
        logIn("ada@example.com")
        type("Headline", "Android developer")
        // The server rejects a rate that is not a number; the banner shows its message and the
        // typed headline stays.
        type("Hourly rate", "eighty")
        click("Finish")
        waitForText("The hourly rate must be a number.")
        waitFor(hasText("Android developer"))
    }

    @Test
    fun theAccountTabShowsTheUserAndEditsTheProfile() {
        val ada = account("ada@example.com", "employer")
        launchAs(ada)
        click("Account")
        waitForText("ada@example.com")
        compose.onNodeWithText("Ada Lovelace").assertExists()
        compose.onNodeWithText("Employer").assertExists()
        compose.onNodeWithText("· ${ada.second}").assertExists()

        click("Edit profile")
        waitForText("Edit profile")
        click("Cancel")
        waitForText("Signing out revokes this device's access token on the server.")
        // Cancel leaves the server profile untouched.
        assertEquals(JsonNull, me(ada.first)["headline"])

        // The fields are set through the API, so the edit form must load them; saving must then
        // keep them while changing only the headline.
        api("me", "PATCH", buildJsonObject {
            put("location", "London"); put("website", "ada.example"); put("bio", "Engines"); put("profilePublic", false)
        }, ada.first)
        click("Edit profile")
        waitFor(hasText("London"))
        type("Headline", "Hiring manager")
        click("Save")
        waitForText("ada@example.com")
        val saved = me(ada.first)
        assertEquals("Hiring manager", saved["headline"]!!.jsonPrimitive.content)
        assertEquals(listOf("London", "ada.example", "Engines", "false"),
            listOf("location", "website", "bio", "profilePublic").map { saved[it]!!.jsonPrimitive.content })
    }

    @Test
    fun signOutShowsWelcomeAndARestartStaysSignedOut() {
        launchAs(account("ada@example.com", "contractor"))
        click("Account")
        click("Sign out")
        waitForText("I already have an account")
        // Sign out clears the stored token, so a relaunch starts signed out.
        assertNull(store.token)
        launch()
        waitForText("I already have an account")
    }
}
