/*
 * Shows the focus card screen using the titles of the first two visible tasks from the focus view
 * model's UI state. It also shows the transition block name from the profile settings. Both view
 * models come from factories, and their flows are collected as Compose state. Reading that state
 * during composition means the card recomposes whenever tasks or settings change.
 */
package com.ralmeria.planner.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry

import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.ui.focus.FocusUiState
import com.ralmeria.planner.ui.focus.FocusViewModel
import com.ralmeria.planner.ui.focuscard.FocusCardScreen
import com.ralmeria.planner.ui.settings.SettingsViewModel

internal class FocusCardDestination(
    private val repository: PlannerRepository,
    private val profileId: String,
    private val authManager: AuthManager
) {
    @Composable
    public operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val focusViewModel: FocusViewModel =
            viewModel<FocusViewModel>(
                factory = FocusViewModel.factory(this.repository)
            )
        val state: State<FocusUiState> = focusViewModel.uiState.collectAsState()
        val settingsViewModel: SettingsViewModel =
            viewModel<SettingsViewModel>(
                factory = SettingsViewModel.factory(
                    this.repository,
                    this.profileId,
                    this.authManager
                )
            )
        val settings: State<ProfileSettings?> =
            settingsViewModel.settings.collectAsState()
        // getOrNull returns null for a missing index, so a list with one task gives a title for
        // the first slot and null for the second, and an empty list gives null for both.
        FocusCardScreen(
            currentFocusState(state).visibleTasks.getOrNull(0)?.title,
            currentFocusState(state).visibleTasks.getOrNull(1)?.title,
            currentSettings(settings)?.transitionBlockName ?: "Potato Time"
        )
    }

    /**
     * Reads the current focus UI state from the collected State so that composition tracks it.
     */
    private fun currentFocusState(state: State<FocusUiState>): FocusUiState {
        return state.value
    }

    private fun currentSettings(state: State<ProfileSettings?>): ProfileSettings? {
        return state.value
    }
}
