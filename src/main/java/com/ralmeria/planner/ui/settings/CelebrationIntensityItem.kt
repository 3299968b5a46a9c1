/*
 * Shows a choice row over every celebration intensity constant and stores the pick through the
 * view model.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralmeria.planner.domain.CelebrationIntensity
import com.ralmeria.planner.domain.ProfileSettings

class CelebrationIntensityItem(private val settings: ProfileSettings, private val viewModel: SettingsViewModel) {
    @Composable
    fun Content(item: LazyItemScope) {
        EnumChoiceRow(
            label = "When I finish something",
            options = CelebrationIntensity.entries.toList(),
            selected = settings.celebrationIntensity,
            labelOf = { it.name.lowercase().replaceFirstChar { c -> c.uppercase() } },
            onSelect = { v -> viewModel.update { s -> s.copy(celebrationIntensity = v) } },
        )
    }
}
