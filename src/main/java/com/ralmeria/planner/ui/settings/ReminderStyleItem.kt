/*
 * Shows a choice row over every ReminderMode entry with the current mode selected; a pick is
 * written back through the view model as a copy of the settings with only reminderMode changed.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.ReminderMode

internal class ReminderStyleItem(
    private val settings: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EnumChoiceRow(
            "Reminder style",
            ReminderMode.entries.toList(),
            settings.reminderMode,
            remember {
                { mode: ReminderMode ->
                    mode.name.lowercase().replaceFirstChar { it.uppercase() }
                }
            },
            remember(viewModel) { { v: ReminderMode -> viewModel.update { it.copy(reminderMode = v) } } },
        )
    }
}
