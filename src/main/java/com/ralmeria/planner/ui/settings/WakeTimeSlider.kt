/*
 * Shows a slider that sets the wake-up hour and writes it through the view model. Each change
 * handler is remembered per view model instance. The label is built from both wakeHour and
 * wakeMinute, while the slider itself moves only the hour over 0 to 23.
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
 * [SettingsScreen], showing a slider for the wake-up hour of the day (only the
 * hour is editable here; the label shows hour and minute, each zero-padded to two digits).
 */
internal class WakeTimeSlider(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C214@9194L59,210@8945L323:SettingsScreen.kt#w8l4wh")
        // The row is skipped and its previous output kept when the masked change bits equal 16 and
        // the composer is skipping.
        if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -786824098, `$changed`, -1,
                    "com.ralmeria.planner.ui.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:210)"
                )
            }
            // Cached change handler, recreated only when the view model instance changes
            `$composer`.startReplaceGroup(-528913434)
            sourceInformation(`$composer`, "CC(remember):SettingsScreen.kt#9igjgp")
            val invalid = `$composer`.changedInstance(viewModel)
            val cached = `$composer`.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onValueChange = if (!invalid && cached !== Composer.Empty) {
                cached
            } else {
                // The float is truncated toward zero, so 6.9f saves hour 6. The copy changes only
                // wakeHour, so the stored wakeMinute stays as it was.
                val value: (Float) -> Unit = { v ->
                    viewModel.update { it.copy(wakeHour = v.toInt()) }
                }
                `$composer`.updateRememberedValue(value)
                value
            } as (Float) -> Unit
            `$composer`.endReplaceGroup()
            // padStart only pads one-digit values: hour 7 with minute 5 shows "Wake time: 07:05",
            // while hour 12 stays "12".
            SliderRow(
                "Wake time: " + profile.wakeHour.toString().padStart(2, '0') + ":" + profile.wakeMinute.toString().padStart(2, '0'),
                profile.wakeHour.toFloat(),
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
