/*
 * Shows a switch row bound to the profile's reduceMotion flag; toggling it passes the view model a
 * copy of the settings with only that flag replaced.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralmeria.planner.domain.ProfileSettings

@Composable
fun LazyItemScope.SettingsReduceMotionItem(
    settings: ProfileSettings,
    viewModel: SettingsViewModel,
) {
        // Keyed on the view model, so the callback is rebuilt only when the view model instance
        // changes.
        val onValueChange = remember(viewModel) {
            { v: Boolean -> viewModel.update { it.copy(reduceMotion = v) } }
        }
        SwitchRow(
            label         = "Reduce motion/animations",
            checked       = settings.reduceMotion,
            onCheckedChange = onValueChange,
        )
}
