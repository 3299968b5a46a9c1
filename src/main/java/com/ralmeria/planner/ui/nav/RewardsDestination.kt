/*
 * Shows the rewards screen, passing it a rewards view model and a flag for whether points are
 * enabled. The flag comes from the profile settings, which are collected from the settings view
 * model as Compose state. The flag follows the settings as they load and change, and it is false
 * until settings are present.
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
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.ui.rewards.RewardsScreen
import com.ralmeria.planner.ui.rewards.RewardsViewModel
import com.ralmeria.planner.ui.settings.SettingsViewModel

internal class RewardsDestination(
    private val repository: PlannerRepository,
    private val profileId: String,
    private val authManager: AuthManager
) {
    @Composable
    public operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val settingsViewModel: SettingsViewModel =
            viewModel<SettingsViewModel>(
                factory = SettingsViewModel.factory(
                    this.repository,
                    this.profileId,
                    this.authManager
                )
            )
        val settingsState: State<ProfileSettings?> =
            settingsViewModel.settings.collectAsState()
        // Created after the settings view model, but the two are independent, and each factory
        // only runs the first time its view model is created for this owner.
        val rewardsViewModel: RewardsViewModel =
            viewModel<RewardsViewModel>(
                factory = RewardsViewModel.factory(this.repository, ProfileId(this.profileId))
            )
        RewardsScreen(
            rewardsViewModel,
            currentSettings(settingsState)?.pointsEnabled == true
        )
    }

    /**
     * Reads State.value so that recomposition follows changes to the settings.
     */
    private fun currentSettings(state: State<ProfileSettings?>): ProfileSettings? {
        return state.value
    }
}
