/*
 * Shows a switch bound to reminderVibrationEnabled; toggling it hands the view model a copy of the
 * settings with only that flag changed.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ralmeria.planner.domain.ProfileSettings

internal class VibrateRemindersItem(
    private val settings: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SwitchRow(
            label = "Vibrate for reminders",
            checked = settings.reminderVibrationEnabled,
            onCheckedChange = remember(viewModel) {
                { v: Boolean -> viewModel.update { it.copy(reminderVibrationEnabled = v) } }
            },
        )
    }
}
