/*
 * Shows a slider for the hour at which sleep starts and pushes each change to the view model. The
 * handler is reused across passes until the view model instance changes. The label shows
 * sleepStartHour and sleepStartMinute as a two-digit clock time, but only the hour can be moved,
 * over 0 to 23.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralmeria.planner.domain.ProfileSettings

import kotlin.text.padStart

/**
 * Anonymous composable used as the `content` of a lazy list item in
 * [SettingsScreen], showing a slider for the nightly bedtime hour of the day
 * (only the hour is editable; the label shows hour and minute, each zero-padded to two digits).
 */
internal class SleepTimeSlider(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Cached change handler, recreated only when the view model instance changes
        val onValueChange = remember(viewModel) {
            // toInt truncates, so 22.6f saves hour 22. sleepStartMinute is left untouched
            // because only sleepStartHour is replaced in the copy.
            { v: Float ->
                viewModel.update { it.copy(sleepStartHour = v.toInt()) }
            }
        }
        // For hour 22 and minute 0 the label reads "Sleep time: 22:00", and the minute is
        // padded from "0" to "00".
        SliderRow(
            "Sleep time: " + profile.sleepStartHour.toString().padStart(2, '0') + ":" + profile.sleepStartMinute.toString().padStart(2, '0'),
            profile.sleepStartHour.toFloat(),
            0f..23f,
            onValueChange = onValueChange,
        )
    }
}
