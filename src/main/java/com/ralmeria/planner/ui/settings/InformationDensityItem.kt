/*
 * Shows a choice row over every information density constant, marks the saved one, and stores a
 * new pick through the view model as a copy of the settings.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralmeria.planner.domain.InformationDensity
import com.ralmeria.planner.domain.ProfileSettings

class InformationDensityItem(private val settings: ProfileSettings, private val viewModel: SettingsViewModel){
    @Composable
    fun Content(item: LazyItemScope) {
        EnumChoiceRow(
            label = "How much information at once",
            options = InformationDensity.entries.toList(),
            selected = settings.informationDensity,
            labelOf = { it.name.lowercase().replaceFirstChar { c -> c.uppercase() } },
            onSelect = { v -> viewModel.update { s -> s.copy(informationDensity = v) } },
        )
    }
}
