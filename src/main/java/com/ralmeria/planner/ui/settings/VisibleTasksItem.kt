/*
 * Shows a switch that limits how many tasks appear at once, where a null count means unlimited, and
 * a slider for the count, and saves changes through the view model.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralmeria.planner.domain.ProfileSettings

class VisibleTasksItem(private val settings: ProfileSettings, private val viewModel: SettingsViewModel) {
    @Composable
    fun Content(item: LazyItemScope) = Column {
        // Turned on, it keeps the current count, or falls back to 3 when it is unlimited; turned off, it is unlimited
        SwitchRow(label = "Limit visible tasks", checked = settings.visibleTaskCount != null, onCheckedChange = { on -> viewModel.update { s -> s.copy(visibleTaskCount = if (on) s.visibleTaskCount ?: 3 else null) } })
        SliderRow(
            label = "Visible tasks at a time" + (settings.visibleTaskCount?.let { ": $it" } ?: ": unlimited"),
            value = (settings.visibleTaskCount ?: 10).toFloat(),
            range = 1f..10f,
            onValueChange = { v -> viewModel.update { s -> s.copy(visibleTaskCount = v.toInt()) } },
        )
    }
}
