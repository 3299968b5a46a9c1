/*
 * Shows a slider for the hour at which sleep starts and pushes each change to the view model. The
 * handler is reused across passes until the view model instance changes. The label shows
 * sleepStartHour and sleepStartMinute as a two-digit clock time, but only the hour can be moved,
 * over 0 to 23.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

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
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C222@9574L65,218@9306L348:SettingsScreen.kt#w8l4wh")
        // Skipping happens only when the masked change bits equal 16 and the composer reports that
        // it is skipping; otherwise the row is rebuilt.
        if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -957663555, `$changed`, -1,
                    "com.ralmeria.planner.ui.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:218)"
                )
            }
            // Cached change handler, recreated only when the view model instance changes
            `$composer`.startReplaceGroup(-528901268)
            sourceInformation(`$composer`, "CC(remember):SettingsScreen.kt#9igjgp")
            val invalid = `$composer`.changedInstance(viewModel)
            val cached = `$composer`.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onValueChange = if (!invalid && cached !== Composer.Empty) {
                cached
            } else {
                // toInt truncates, so 22.6f saves hour 22. sleepStartMinute is left untouched
                // because only sleepStartHour is replaced in the copy.
                val value: (Float) -> Unit = { v ->
                    viewModel.update { it.copy(sleepStartHour = v.toInt()) }
                }
                `$composer`.updateRememberedValue(value)
                value
            } as (Float) -> Unit
            `$composer`.endReplaceGroup()
            // For hour 22 and minute 0 the label reads "Sleep time: 22:00", and the minute is
            // padded from "0" to "00".
            SliderRow(
                "Sleep time: " + profile.sleepStartHour.toString().padStart(2, '0') + ":" + profile.sleepStartMinute.toString().padStart(2, '0'),
                profile.sleepStartHour.toFloat(),
                0f..23f,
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
