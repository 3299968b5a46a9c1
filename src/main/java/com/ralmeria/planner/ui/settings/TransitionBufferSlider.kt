/*
 * Shows a slider for the transition block's length in minutes, from 0 to 60, and saves each new
 * position through the view model. The label joins the saved block name with the saved length, and
 * the thumb position comes from the same stored field, so both show only values that have already
 * been saved.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralmeria.planner.domain.ProfileSettings

/**
 * Anonymous composable used as the `content` of a lazy list item in
 * [SettingsScreen], showing the transition block's duration slider
 * (0..60 minutes). The row's label shows the user-chosen transition block name.
 */
internal class TransitionBufferSlider(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Cached change handler, recreated only when the view model instance changes
        val onValueChange = remember(viewModel) {
            // toInt drops the fraction, so dragging to 12.7f saves 12 minutes. Only
            // transitionBufferMinutes differs in the copied settings.
            { v: Float ->
                viewModel.update { it.copy(transitionBufferMinutes = v.toInt()) }
            }
        }
        // With a saved name of "Commute" and 15 minutes, the label reads "Commute length: 15
        // min". A name typed in the text field appears here only once it has been saved.
        SliderRow(
            profile.transitionBlockName + " length: " + profile.transitionBufferMinutes + " min",
            profile.transitionBufferMinutes.toFloat(),
            0f..60f,
            onValueChange = onValueChange,
        )
    }
}
