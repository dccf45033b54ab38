/*
 * Runs the signed-out part of the app. A welcome page leads either to a two-step sign-up form or
 * to a log-in form, and the log-in form can hand over to a code-entry step. Screens are switched
 * by plain remembered state: WelcomeScreen picks one screen by route, and LoginScreen replaces
 * itself with TwoFactorScreen while it holds a ticket. Each form keeps its fields, busy flag and
 * error in MutableState holders. On submit, each form launches a coroutine that passes those
 * holders to signUpAccount, loginWithPassword or verifyTwoFactor, so those calls can read the
 * inputs and set the screen's state directly.
 */
package online.selvovel.codestaff.feature.auth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import online.selvovel.codestaff.core.Role
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.ui.Brand
import online.selvovel.codestaff.ui.ErrorBanner
import online.selvovel.codestaff.ui.LabeledField
import online.selvovel.codestaff.ui.PrimaryButton
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Entry point of the signed-out flow; it shows exactly one of three screens, chosen by route.
 */
@Composable
fun WelcomeScreen(session: SessionViewModel) {
    // Switching route drops the screen that was shown, so going back to WELCOME and in again opens
    // sign-up or log-in with empty fields. Because this uses remember rather than
    // rememberSaveable, the route also resets to WELCOME when the activity is recreated.
    var route by remember { mutableStateOf(AuthRoute.WELCOME) }
    when (route) {
        AuthRoute.WELCOME -> Welcome(
            onSignUp = { route = AuthRoute.SIGN_UP },
            onLogIn = { route = AuthRoute.LOG_IN },
        )
        // Both forms get the same back callback, so their secondary buttons always return to the
        // welcome page rather than opening the other form directly.
        AuthRoute.SIGN_UP -> SignUpScreen(session) { route = AuthRoute.WELCOME }
        AuthRoute.LOG_IN -> LoginScreen(session) { route = AuthRoute.WELCOME }
    }
}

@Composable
private fun Welcome(
    onSignUp: () -> Unit,
    onLogIn: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one below have equal weight and share the free height evenly, so the
        // title block sits midway between the top and the buttons.
        Spacer(Modifier.weight(1f))
        Text("CodeStaff", color = Brand.navy, fontSize = 44.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.size(12.dp))
        Text(
            "Hire developers, or find your next job.",
            color = Brand.muted,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.weight(1f))
        PrimaryButton("Create account", onClick = onSignUp)
        Spacer(Modifier.size(4.dp))
        TextButton(onClick = onLogIn, modifier = Modifier.fillMaxWidth()) {
            Text("I already have an account")
        }
        Spacer(Modifier.size(32.dp))
    }
}

/**
 * Sign-up happens in two steps on one screen: details first, then the role. roleStep picks which
 * step is drawn, and every field stays remembered across both steps.
 */
@Composable
fun SignUpScreen(session: SessionViewModel, onBack: () -> Unit) {
    var roleStep by remember { mutableStateOf(false) }
    val nameState = remember { mutableStateOf("") }
    var name by nameState
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    var role by remember { mutableStateOf<Role?>(null) }
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val scope = rememberCoroutineScope()

    // Checked on every recomposition. For example, name "Ana", email "a@b" and password "abcdefgh"
    // (8 characters) pass; a 7-character password, or an email without "@", keeps Continue
    // disabled. Only the presence of "@" is checked.
    val detailsValid = name.isNotBlank() && email.contains("@") && password.length >= 8

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(if (roleStep) "Which are you?" else "Create account",
            color = Brand.navy, fontSize = 30.sp, fontWeight = FontWeight.Bold)

        if (roleStep) {
            Text(
                "This decides what CodeStaff shows you. It can't be changed later without help from support.",
                color = Brand.muted,
                fontSize = 14.sp,
            )
            // Draws one card per Role value in declaration order; tapping a card makes it the
            // single selected role.
            Role.entries.forEach { choice ->
                RoleCard(role = choice, selected = role == choice) { role = choice }
            }
            // The button is disabled until a role is picked, and onClick still returns early if
            // role is null. The role is copied into chosen before launching, so the coroutine uses
            // the value from the moment of the tap.
            PrimaryButton(
                text = "Create account",
                enabled = role != null,
                loading = busy,
                onClick = {
                    val chosen = role ?: return@PrimaryButton
                    scope.launch {
                        // Passes the state holders rather than their current values, so
                        // signUpAccount can read the typed details and set busy and error for this
                        // screen.
                        signUpAccount(session, busyState, errorState, chosen, nameState, emailState, passwordState)
                    }
                },
            )
            // Returns to the details step with name, email, password and the chosen role all kept.
            TextButton(onClick = { roleStep = false }, modifier = Modifier.fillMaxWidth()) {
                Text("Back")
            }
        } else {
            LabeledField("Name", name, { name = it })
            LabeledField("Email", email, { email = it },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
            LabeledField(
                "Password", password, { password = it },
                visualTransformation = PasswordVisualTransformation(),
                supportingText = "At least 8 characters.",
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            )
            // Clears any earlier error before showing the role step, so a message left from a
            // previous failed attempt does not reappear there.
            PrimaryButton(
                text = "Continue",
                enabled = detailsValid,
                onClick = { error = null; roleStep = true },
            )
            TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text("I already have an account")
            }
        }

        // Drawn below whichever step is active, so an error set on the role step still shows after
        // pressing Back.
        error?.let { ErrorBanner(it) }
    }
}

