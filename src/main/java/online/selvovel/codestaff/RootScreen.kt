/*
 * Picks the top-level screen from the session view model's phase and current user, and passes that
 * same model to each screen. Both values are collected as Compose state, so a change to either
 * recomposes this function and swaps the screen.
 */
package online.selvovel.codestaff

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import online.selvovel.codestaff.core.Role
import online.selvovel.codestaff.core.Phase
import online.selvovel.codestaff.core.SessionViewModel
import online.selvovel.codestaff.feature.auth.WelcomeScreen
import online.selvovel.codestaff.feature.contractor.ContractorHome
import online.selvovel.codestaff.feature.employer.EmployerHome
import online.selvovel.codestaff.feature.profile.CompleteProfileScreen
import online.selvovel.codestaff.ui.LoadingState

/**
 * Phase-based root navigator.
 */
@Composable
fun RootScreen(model: SessionViewModel = viewModel()) {
    val phase by model.phase.collectAsState()
    val user by model.user.collectAsState()

    // Any phase not listed below falls to the empty else branch and shows nothing.
    when (phase) {
        Phase.LAUNCHING ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { LoadingState() }
        Phase.SIGNED_OUT -> WelcomeScreen(model)
        // isOnboarding is true here because this branch covers profile completion during onboarding.
        Phase.COMPLETING_PROFILE -> CompleteProfileScreen(model, isOnboarding = true)
        // A null user, or any role other than EMPLOYER, falls through to the contractor home.
        Phase.READY -> when (user?.roleValue) {
            Role.EMPLOYER -> EmployerHome(model)
            else -> ContractorHome(model)
        }
        else -> {}
    }
}
