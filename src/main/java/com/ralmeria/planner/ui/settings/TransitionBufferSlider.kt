/*
 * Shows a slider for the transition block's length in minutes, from 0 to 60, and saves each new
 * position through the view model. The label joins the saved block name with the saved length, and
 * the thumb position comes from the same stored field, so both show only values that have already
 * been saved.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.ralmeria.planner.domain.ProfileSettings

/**
 * Anonymous composable used as the `content` of a lazy list item in
 * [SettingsScreen], showing the transition block's duration slider
 * (0..60 minutes). The row's label shows the user-chosen transition block name.
 */
internal class TransitionBufferSlider(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C204@8777L74,200@8544L322:SettingsScreen.kt#w8l4wh")
        // When the masked change bits equal 16 and the composer is skipping, the existing row is
        // reused through skipToGroupEnd.
        if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -445145184, `$changed`, -1,
                    "com.ralmeria.planner.ui.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:200)"
                )
            }
            // Cached change handler, recreated only when the view model instance changes
            `$composer`.startReplaceGroup(-528926763)
            sourceInformation(`$composer`, "CC(remember):SettingsScreen.kt#9igjgp")
            val invalid = `$composer`.changedInstance(viewModel)
            val cached = `$composer`.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onValueChange = if (!invalid && cached !== Composer.Empty) {
                cached
            } else {
                // toInt drops the fraction, so dragging to 12.7f saves 12 minutes. Only
                // transitionBufferMinutes differs in the copied settings.
                val value: (Float) -> Unit = { v ->
                    viewModel.update { it.copy(transitionBufferMinutes = v.toInt()) }
                }
                `$composer`.updateRememberedValue(value)
                value
            } as (Float) -> Unit
            `$composer`.endReplaceGroup()
            // With a saved name of "Commute" and 15 minutes, the label reads "Commute length: 15
            // min". A name typed in the text field appears here only once it has been saved.
            SliderRow(
                profile.transitionBlockName + " length: " + profile.transitionBufferMinutes + " min",
                profile.transitionBufferMinutes.toFloat(),
                0f..60f,
                null,
                onValueChange = onValueChange,
                `$composer`,
                0,
                8
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
