/*
 * Shows a switch for persistentUntilAcknowledged, reading the current value from the given
 * settings and sending a toggled value to the view model as a copy with just that field replaced.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ralmeria.planner.domain.ProfileSettings

internal class PersistentReminderItem(
    private val settings: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SwitchRow(
            label = "Keep reminding until I acknowledge it",
            checked = settings.persistentUntilAcknowledged,
            onCheckedChange = remember(viewModel) {
                { v: Boolean -> viewModel.update { it.copy(persistentUntilAcknowledged = v) } }
            },
        )
    }
}
