/*
 * Shows an on/off switch for points and stores each toggle through the view model by copying the
 * settings with only pointsEnabled changed.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralmeria.planner.domain.ProfileSettings

class PointsItem(private val settings: ProfileSettings, private val viewModel: SettingsViewModel) {
    @Composable
    fun Content(item: LazyItemScope) {
        SwitchRow(label = "Points", checked = settings.pointsEnabled, onCheckedChange = { v -> viewModel.update { s -> s.copy(pointsEnabled = v) } },)
    }
}
