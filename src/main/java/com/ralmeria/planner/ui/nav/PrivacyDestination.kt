/*
 * Builds the privacy screen for one navigation destination. It gets a settings view model and a
 * privacy view model from their factories, and it collects the settings flow as Compose state.
 * From that state it works out the analytics opt-in flag. It then hands PrivacyScreen two
 * remembered callbacks. The first writes the opt-in choice back through the settings view model.
 * The second navigates to the focus route.
 */
package com.ralmeria.planner.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.ralmeria.planner.auth.AuthManager
import com.ralmeria.planner.data.repository.PlannerRepository
import com.ralmeria.planner.domain.ProfileId
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.ui.privacy.PrivacyScreen
import com.ralmeria.planner.ui.privacy.PrivacyViewModel
import com.ralmeria.planner.ui.settings.SettingsViewModel

internal class PrivacyDestination(
    private val repository: PlannerRepository,
    private val profileId: String,
    private val authManager: AuthManager,
    private val navController: NavHostController
) {
    @Composable
    public operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // viewModel() scopes the instance to the current ViewModelStoreOwner, which in navigation
        // is normally this back stack entry, so the factory only runs the first time and
        // recompositions get the same instance.
        val settingsViewModel: SettingsViewModel =
            viewModel<SettingsViewModel>(
                factory = SettingsViewModel.factory(
                    this.repository,
                    this.profileId,
                    this.authManager
                )
            )
        val settingsState: State<ProfileSettings?> = settingsViewModel.settings.collectAsState()
        val privacyViewModel: PrivacyViewModel =
            viewModel<PrivacyViewModel>(
                factory = PrivacyViewModel.factory(
                    this.repository,
                    ProfileId(this.profileId)
                )
            )
        val settings: ProfileSettings? = currentSettings(settingsState)
        // Until the settings flow emits a non-null value the screen shows opt-in as false.
        val analyticsOptIn: Boolean = settings?.analyticsOptIn ?: false
        // Keyed on the state object and the view model, so the same callback instance survives
        // recomposition. It reads the State when called rather than capturing a value, so it
        // always sees the latest settings, and a toggle made before settings load is dropped.
        val onAnalyticsOptInChanged: (Boolean) -> Unit = remember(settingsState, settingsViewModel) {
            { enabled: Boolean ->
                // Only update once the settings have been loaded
                if (currentSettings(settingsState) != null) {
                    // copy keeps every other field of the current settings and replaces only
                    // analyticsOptIn.
                    settingsViewModel.update { current: ProfileSettings ->
                        current.copy(analyticsOptIn = enabled)
                    }
                }
            }
        }
        val navController = this.navController
        // Keyed only on navController, so this navigation callback is rebuilt only if the
        // controller changes.
        val onAccountDeleted: () -> Unit = remember(navController) {
            {
                // Clear the whole back stack before showing the focus screen
                navController.navigate(PlannerDestination.FOCUS.route) {
                    popUpTo(0)
                }
            }
        }
        PrivacyScreen(
            privacyViewModel,
            analyticsOptIn,
            onAnalyticsOptInChanged,
            onAccountDeleted
        )
    }

    /**
     * Reading State.value during composition subscribes the caller to recomposition when the
     * settings change.
     */
    private fun currentSettings(state: State<ProfileSettings?>): ProfileSettings? {
        return state.value
    }
}
