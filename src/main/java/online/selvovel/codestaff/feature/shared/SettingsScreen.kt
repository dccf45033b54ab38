/*
 * Renders the account settings page from the session's current user, and swaps the whole page for
 * the profile editor while a local editing flag is set. The user is collected as Compose state, so
 * the identity card redraws when the session publishes a new user. When the user is null, the card
 * is left out but the heading and buttons remain. Sign-out is handed to the session.
 */
package online.selvovel.codestaff.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import online.selvovel.codestaff.core.Role
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.feature.profile.CompleteProfileScreen
import online.selvovel.codestaff.ui.Brand
import online.selvovel.codestaff.ui.PrimaryButton

/** Settings: identity card, profile edit and sign-out. */
@Composable
fun SettingsScreen(session: SessionViewModel) {
    // Recomposes whenever the session's user flow emits; a null value means no identity card is
    // drawn below.
    val user by session.user.collectAsState()
    // Held only in composition memory, so leaving this screen resets it to false.
    var editing by remember { mutableStateOf(false) }

    // The early return replaces the settings column entirely, and onDone clears the flag to come
    // back here; isOnboarding false marks this as an edit rather than first setup.
    if (editing) {
        CompleteProfileScreen(session = session, isOnboarding = false, onDone = { editing = false })
        return
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Account", color = Brand.navy, fontSize = 28.sp, fontWeight = FontWeight.Bold)

        // Skipped when the user is null, so a loading or signed-out state still shows the heading
        // and buttons.
        user?.let { u ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(u.name, color = Brand.navy, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                Text(u.email, color = Brand.muted, fontSize = 14.sp)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // An 8 dp dot coloured blue for employers and with the success colour for
                    // every other role.
                    Box(
                        Modifier.size(8.dp)
                            .background(
                                if (u.roleValue == Role.EMPLOYER) Brand.blue else Brand.success,
                                CircleShape,
                            )
                    )
                    // Capitalises only the first character of the role's wire string and leaves
                    // the rest as it is.
                    Text(
                        u.roleValue.wire.replaceFirstChar { it.uppercase() },
                        color = Brand.muted,
                        fontSize = 12.sp,
                    )
                    // Public id in monospace
                    Text(
                        "· ${u.publicId}",
                        color = Brand.muted,
                        fontSize = 12.sp,
                        fontFamily = FontFamily.Monospace,
                    )
                }
            }
        }

        // Sets the flag, so the next recomposition takes the early-return branch above.
        PrimaryButton("Edit profile", onClick = { editing = true })

        TextButton(
            onClick = { session.signOut() },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Sign out") }

        Text(
            "Signing out revokes this device's access token on the server.",
            color = Brand.muted,
            fontSize = 12.sp,
        )

        // Fixed text that does not read the build configuration.
        Text("CodeStaff for Android v1.0.0 (1)",
            color = Brand.muted, fontSize = 11.sp)
    }
}
