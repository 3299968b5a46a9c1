/*
 * Shows a slider that sets the wake-up hour and writes it through the view model. Each change
 * handler is remembered per view model instance. The label is built from both wakeHour and
 * wakeMinute, while the slider itself moves only the hour over 0 to 23.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralmeria.planner.domain.ProfileSettings

import kotlin.text.padStart

/**
 * Anonymous composable used as the `content` of a lazy list item in
 * [SettingsScreen], showing a slider for the wake-up hour of the day (only the
 * hour is editable here; the label shows hour and minute, each zero-padded to two digits).
 */
internal class WakeTimeSlider(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Cached change handler, recreated only when the view model instance changes
        val onValueChange = remember(viewModel) {
            // The float is truncated toward zero, so 6.9f saves hour 6. The copy changes only
            // wakeHour, so the stored wakeMinute stays as it was.
            { v: Float ->
                viewModel.update { it.copy(wakeHour = v.toInt()) }
            }
        }
        // padStart only pads one-digit values: hour 7 with minute 5 shows "Wake time: 07:05",
        // while hour 12 stays "12".
        SliderRow(
            "Wake time: " + profile.wakeHour.toString().padStart(2, '0') + ":" + profile.wakeMinute.toString().padStart(2, '0'),
            profile.wakeHour.toFloat(),
            0f..23f,
            onValueChange = onValueChange,
        )
    }
}
