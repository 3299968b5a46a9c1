/*
 * Shows a choice row over all text size constants and saves the pick through the view model.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralmeria.planner.domain.ProfileSettings
import com.ralmeria.planner.domain.TextSize

class TextSizeItem(private val settings: ProfileSettings, private val viewModel: SettingsViewModel) {
    @Composable
    fun Content(item: LazyItemScope) {
        EnumChoiceRow(
            label = "Text size",
            options = TextSize.entries.toList(),
            selected = settings.textSize,
            labelOf = { it.name.lowercase().replace('_', ' ').replaceFirstChar(Char::uppercase) },
            onSelect = { v -> viewModel.update { s -> s.copy(textSize = v) } },
        )
    }
}