/**
 * The whole card is the click target. The radio icon only reflects the selected flag and has no
 * content description; the title and blurb text carry the meaning.
 */
@Composable
private fun RoleCard(role: Role, selected: Boolean, onSelect: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.surface),
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                imageVector = if (selected) Icons.Filled.RadioButtonChecked else Icons.Filled.RadioButtonUnchecked,
                contentDescription = null,
                tint = if (selected) Brand.blue else Brand.muted,
            )
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(role.title, color = Brand.navy, fontWeight = FontWeight.SemiBold)
                Text(role.blurb, color = Brand.muted, fontSize = 14.sp)
            }
        }
    }
}

/**
 * Email and password are remembered here, outside the code step, so cancelling the code step
 * brings back the form with both still filled in.
 */
@Composable
fun LoginScreen(session: SessionViewModel, onBack: () -> Unit) {
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val passwordState = remember { mutableStateOf("") }
    var password by passwordState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    val ticketState = remember { mutableStateOf<String?>(null) }
    var ticket by ticketState
    val expiresInMinutesState = remember { mutableStateOf<Int?>(null) }
    val expiresInMinutes by expiresInMinutesState
    val scope = rememberCoroutineScope()

    // While a ticket is set, only the code step is composed. The typed email is passed on for its
    // message, and onCancel clears the ticket to bring the form back.
    ticket?.let { t ->
        TwoFactorScreen(
            session = session,
            ticket = t,
            email = email,
            expiresInMinutes = expiresInMinutes,
            onCancel = { ticket = null },
        )
        // Leaves this composable early so the form below is not drawn as well.
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Log in", color = Brand.navy, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        LabeledField("Email", email, { email = it },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        LabeledField("Password", password, { password = it },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))

        error?.let { ErrorBanner(it) }

        // Unlike sign-up, there is no length rule here: any non-empty password together with an
        // email containing "@" enables the button.
        PrimaryButton(
            text = "Log in",
            enabled = email.contains("@") && password.isNotEmpty(),
            loading = busy,
            onClick = {
                scope.launch {
                    // A ticket switches to the code screen; without one the form stays, with any
                    // error. A null expiry leaves the expiry line out of the code screen.
                    loginWithPassword(
                        session, busyState, errorState, emailState, passwordState,
                        expiresInMinutesState, ticketState,
                    )
                }
            },
        )
        TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text("Create an account instead")
        }
    }
}

/**
 * Second step of sign-in: the user enters the code emailed for [ticket].
 */
@Composable
private fun TwoFactorScreen(
    session: SessionViewModel,
    ticket: String,
    email: String,
    expiresInMinutes: Int?,
    onCancel: () -> Unit,
) {
    // These holders are created when the code step enters composition. After Cancel and a fresh
    // log-in, the code, error and expired flag therefore start over.
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState
    // Set only through verifyTwoFactor in this code; once it is true, Verify stays disabled and
    // the cancel button is relabelled.
    val expiredState = remember { mutableStateOf(false) }
    val expired by expiredState
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            "Check your email",
            color = Brand.navy,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            "We emailed a 6-digit code to $email.",
            color = Brand.muted,
            fontSize = 14.sp,
        )
        if (expiresInMinutes != null) {
            Text(
                "It expires in $expiresInMinutes minutes.",
                color = Brand.muted,
                fontSize = 12.sp,
            )
        }

        // Nothing here limits the input to six digits, and recovery codes are typed into this same
        // field; only a blank value keeps Verify disabled.
        LabeledField(
            label = "Code",
            value = code,
            onChange = { code = it },
            placeholder = "123456",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )

        Text(
            "Lost access to that inbox? Enter one of your recovery codes instead.",
            color = Brand.muted,
            fontSize = 12.sp,
        )

        error?.let { ErrorBanner(it) }

        // An expired ticket can no longer be verified, so the button stays disabled.
        PrimaryButton(
            text = "Verify",
            enabled = code.isNotBlank() && !expired,
            loading = busy,
            onClick = {
                scope.launch {
                    // The ticket is passed as a plain value, but code, busy, error and expired go
                    // in as holders, so verifyTwoFactor can update this screen.
                    verifyTwoFactor(session, busyState, errorState, ticket, codeState, expiredState)
                }
            },
        )
        TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
            // After expiry the same action is labelled "Start again": it clears the ticket and
            // returns to the log-in form, where the user can log in again.
            Text(if (expired) "Start again" else "Cancel", color = Brand.muted)
        }
    }
}
