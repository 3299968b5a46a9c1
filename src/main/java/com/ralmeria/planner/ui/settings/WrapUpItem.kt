/*
 * Shows a switch for the end-of-day wrap-up check-in, bound to wrapUpCheckInEnabled; a toggle
 * hands the view model a settings copy with only that flag changed.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ralmeria.planner.domain.ProfileSettings

internal class WrapUpItem(
    private val settings: ProfileSettings,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SwitchRow(
            label = "End-of-day wrap-up check-in",
            checked = settings.wrapUpCheckInEnabled,
            onCheckedChange = remember(viewModel) {
                { v: Boolean -> viewModel.update { it.copy(wrapUpCheckInEnabled = v) } }
            },
        )
    }
}
