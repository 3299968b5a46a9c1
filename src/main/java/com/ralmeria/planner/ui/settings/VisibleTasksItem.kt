/*
 * Shows a slider for how many tasks appear at once, where a null count means unlimited, and saves
 * changes through the view model.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralmeria.planner.domain.ProfileSettings

class VisibleTasksItem(private val settings: ProfileSettings, private val viewModel: SettingsViewModel) {
    @Composable
    fun Content(item: LazyItemScope) {
        SliderRow(
            label = "Visible tasks at a time" + (settings.visibleTaskCount?.let { ": $it" } ?: ": unlimited"),
            value = (settings.visibleTaskCount ?: 10).toFloat(),
            range = 1f..10f,
            // Keeps the current count, or falls back to 3 when it is unlimited
            onChange = { _ -> viewModel.update { s -> s.copy(visibleTaskCount = s.visibleTaskCount ?: 3) } },
            onValueChange = { v -> viewModel.update { s -> s.copy(visibleTaskCount = v.toInt()) } },
        )
    }
}
