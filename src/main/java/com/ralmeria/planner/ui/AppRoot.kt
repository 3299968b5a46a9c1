/*
 * Gates the first screen on two flows in turn: the primary profile from the repository, then that
 * profile's settings from a SettingsViewModel built for its id. The settings then choose both the
 * theme and whether onboarding or the main navigation is shown.
 */
package com.ralmeria.planner.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.ui.nav.PlannerNavHost
import com.ralmeria.planner.ui.settings.SettingsScreen
import com.ralmeria.planner.ui.settings.SettingsViewModel
import com.ralmeria.planner.ui.theme.PlannerTheme

/**
 * Composition root decision: is the user being onboarded, or do they have
 * usable data to land on?
 *
 *  - No profile row yet: show a loading indicator.
 *  - Profile exists but onboarding not completed: show the onboarding-mode SettingsScreen.
 *  - Otherwise: show the main navigation host.
 */
@Composable
fun AppRoot(
    repository: PlannerRepository,
    authManager: AuthManager,
) {
    // collectAsState starts at null, so the first composition shows the spinner even if the
    // repository already holds a profile.
    val profile by repository.observePrimaryProfile().collectAsState(initial = null)
    // A local copy is needed because a delegated property cannot be smart-cast to non-null.
    val currentProfile = profile

    if (currentProfile == null) {
        // Profile row hasn't been created yet. Show a neutral loading state
        // rather than flashing the onboarding screen.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
        }
        return
    }

    // The key includes the profile id, so a different id gets its own ViewModel rather than
    // reusing one bound to the old id.
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = SettingsViewModel.factory(repository, currentProfile.id.value, authManager),
        key = "onboarding-gate-${currentProfile.id}",
    )
    val settings by settingsViewModel.settings.collectAsState()
    val currentSettings = settings

    // While settings are still null nothing is drawn, not even the spinner.
    if (currentSettings == null) return

    PlannerTheme(settings = currentSettings) {
        if (currentSettings.onboardingCompleted) {
            PlannerNavHost(repository, currentProfile.id, authManager)
        } else {
            // Once the settings flow reports onboardingCompleted, recomposition switches this
            // branch to PlannerNavHost.
            SettingsScreen(viewModel = settingsViewModel, isOnboarding = true)
        }
    }
}
