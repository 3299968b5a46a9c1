/*
 * Binds the askBeforeRevealingNext field of the given ProfileSettings to a labelled SwitchRow and
 * sends each toggle back through the view model.
 */
package com.ralmeria.planner.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralmeria.planner.domain.ProfileSettings

internal class AskBeforeRevealingNextItem(private val settings: ProfileSettings, private val viewModel: SettingsViewModel) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The remembered lambda is rebuilt only when viewModel changes. A toggle to v passes
        // update a copy with just that field replaced.
        SwitchRow(
            "Ask before revealing what's next",
            settings.askBeforeRevealingNext,
            remember(viewModel) {
                { v: Boolean ->
                    viewModel.update { it.copy(askBeforeRevealingNext = v) }
                }
            },
        )
    }
}
