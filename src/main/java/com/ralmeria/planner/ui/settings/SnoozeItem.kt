/*
 * Shows a slider for the default snooze length, with both the label text and the slider position
 * taken from defaultSnoozeMinutes, and every change written back through the view model.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ralmeria.planner.domain.ProfileSettings

internal class SnoozeItem(
    private val settings: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SliderRow(
            label = "Default snooze: ${settings.defaultSnoozeMinutes} min",
            value = settings.defaultSnoozeMinutes.toFloat(),
            range = 5f..60f,
            onValueChange = remember(viewModel) {
                { v: Float -> viewModel.update { it.copy(defaultSnoozeMinutes = v.toInt()) } }
            },
        )
    }
}
