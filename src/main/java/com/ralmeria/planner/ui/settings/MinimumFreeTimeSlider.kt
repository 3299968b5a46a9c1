/*
 * Renders one settings row whose slider edits the daily minimum protected free time. The current
 * value is read from the profile, and each change is written back through the view model. Each
 * pass either skips the row or does two things in order: it fetches or builds the change handler,
 * then emits a SliderRow whose label and thumb position both come from
 * profile.minimumProtectedFreeMinutes.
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
 * [SettingsScreen], showing the "Minimum protected free time" slider
 * (0..240 minutes).
 */
internal class MinimumFreeTimeSlider(
    private val profile: ProfileSettings,
    private val viewModel: SettingsViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override operator fun invoke(
        item: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C175@7337L78,171@7095L335:SettingsScreen.kt#w8l4wh")
        // The body runs unless the change bits masked with 0x11 equal 16 while the composer is
        // skipping; in that case the row from the previous pass is kept through skipToGroupEnd.
        if (`$changed` and 0x11 != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -639965512, `$changed`, -1,
                    "com.ralmeria.planner.ui.settings.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:171)"
                )
            }
            // Cached change handler, recreated only when the view model instance changes
            `$composer`.startReplaceGroup(-528972839)
            sourceInformation(`$composer`, "CC(remember):SettingsScreen.kt#9igjgp")
            val invalid = `$composer`.changedInstance(viewModel)
            val cached = `$composer`.rememberedValue()
            @Suppress("UNCHECKED_CAST")
            val onValueChange = if (!invalid && cached !== Composer.Empty) {
                cached
            } else {
                // The slider reports floats and toInt truncates toward zero, so 95.9f is saved as
                // 95 minutes. The copy passed to update changes only this one field.
                val value: (Float) -> Unit = { v ->
                    viewModel.update { it.copy(minimumProtectedFreeMinutes = v.toInt()) }
                }
                `$composer`.updateRememberedValue(value)
                value
            } as (Float) -> Unit
            `$composer`.endReplaceGroup()
            // The label reads the stored whole-minute value, not the slider's float, for example
            // "Minimum protected free time: 90 min/day", within the 0 to 240 range.
            SliderRow(
                "Minimum protected free time: " + profile.minimumProtectedFreeMinutes + " min/day",
                profile.minimumProtectedFreeMinutes.toFloat(),
                0f..240f,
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
