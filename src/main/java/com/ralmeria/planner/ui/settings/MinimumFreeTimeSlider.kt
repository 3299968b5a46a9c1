/*
 * Renders one settings row whose slider edits the daily minimum protected free time. The current
 * value is read from the profile, and each change is written back through the view model. Each
 * pass either skips the row or does two things in order: it fetches or builds the change handler,
 * then emits a SliderRow whose label and thumb position both come from
 * profile.minimumProtectedFreeMinutes.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralmeria.planner.domain.ProfileSettings

/**
 * Anonymous composable used as the `content` of a lazy list item in
 * [SettingsScreen], showing the "Minimum protected free time" slider
 * (0..240 minutes).
 */
internal class MinimumFreeTimeSlider(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Cached change handler, recreated only when the view model instance changes
        val onValueChange = remember(viewModel) {
            // The slider reports floats and toInt truncates toward zero, so 95.9f is saved as
            // 95 minutes. The copy passed to update changes only this one field.
            { v: Float ->
                viewModel.update { it.copy(minimumProtectedFreeMinutes = v.toInt()) }
            }
        }
        // The label reads the stored whole-minute value, not the slider's float, for example
        // "Minimum protected free time: 90 min/day", within the 0 to 240 range.
        SliderRow(
            "Minimum protected free time: " + profile.minimumProtectedFreeMinutes + " min/day",
            profile.minimumProtectedFreeMinutes.toFloat(),
            0f..240f,
            onValueChange = onValueChange,
        )
    }
}
